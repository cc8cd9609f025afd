package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;
import com.squareup.picasso.Picasso;

/**
 * Purpose - Shows the location it is given (name, logo, phone, business hours and the early-closing
 * message), makes sure that location's settings are loaded, and opens the cart of this location
 */
public class RestaurantDetailFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private DataManager mDataManager;

    private TextView mtv_back, mtv_restaurant_name, mtv_location_name, mtv_phone, mtv_business_hours, mtv_early_closing_msg;
    private ImageView miv_logo;
    private Button mbtn_view_cart;

    private String mLocationId, mRestaurantName, mPhone, mBusinessHoursLabel;
    private String mLocationName, mEarlyClosingStatus, mEarlyClosingMessage, mLogoUrl;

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
     * Defined to get the instance of the fragment. The bundle keys must match the ones read in
     * onCreate.
     *
     * @return this fragment
     */
    public static RestaurantDetailFragment newInstance(String locationId, String restaurantName, String phone, String businessHoursLabel,
                                                       String latitude, String longitude, String locationName, String early_closing_status,
                                                       String early_closing_message, String online_ordering,
                                                       String restaurant_business_hours_status, String logoUrl) {
        RestaurantDetailFragment fragment = new RestaurantDetailFragment();
        Bundle args = new Bundle();
        args.putString("location_id", locationId);
        args.putString("restaurant_name", restaurantName);
        args.putString("phone", phone);
        args.putString("business_hours_label", businessHoursLabel);
        args.putString("latitude", latitude);
        args.putString("longitude", longitude);
        args.putString("location_name", locationName);
        args.putString("early_closing_status", early_closing_status);
        args.putString("early_closing_message", early_closing_message);
        args.putString("online_ordering", online_ordering);
        args.putString("restaurant_business_hours_status", restaurant_business_hours_status);
        args.putString("logo_url", logoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the location from the arguments; a missing or null value becomes "". Latitude,
     * longitude, online_ordering and restaurant_business_hours_status stay in the arguments: this
     * screen shows none of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mLocationId = nonNull(args.getString("location_id"));
        mRestaurantName = nonNull(args.getString("restaurant_name"));
        mPhone = nonNull(args.getString("phone"));
        mBusinessHoursLabel = nonNull(args.getString("business_hours_label"));
        mLocationName = nonNull(args.getString("location_name"));
        mEarlyClosingStatus = nonNull(args.getString("early_closing_status"));
        mEarlyClosingMessage = nonNull(args.getString("early_closing_message"));
        mLogoUrl = nonNull(args.getString("logo_url"));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Defined to get the view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_restaurant_detail, container, false);
        initData();
        bindControls();
        // The settings are loaded when the chosen location changed (MainDashboard and RewardsFragment
        // set the flag) or when no settings of this location are held.
        if (Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE || !CartListingFragment.hasLocationSettingsFor(mLocationId)) {
            if (isNetworkAvailable()) {
                getLocationSettings();
            }
        }
        return mView;
    }

    /***********
     * Defined to initialise the variables and views.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);

        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        miv_logo = (ImageView) mView.findViewById(R.id.iv_logo);
        mtv_restaurant_name = (TextView) mView.findViewById(R.id.tv_restaurant_name);
        mtv_location_name = (TextView) mView.findViewById(R.id.tv_location_name);
        mtv_phone = (TextView) mView.findViewById(R.id.tv_phone);
        mtv_business_hours = (TextView) mView.findViewById(R.id.tv_business_hours);
        mtv_early_closing_msg = (TextView) mView.findViewById(R.id.tv_early_closing_msg);
        mbtn_view_cart = (Button) mView.findViewById(R.id.btn_view_cart);

        mDashboardActivity.hideShowBottomNavigationView(false);
        // DashboardActivity clears this key on logout.
        mUtility.setSharedValue("location_name", mLocationName);
    }

    /*********************
     * Set the location's data to the views and the click listeners.
     */
    public void bindControls() {
        mtv_restaurant_name.setText(mRestaurantName);
        mtv_location_name.setText(mLocationName);
        mtv_phone.setText(mPhone);
        mtv_phone.setVisibility(mPhone.isEmpty() ? View.GONE : View.VISIBLE);
        mtv_business_hours.setText(mBusinessHoursLabel);
        mtv_business_hours.setVisibility(mBusinessHoursLabel.isEmpty() ? View.GONE : View.VISIBLE);

        // The early-closing message shows only while the location closes early today ("1").
        if (mEarlyClosingStatus.equalsIgnoreCase("1") && !mEarlyClosingMessage.isEmpty()) {
            mtv_early_closing_msg.setText(mEarlyClosingMessage);
            mtv_early_closing_msg.setVisibility(View.VISIBLE);
        } else {
            mtv_early_closing_msg.setVisibility(View.GONE);
        }

        // An empty url keeps the layout's own app icon.
        if (!mLogoUrl.isEmpty()) {
            Picasso.with(mContext).load(mLogoUrl.replace(" ", "%20")).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).into(miv_logo);
        }

        mtv_back.setOnClickListener(this);
        mbtn_view_cart.setOnClickListener(this);
    }

    /**
     * Loads this location's settings; DataManager keeps the answer in AppInstance.getLocationSettings.
     */
    private void getLocationSettings() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.location_id = mLocationId;
        request.customer_id = mUtility.getSharedValue("customer_id", "");
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        mDataManager.getLocationSettings(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
                break;
            case R.id.btn_view_cart:
                // The cart opens only when the stored cart holds items of this location.
                if (mUtility.getIntSharedValue("CartCout", 0) > 0
                        && mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase(mLocationId)
                        && !mLocationId.isEmpty()) {
                    Fragment cartListingFragment = CartListingFragment.newInstance(mLocationId, "", "");
                    mDashboardActivity.commitAndAddToBackStack(cartListingFragment, CartListingFragment.class.getSimpleName());
                } else {
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The settings now held are this location's, even when the screen was left meanwhile.
        if (taskID == 123) {
            CartListingFragment.setLocationSettingsId(mLocationId);
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;
        }
        if (isAdded()) {
            mUtility.hideProgressDialog();
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    /**
     * Detect the "back" key event when this fragment is displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }

    /**
     * A slow connection still counts as available and only shows a toast; when offline this method
     * shows the error popup itself.
     */
    private boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), 0);
            }
            isNetworkAvailable = true;
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return isNetworkAvailable;
    }
}
