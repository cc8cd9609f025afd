/*
 * Lists the coupons for a location and lets the user type a promo code to apply against the cart
 * subtotal. newInstance stores the location id and subtotal in the arguments, and onCreate reads
 * them back. onCreateView builds the views and, if the network check passes, requests the coupon
 * list. The list request and the apply request answer through the same two callbacks, so the task
 * id tells the successes apart and the iwebserviceRunned flag tells the failures apart. A
 * successful apply stores the code in AppInstance.CouponCode and pops back to the previous screen.
 */
package com.valvotia.restaurant.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.CouponCodeListingAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;
import com.valvotia.restaurant.widget.MyTextWatcher;

public class CouponListingFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private Context mContext;
    private DashboardActivity mDashboardActivity;
    private Utility mUtility;
    private DataManager mDataManager;
    private CouponCodeListingAdapter mAdapter;
    private View mView = null;

    private TextView mtv_back, tvErrorMsg;
    private ListView lvCouponCodes;
    private EditText edPromoCode;
    private TextInputLayout inLayPromoCode;
    private Button bApply;

    // 1 while an apply-coupon request is pending, so its failure is shown on the promo code field
    private int iwebserviceRunned = 0;

    private String mLocationId, sSubTotal;


    /**
     * The values go into arguments, which Android keeps when it recreates the fragment; both keys
     * are read back in onCreate.
     */
    public static CouponListingFragment newInstance(String location_id, String subTotal) {

        CouponListingFragment Object = new CouponListingFragment();
        Bundle args = new Bundle();
        args.putString("location_id", location_id);
        args.putString("SubTotal", subTotal);
        Object.setArguments(args);
        return Object;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to DashboardActivity; any other host throws
        // ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to empty strings; when no arguments were set at all, both
            // fields stay null and are sent that way in requests.
            mLocationId = getArguments().getString("location_id", "");
            sSubTotal = getArguments().getString("SubTotal", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_coupon_listing, container, false);
        initData();
        bindControls();
        // Only the initial list fetch is gated by the network check; applyCoupon sends its request
        // without one.
        if (isNetworkAvailable()) {
            getCouponListing();
        }
        return mView;
    }

    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, CouponListingFragment.this);
        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        lvCouponCodes = (ListView) mView.findViewById(R.id.lvCouponCodes);
        tvErrorMsg = (TextView) mView.findViewById(R.id.tvErrorMsg);
        edPromoCode = (EditText) mView.findViewById(R.id.edPromoCode);
        inLayPromoCode = (TextInputLayout) mView.findViewById(R.id.inLayPromoCode);
        bApply = (Button) mView.findViewById(R.id.bApply);
        mDashboardActivity.hideShowBottomNavigationView(false);

    }

    public void bindControls() {
        mtv_back.setOnClickListener(this);
        bApply.setOnClickListener(this);
        edPromoCode.addTextChangedListener(new MyTextWatcher(inLayPromoCode));
    }

    private void getCouponListing() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "21";
        request.location_id = mLocationId;
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.getCouponListing(request);
    }

    private void applyCoupon(String coupon_code) {
        // Set before the request so that a failure is shown on the promo code field rather than in
        // the list error area.
        iwebserviceRunned = 1;
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "21";
        request.location_id = mLocationId;
        request.customer_id = mUtility.getSharedValue("customer_id", "");
        request.coupon_code = coupon_code;
        request.sub_total = sSubTotal;
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.applyCoupon(request);
    }

    /**
     * Returns false only when there is no connection, after showing a popup. A slow connection
     * still returns true, with a toast warning.
     */
    private boolean isNetworkAvailable() {
        boolean flag = true;
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
            }
        } else {
            flag = false;
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The back stack is popped only when it has an entry; otherwise the back button
                // does nothing.
                if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getFragmentManager().popBackStack();
                }
                break;
            case R.id.bApply:
                // The trimmed text must be non-empty: an entry of '  ' puts the empty-code error
                // on the layout and sends nothing.
                if (!edPromoCode.getText().toString().trim().isEmpty()) {
                    mUtility.hideVirtualKeyboard();
                    applyCoupon(edPromoCode.getText().toString().trim());
                } else {
                    inLayPromoCode.setError(mContext.getResources().getString(R.string.coupon_promo_CodeEmpty));
                }
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // coupon listing task
                case 112:
                    // The adapter is set only when the response holds at least one coupon;
                    // otherwise the list stays empty and tvErrorMsg keeps its current visibility.
                    if (AppInstance.couponList != null && AppInstance.couponList.responseData != null && AppInstance.couponList.responseData.response != null && AppInstance.couponList.responseData.response.size() > 0) {
                        // Besides the coupon list, the adapter receives the subtotal, the location
                        // and the fragment manager.
                        mAdapter = new CouponCodeListingAdapter(mContext, AppInstance.couponList.responseData.response, sSubTotal, mLocationId, getActivity().getFragmentManager());
                        lvCouponCodes.setAdapter(mAdapter);
                        tvErrorMsg.setVisibility(View.GONE);
                    }
                    break;
                // apply coupon task
                case 139:
                    // Cleared so that a later list failure is handled as a list error.
                    iwebserviceRunned = 0;
                    // The field is read again here, so the stored code is whatever the field holds
                    // when the response arrives, not necessarily the code that was sent.
                    AppInstance.CouponCode = edPromoCode.getText().toString().trim();
                    if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getFragmentManager().popBackStack();
                    }

                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // A pending apply shows its error on the promo code field. Otherwise, a message equal
            // to couponErr2 (ignoring case) appears inline in tvErrorMsg, and any other message
            // goes to a popup.
            if (iwebserviceRunned == 1) {
                iwebserviceRunned = 0;
                inLayPromoCode.setError(errorMessage);
            } else {
                if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.couponErr2))) {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(errorMessage);
                } else {
                    mUtility.errorPopup(mContext, errorMessage);
                }
            }
        }
    }
}
