package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.CouponCodeListingAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;
import com.prisavan.ground.widget.MyTextWatcher;

public class CouponListingFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private View mView = null;
    private TextView mtv_back, tvErrorMsg;
    private DashboardActivity mDashboardActivity;
    private Context mContext;
    private ListView lvCouponCodes;
    private DataManager mDataManager;
    private Utility mUtility;
    private EditText edPromoCode;
    private TextInputLayout inLayPromoCode;
    private Button bApply;
    private String mLocationId, sSubTotal;
    /**
     * Set to 1 while an apply-coupon request is pending and back to 0 on its success or failure.
     * onFailureRedirection uses it to tell an apply failure from a listing failure.
     */
    private int iwebserviceRunned = 0;
    private CouponCodeListingAdapter mAdapter;

    /**
     * Defined to get the instance of the fragment
     *
     * @param location_id is the ID of location.
     * @param SubTotal    is the cart sub total.
     * @return this fragment
     */

    public static CouponListingFragment newInstance(String location_id, String SubTotal) {
        CouponListingFragment fragment = new CouponListingFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("location_id", location_id);
        args.putString("SubTotal", SubTotal);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Defined here after attaching to an activity i.e parent activity
     *
     * @param activity defined the activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DashboardActivity, or this cast throws ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;

    }

    /**
     * Reads the location ID and sub total from the arguments
     *
     * @param savedInstanceState defined to Instance
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both values stay null; with arguments, a missing key gives an empty
        // string.
        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id", "");
            sSubTotal = getArguments().getString("SubTotal", "");
        }
    }

    /**
     * Defined to get the view of the fragment
     *
     * @param inflater           defined to inflate the layout of the fragment
     * @param container          defined to {@link ViewGroup}
     * @param savedInstanceState defined to Instance
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_coupon_listing, container, false);
        initData();
        bindControls();
        // Without a connection the listing is never requested and the list stays empty. A slow
        // connection still fetches it.
        if (isNetworkAvailable())
            getCouponListing();
        return mView;
    }

    /***********
     * Defined to initialise the variables rnd so on.
     */

    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        lvCouponCodes = (ListView) mView.findViewById(R.id.lvCouponCodes);
        tvErrorMsg = (TextView) mView.findViewById(R.id.tvErrorMsg);
        edPromoCode = (EditText) mView.findViewById(R.id.edPromoCode);
        inLayPromoCode = (TextInputLayout) mView.findViewById(R.id.inLayPromoCode);
        bApply = (Button) mView.findViewById(R.id.bApply);
        mDashboardActivity.hideShowBottomNavigationView(false);
    }

    /*********************
     * onClickListener, Set the data or information to the views
     * such as text views, image views, Edit texts and so on.
     */

    public void bindControls() {
        mtv_back.setOnClickListener(this);
        bApply.setOnClickListener(this);
        edPromoCode.addTextChangedListener(new MyTextWatcher(inLayPromoCode));
    }

    /**
     * Get list of coupon code
     */
    private void getCouponListing() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest getCouponReq = new CartRequest();
        getCouponReq.authtoken = "YOUR_AUTH_TOKEN";
        getCouponReq.restaurant_id = "14";
        getCouponReq.location_id = mLocationId;
        getCouponReq.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.getCouponListing(getCouponReq);
    }

    /**
     * Apply coupon code
     *
     * @param coupon_code the code entered by the user
     */
    private void applyCoupon(String coupon_code) {
        iwebserviceRunned = 1;
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest applyCouponReq = new CartRequest();
        applyCouponReq.authtoken = "YOUR_AUTH_TOKEN";
        applyCouponReq.restaurant_id = "14";
        applyCouponReq.location_id = mLocationId;
        applyCouponReq.customer_id = mUtility.getSharedValue("customer_id", "");
        applyCouponReq.coupon_code = coupon_code;
        applyCouponReq.sub_total = sSubTotal;
        applyCouponReq.unique_id = mUtility.getSharedValue("unique_id", "");

        mDataManager.applyCoupon(applyCouponReq);
    }

    /**
     * Check Internet Availability
     *
     * @return current status of internet
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = true;
        // Only a missing connection returns false, after showing a popup. A slow one shows a toast
        // and still returns true.
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext))
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
        } else {
            mUtility.errorPopup(mContext,
                    mContext.getResources().getString(R.string.noNetwork));
            isAvailable = false;
        }
        return isAvailable;
    }


    /**
     * Define the onClick of this fragment
     *
     * @param view is the current view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Popping only with a non-empty back stack means the back label does nothing when
                // this fragment is the first entry.
                if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getFragmentManager().popBackStack();
                }
                break;
            case R.id.bApply:
                // The code is trimmed, so blanks alone count as empty and get the error under the
                // field instead of a request.
                if (!edPromoCode.getText().toString().trim().isEmpty()) {
                    mUtility.hideVirtualKeyboard();
                    applyCoupon(edPromoCode.getText().toString().trim());
                } else
                    inLayPromoCode.setError(mContext.getResources().getString(R.string.coupon_promo_CodeEmpty));
                break;
        }
    }


    /**
     * Defined to get the data from the web services calls via the {@link DataManager} class and the current
     * success - redirect - helper will check for the {@link RetrofitServiceRedirection} and then
     * will implement the other necessary stuffs and things.-->
     *
     * @param requestID defined to get the web services ID.
     */
    @Override
    public void onSuccessRedirection(int requestID) {
        // The reply can arrive after the fragment is detached, when resources and views can't be
        // used. The dialog is hidden for every request ID.
        if (isAdded()) {
            mUtility.hideProgressDialog();

            switch (requestID) {
                case 112:
                    // The adapter is set only when the reply holds at least one coupon. For a
                    // missing or empty list the view is left as it was, and tvErrorMsg keeps its
                    // current visibility.
                    if (AppInstance.couponList != null
                            && AppInstance.couponList.responseData != null
                            && AppInstance.couponList.responseData.response != null
                            && AppInstance.couponList.responseData.response.size() > 0) {
                        mAdapter = new CouponCodeListingAdapter(mContext, AppInstance.couponList.responseData.response, sSubTotal, mLocationId, getActivity().getFragmentManager());
                        lvCouponCodes.setAdapter(mAdapter);
                        tvErrorMsg.setVisibility(View.GONE);
                    }
                    break;
                case 139:
                    iwebserviceRunned = 0;
                    // The stored code is read again from the field when the reply arrives. The
                    // screen then goes back one step, but only when there is a step to go back to.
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

    /**
     * Defined other things here and there if you need.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Defined to get the data from the web services calls via the {@link DataManager} class and the current
     * error-redirect-helper will check for the {@link RetrofitServiceRedirection} and then
     * will implement the other necessary stuffs and things.-->
     *
     * @param errorMessage defined the error message for failure cases
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // A set flag means this failure belongs to the apply request, so the message goes
            // under the promo field and the flag is cleared. Otherwise, a message equal to the
            // couponErr2 string (ignoring case) is shown inline in place of the list, and anything
            // else gets a popup.
            if (iwebserviceRunned == 1) {
                iwebserviceRunned = 0;
                inLayPromoCode.setError(errorMessage);
            } else if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.couponErr2))) {
                tvErrorMsg.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(errorMessage);
            } else {
                mUtility.errorPopup(mContext, errorMessage);
            }
        }
    }
}
