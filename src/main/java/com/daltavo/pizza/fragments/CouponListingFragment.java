/*
 * Lists the coupons for a location and lets the user type a promo code to apply to a subtotal;
 * both values come in through newInstance's arguments bundle. onCreateView builds the views and,
 * when a connection exists, requests the list. The loaded list is read from the shared
 * AppInstance.couponList and given to CouponCodeListingAdapter together with the subtotal,
 * location and fragment manager. Applying a code sets iwebserviceRunned to 1, so
 * onFailureRedirection can tell an apply error from a list error. A successful apply stores the
 * trimmed code in AppInstance.CouponCode and pops back to the previous screen.
 */
package com.daltavo.pizza.fragments;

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

import com.daltavo.pizza.R;
import com.daltavo.pizza.activities.DashboardActivity;
import com.daltavo.pizza.adapters.CouponCodeListingAdapter;
import com.daltavo.pizza.dataobject.AppInstance;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.utils.NetworkUtils;
import com.daltavo.pizza.utils.Utility;
import com.daltavo.pizza.widget.MyTextWatcher;

/**
 * CouponListingFragment - This fragment is used to display the list of coupons and Promo codes.
 */

public class CouponListingFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    private DashboardActivity mDashboardActivity;
    private Context mContext;
    private View mView = null;
    private DataManager mDataManager;
    private ListView lvCouponCodes;
    private TextView mtv_back, tvErrorMsg;
    private TextInputLayout inLayPromoCode;
    private EditText edPromoCode;
    private Button bApply;
    private Utility mUtility;
    private CouponCodeListingAdapter mAdapter;

    /**
     * Read from the arguments in onCreate; they fall back to empty strings when a key is missing
     * and stay null when there are no arguments.
     */
    private String mLocationId, sSubTotal;
    /**
     * Holds 1 while an applyCoupon request is outstanding and 0 otherwise; onFailureRedirection
     * uses it to decide where the error is shown.
     */
    private int iwebserviceRunned = 0;

    /**
     * This method creates an instance of CouponListingFragment.
     *
     * @return A new instance of fragment CouponListingFragment.
     */

    public static CouponListingFragment newInstance(String location_id, String subTotal) {
        CouponListingFragment couponListingFragment = new CouponListingFragment();

        // These keys must match the ones onCreate reads, or the fragment gets the fallback values.
        Bundle bundle = new Bundle();
        bundle.putString("location_id", location_id);
        bundle.putString("SubTotal", subTotal);
        couponListingFragment.setArguments(bundle);

        return couponListingFragment;
    }

    /**
     * Called once the fragment is associated with its activity.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Here we get the arguments passed to {@link #newInstance(String, String)}
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id", "");
            sSubTotal = getArguments().getString("SubTotal", "");
        }
    }

    /**
     * Inflates the fragment's view, initializes it, loads the coupon list when online
     * and returns the fragment's root view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_coupon_listing, container, false);
        initData();
        bindControls();
        // With no connection the list is never requested, and isNetworkAvailable has already shown
        // a popup.
        if (isNetworkAvailable()) {
            getCouponListing();
        }
        return mView;
    }

    /**
     * Find layout resource with id of Fragment.
     */

    public void initData() {
        this.mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        lvCouponCodes = (ListView) mView.findViewById(R.id.lvCouponCodes);
        tvErrorMsg = (TextView) mView.findViewById(R.id.tvErrorMsg);
        edPromoCode = (EditText) mView.findViewById(R.id.edPromoCode);
        inLayPromoCode = (TextInputLayout) mView.findViewById(R.id.inLayPromoCode);
        bApply = (Button) mView.findViewById(R.id.bApply);
        // This screen passes false, while the contact form passes true.
        mDashboardActivity.hideShowBottomNavigationView(false);
    }

    /**
     * Here we find views apply action listener and set their own operation.
     */

    public void bindControls() {
        mtv_back.setOnClickListener(this);
        bApply.setOnClickListener(this);
        edPromoCode.addTextChangedListener(new MyTextWatcher(inLayPromoCode));
    }

    /**
     * This method is use to  call getCouponListing api
     */

    private void getCouponListing() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "19";
        request.location_id = mLocationId;
        // Reads the stored unique_id through Utility, using an empty fallback when it is absent.
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.getCouponListing(request);
    }

    /**
     * This method is use to  call applyCoupon api
     */

    private void applyCoupon(String coupon_code) {
        // Set before the request so that any failure reported for it is routed to the promo field.
        iwebserviceRunned = 1;
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "19";
        request.location_id = mLocationId;
        request.customer_id = mUtility.getSharedValue("customer_id", "");
        request.coupon_code = coupon_code;
        request.sub_total = sSubTotal;
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.applyCoupon(request);
    }

    /**
     * Checks the network connection and warns the user on a slow one.
     *
     * @return false when there is no connection, true otherwise
     */

    private boolean isNetworkAvailable() {
        // A slow connection that is still present only shows a toast and still returns true, so
        // the request goes ahead.
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
            }
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
            return false;
        }
        return true;
    }

    /**
     * Here we define the action listeners of the views like TextView mtv_back etc.
     *
     * @param v
     */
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
                // Trimming means an input of only spaces counts as empty and shows the error on
                // the layout, while " AB12 " is sent as "AB12".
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
                // coupon list loaded
                case 112:
                    // Every link in the chain is null-checked, so a missing or empty list sets no
                    // adapter and leaves tvErrorMsg as it was.
                    if (AppInstance.couponList != null && AppInstance.couponList.responseData != null && AppInstance.couponList.responseData.response != null && AppInstance.couponList.responseData.response.size() > 0) {
                        mAdapter = new CouponCodeListingAdapter(mContext, AppInstance.couponList.responseData.response, sSubTotal, mLocationId, getActivity().getFragmentManager());
                        lvCouponCodes.setAdapter(mAdapter);
                        tvErrorMsg.setVisibility(View.GONE);
                    }
                    break;
                // coupon applied
                case 139:

                    // Cleared here because a success means no apply failure is pending.
                    iwebserviceRunned = 0;
                    // Re-reads the field, so the stored code is the typed text after trimming.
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
            // An apply failure goes to the promo field; a list failure whose text equals
            // couponErr2, ignoring case, is shown inline in tvErrorMsg, and any other failure in a
            // popup.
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
