/*
 * Shows the coupons offered for a location and lets the user apply a typed promo code; both
 * requests go through DataManager, and the results return to this fragment's
 * RetrofitServiceRedirection callbacks. newInstance stores the location id and sub-total as
 * arguments, and onCreate reads them back so both requests can send them. onCreateView requests
 * the listing after the views are bound, but only when a connection exists. Applying a code sets
 * the iwebserviceRunned flag so the shared failure callback can tell an apply error from a listing
 * error, and a successful apply saves the code in AppInstance.CouponCode and pops back.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.adapters.CouponCodeListingAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;
import com.norvira.place.widget.MyTextWatcher;

public class CouponListingFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    private DashboardActivity mDashboardActivity;

    private Context mContext;
    private Utility mUtility;
    private DataManager mDataManager;

    private String mLocationId,sSubTotal;
    private Button bApply;
    private EditText edPromoCode;
    private TextInputLayout inLayPromoCode;
    private TextView mtv_back,tvErrorMsg;
    private ListView lvCouponCodes;
    private View mView = null;
    private CouponCodeListingAdapter mAdapter;
    /**
     * 1 while an apply request is outstanding, 0 otherwise; the apply success branch and
     * onFailureRedirection both reset it.
     */
    private int iwebserviceRunned =0;

    public static CouponListingFragment newInstance(String sSourceId,String subTotal) {
        CouponListingFragment fragment = new CouponListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("location_id", sSourceId);
        bundle.putString("SubTotal", subTotal);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CouponListingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle both fields stay null; when the bundle lacks a key, that field
        // defaults to an empty string.
        if (getArguments() != null) {

            mLocationId = getArguments().getString("location_id", "");
            sSubTotal = getArguments().getString("SubTotal", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_coupon_listing, container, false);
        initData();
        bindControls();
        // Without a connection, isNetworkAvailable shows a popup and no request is sent, so the
        // list stays empty.
        if (isNetworkAvailable()) {
            getCouponListing();
        }

        return mView;
    }

    /**
     * intialize the declared variables
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext,this);

        mtv_back = (TextView)mView.findViewById(R.id.tv_back);
        lvCouponCodes = mView.findViewById(R.id.lvCouponCodes);
        tvErrorMsg = mView.findViewById(R.id.tvErrorMsg);
        edPromoCode = mView.findViewById(R.id.edPromoCode);
        inLayPromoCode = mView.findViewById(R.id.inLayPromoCode);
        bApply = mView.findViewById(R.id.bApply);

        mDashboardActivity.hideShowBottomNavigationView(false);
    }

    public void bindControls() {
        mtv_back.setOnClickListener(this);
        bApply.setOnClickListener(this);
        edPromoCode.addTextChangedListener(new MyTextWatcher( inLayPromoCode));
    }

    private void getCouponListing() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest cartRequest = new CartRequest();
        cartRequest.authtoken = "YOUR_AUTH_TOKEN";
        cartRequest.restaurant_id = "32";
        cartRequest.location_id = mLocationId;
        // The stored unique_id value, or an empty string when none is saved, goes with both the
        // listing and the apply request.
        cartRequest.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.getCouponListing(cartRequest);
    }

    private void applyCoupon(String coupon_code){
        // Set before the request goes out so that any failure reported afterwards is handled as an
        // apply error.
        iwebserviceRunned =1;
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest cartRequest = new CartRequest();
        cartRequest.authtoken = "YOUR_AUTH_TOKEN";
        cartRequest.restaurant_id = "32";
        cartRequest.location_id = mLocationId;
        cartRequest.customer_id = mUtility.getSharedValue("customer_id", "");
        cartRequest.coupon_code = coupon_code;
        cartRequest.sub_total = sSubTotal;
        cartRequest.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.applyCoupon(cartRequest);
    }

    /**
     * Returns false only when there is no connection, after showing a popup; a slow but connected
     * network still returns true, with a long toast as a warning.
     */
    private boolean isNetworkAvailable() {
        if (NetworkUtils.isConnected(mContext)) {
            if (!(NetworkUtils.isConnectedFast(mContext))) {
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork),
                        Toast.LENGTH_LONG);
            }
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Pops only when the back stack has an entry; otherwise the tap does nothing.
                if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getFragmentManager().popBackStack();
                }
                break;
            case R.id.bApply:
                // The code is trimmed, so blank input such as three spaces counts as empty and
                // puts an error on the input layout instead of sending a request.
                if(!edPromoCode.getText().toString().trim().isEmpty()){
                    mUtility.hideVirtualKeyboard();
                    applyCoupon(edPromoCode.getText().toString().trim());
                }
                else{
                    inLayPromoCode.setError(mContext.getResources().getString(R.string.coupon_promo_CodeEmpty));
                }

                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID)
    {
        if(isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 112:
                    // The adapter is built only when the response holds at least one coupon; a
                    // null or empty list leaves the list view and tvErrorMsg as they were.
                    if(AppInstance.couponList != null && AppInstance.couponList.responseData != null
                            && AppInstance.couponList.responseData.response != null && AppInstance.couponList.responseData.response.size()>0) {
                        mAdapter = new CouponCodeListingAdapter(mContext, AppInstance.couponList.responseData.response,sSubTotal,mLocationId,getActivity().getFragmentManager());
                        lvCouponCodes.setAdapter(mAdapter);
                        tvErrorMsg.setVisibility(View.GONE);
                    }
                    break;
                case 139:
                    iwebserviceRunned =0;
                    // The saved code is read again from the field when the reply arrives, trimmed
                    // the same way as when it was sent.
                    AppInstance.CouponCode=edPromoCode.getText().toString().trim();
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
        if(isAdded()) {
            mUtility.hideProgressDialog();
            // An apply failure appears inline on the promo-code layout. Any other failure appears
            // in tvErrorMsg when it matches the couponErr2 string ignoring case, and in a popup
            // otherwise.
            if(iwebserviceRunned==1){
                iwebserviceRunned =0;
                inLayPromoCode.setError(errorMessage);
            }
            else{
                if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.couponErr2))){
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(errorMessage);
                }
                else {
                    mUtility.errorPopup(mContext, errorMessage);
                }
            }
        }
    }
}
