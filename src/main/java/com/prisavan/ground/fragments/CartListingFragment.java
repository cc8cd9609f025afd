package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.OrderDetailsAdapterNew;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.CartResponse;
import com.prisavan.ground.models.LocationModel;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Purpose - The cart of one location, as the server computes it: its items, subtotal, coupon and
 * discount, sales tax, delivery fee and total. Its coupon entry opens CouponListingFragment (the
 * chosen code comes back in AppInstance.CouponCode), and its checkout opens MultiCardFragment with the
 * argument bundle that screen reads, after making sure this location's settings are loaded.
 */
public class CartListingFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    /**
     * The location whose settings AppInstance.getLocationSettings holds (the answer does not say).
     * Static, so RestaurantDetailFragment and every cart screen share it.
     */
    private static String sLocationSettingsId = "";

    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private DataManager mDataManager;
    private DecimalFormat mAmountFormat;

    private TextView mtv_back, miv_cart_count, mtv_error_msg;
    private ListView mlv_cart_items;
    private LinearLayout mll_cart_summary, mll_coupon, mll_discount, mll_delivery_fee;
    private TextView mtv_subtotal_value, mtv_coupon_value, mtv_discount_value, mtv_sales_tax_label;
    private TextView mtv_sales_tax_value, mtv_delivery_fee_value, mtv_total_value;
    private Button mbtn_apply_coupon, mbtn_redeem_points, mbtn_checkout;

    private String mLocationId;
    /**
     * The cart last shown; null until the server answered with items.
     */
    private CartResponse mCart;
    /**
     * Set when checkout waits for this location's settings.
     */
    private boolean mCheckoutPending = false;

    /**
     * Defined to get the instance of the fragment
     *
     * @param location_id the location whose cart is shown
     * @param a           unused
     * @param b           unused
     * @return this fragment
     */
    public static CartListingFragment newInstance(String location_id, String a, String b) {
        return newInstance(location_id, a);
    }

    /**
     * Defined to get the instance of the fragment
     *
     * @param location_id the location whose cart is shown
     * @param a           unused
     * @return this fragment
     */
    public static CartListingFragment newInstance(String location_id, String a) {
        CartListingFragment fragment = new CartListingFragment();
        Bundle args = new Bundle();
        args.putString("location_id", location_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whether AppInstance.getLocationSettings holds the settings of this location.
     */
    static boolean hasLocationSettingsFor(String locationId) {
        return AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null
                && AppInstance.getLocationSettings.responseData.response != null
                && locationId != null && !locationId.isEmpty() && locationId.equalsIgnoreCase(sLocationSettingsId);
    }

    /**
     * Records whose settings AppInstance.getLocationSettings now holds (called on task 123).
     */
    static void setLocationSettingsId(String locationId) {
        sLocationSettingsId = locationId == null ? "" : locationId;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationId = "";
        if (getArguments() != null && getArguments().getString("location_id") != null) {
            mLocationId = getArguments().getString("location_id");
        }
    }

    /**
     * The cart itself is loaded in onResume, so it is loaded again, with the coupon then held in
     * AppInstance.CouponCode, when the screen shows again after the coupon or loyalty screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_cart_listing, container, false);
        initData();
        bindControls();
        return mView;
    }

    /***********
     * Defined to initialise the variables and views.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        mAmountFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        miv_cart_count = (TextView) mView.findViewById(R.id.iv_cart_count);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        mlv_cart_items = (ListView) mView.findViewById(R.id.lv_cart_items);
        mll_cart_summary = (LinearLayout) mView.findViewById(R.id.ll_cart_summary);
        mll_coupon = (LinearLayout) mView.findViewById(R.id.ll_coupon);
        mll_discount = (LinearLayout) mView.findViewById(R.id.ll_discount);
        mll_delivery_fee = (LinearLayout) mView.findViewById(R.id.ll_delivery_fee);
        mtv_subtotal_value = (TextView) mView.findViewById(R.id.tv_subtotal_value);
        mtv_coupon_value = (TextView) mView.findViewById(R.id.tv_coupon_value);
        mtv_discount_value = (TextView) mView.findViewById(R.id.tv_discount_value);
        mtv_sales_tax_label = (TextView) mView.findViewById(R.id.tv_sales_tax_label);
        mtv_sales_tax_value = (TextView) mView.findViewById(R.id.tv_sales_tax_value);
        mtv_delivery_fee_value = (TextView) mView.findViewById(R.id.tv_delivery_fee_value);
        mtv_total_value = (TextView) mView.findViewById(R.id.tv_total_value);
        mbtn_apply_coupon = (Button) mView.findViewById(R.id.btn_apply_coupon);
        mbtn_redeem_points = (Button) mView.findViewById(R.id.btn_redeem_points);
        mbtn_checkout = (Button) mView.findViewById(R.id.btn_checkout);

        mDashboardActivity.hideShowBottomNavigationView(false);
    }

    /*********************
     * onClickListener of the views.
     */
    public void bindControls() {
        mtv_back.setOnClickListener(this);
        mbtn_apply_coupon.setOnClickListener(this);
        mbtn_redeem_points.setOnClickListener(this);
        mbtn_checkout.setOnClickListener(this);
        // Loyalty coupons need a signed-in customer.
        mbtn_redeem_points.setVisibility(mUtility.getSharedValue("customer_id", "").isEmpty() ? View.GONE : View.VISIBLE);
        setCartCountValueText();
        // Nothing is shown until the server's cart arrives.
        mlv_cart_items.setVisibility(View.GONE);
        mll_cart_summary.setVisibility(View.GONE);
        mtv_error_msg.setVisibility(View.GONE);
    }

    private void setCartCountValueText() {
        // A stored count of 0 hides the badge; any other value is shown as it is.
        if (mUtility.getIntSharedValue("CartCout", 0) == 0) {
            miv_cart_count.setVisibility(View.GONE);
        } else {
            miv_cart_count.setVisibility(View.VISIBLE);
            miv_cart_count.setText(String.valueOf(mUtility.getIntSharedValue("CartCout", 0)));
        }
    }

    /**
     * Loads (again) the cart of this location, with the coupon held in AppInstance.CouponCode
     */
    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
        if (isNetworkAvailable()) {
            getCartListing();
        }
    }

    private void getCartListing() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.customer_id = mUtility.getSharedValue("customer_id", "");
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = mLocationId;
        request.coupon_code = mUtility.checkNullString(AppInstance.CouponCode);
        mDataManager.getCartListing(request);
    }

    /**
     * Loads this location's settings, which MultiCardFragment and the payment screen read.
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
            case R.id.btn_apply_coupon:
                // The chosen code comes back in AppInstance.CouponCode; onResume then reloads the cart.
                if (mCart != null) {
                    Fragment couponFragment = CouponListingFragment.newInstance(mLocationId, mUtility.checkNullString(mCart.sub_total));
                    mDashboardActivity.commitAndAddToBackStack(couponFragment, CouponListingFragment.class.getSimpleName());
                }
                break;
            case R.id.btn_redeem_points:
                // 1 = opened from the cart: its Apply hands the redeemed coupon back through
                // AppInstance.CouponCode and returns here.
                mDashboardActivity.commitAndAddToBackStack(LoyaltyPointsFragment.newInstance(1), LoyaltyPointsFragment.class.getSimpleName());
                break;
            case R.id.btn_checkout:
                if (mCart != null) {
                    if (hasLocationSettingsFor(mLocationId)) {
                        openCheckout();
                    } else if (isNetworkAvailable()) {
                        mCheckoutPending = true;
                        getLocationSettings();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens MultiCardFragment with every key it reads, from the server's cart and this location's
     * settings.
     */
    private void openCheckout() {
        mCheckoutPending = false;
        String sMinOrderAmount = "";
        if (AppInstance.getLocationSettings.responseData.response.locationSettings != null) {
            sMinOrderAmount = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.min_order_amount);
        }
        String sEarlyClosingStatus = "";
        String sEarlyClosingMessage = "";
        LocationModel location = findLocation(mLocationId);
        if (location != null) {
            sEarlyClosingStatus = mUtility.checkNullString(location.early_closing_status);
            sEarlyClosingMessage = mUtility.checkNullString(location.early_closing_message);
        }

        Bundle args = new Bundle();
        args.putString("location_id", mLocationId);
        args.putString("order_type", "1");
        args.putString("expected_completion", "");
        args.putString("total_amount", mUtility.checkNullString(mCart.total_amount));
        args.putString("delivery_type", "pickup");
        args.putString("delivery_address", "");
        args.putString("delivery_city", "");
        args.putString("delivery_state", "");
        args.putString("delivery_country", "");
        args.putString("delivery_zipcode", "");
        args.putString("delivery_lat", "");
        args.putString("delivery_long", "");
        args.putString("sub_total", mUtility.checkNullString(mCart.sub_total));
        args.putString("tax_percentage", mUtility.checkNullString(mCart.tax_percentage));
        args.putString("sales_tax", mUtility.checkNullString(mCart.sales_tax));
        args.putString("delivery_fee", mUtility.checkNullString(mCart.delivery_fee));
        args.putString("discount", mUtility.checkNullString(mCart.discount));
        args.putString("coupon_code", mUtility.checkNullString(mCart.coupon_code));
        args.putString("add_notes", "");
        args.putString("min_order_amount", sMinOrderAmount);
        args.putString("EARLY_CLOSING_STATUS", sEarlyClosingStatus);
        args.putString("EARLY_CLOSING_MESSAGE", sEarlyClosingMessage);
        args.putString("time_zone", "");
        args.putString("order_delivery_type", "");
        args.putString("res_order_type", "");

        MultiCardFragment multiCardFragment = new MultiCardFragment();
        multiCardFragment.setArguments(args);
        mDashboardActivity.commitAndAddToBackStack(multiCardFragment, "MultiCardFragment");
    }

    /**
     * The location of the cached restaurant details with this id, or null.
     */
    private LocationModel findLocation(String locationId) {
        if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                && AppInstance.getRestaurantDetails.responseData.response != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            for (LocationModel location : AppInstance.getRestaurantDetails.responseData.response.restaurant.location) {
                if (location != null && location.id != null && location.id.equalsIgnoreCase(locationId)) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Shows the server's cart; a cart without items shows the empty message in place.
     */
    private void populateCart() {
        CartResponse cart = null;
        if (AppInstance.cartListing != null && AppInstance.cartListing.responseData != null) {
            cart = AppInstance.cartListing.responseData.response;
        }
        if (cart == null || cart.items == null || cart.items.isEmpty()) {
            showEmptyCart();
            return;
        }
        mCart = cart;
        mtv_error_msg.setVisibility(View.GONE);
        mlv_cart_items.setVisibility(View.VISIBLE);
        mll_cart_summary.setVisibility(View.VISIBLE);
        mlv_cart_items.setAdapter(new OrderDetailsAdapterNew(mContext, cart.items, mDashboardActivity));

        String sDollar = mContext.getResources().getString(R.string.dollar);
        mtv_subtotal_value.setText(sDollar + formatAmount(cart.sub_total));

        if (!mUtility.checkNullString(cart.coupon_code).isEmpty()) {
            mll_coupon.setVisibility(View.VISIBLE);
            mtv_coupon_value.setText(cart.coupon_code);
        } else {
            mll_coupon.setVisibility(View.GONE);
        }

        if (!isZero(cart.discount)) {
            mll_discount.setVisibility(View.VISIBLE);
            mtv_discount_value.setText("-" + sDollar + formatAmount(cart.discount));
        } else {
            mll_discount.setVisibility(View.GONE);
        }

        if (mUtility.checkNullString(cart.tax_percentage).isEmpty()) {
            mtv_sales_tax_label.setText(mContext.getResources().getString(R.string.sales_tax));
        } else {
            mtv_sales_tax_label.setText(mContext.getResources().getString(R.string.sales_tax_with_percentage, cart.tax_percentage));
        }
        mtv_sales_tax_value.setText(sDollar + formatAmount(cart.sales_tax));

        if (!isZero(cart.delivery_fee)) {
            mll_delivery_fee.setVisibility(View.VISIBLE);
            mtv_delivery_fee_value.setText(sDollar + formatAmount(cart.delivery_fee));
        } else {
            mll_delivery_fee.setVisibility(View.GONE);
        }

        mtv_total_value.setText(sDollar + formatAmount(cart.total_amount));
    }

    private void showEmptyCart() {
        mCart = null;
        mlv_cart_items.setAdapter(null);
        mlv_cart_items.setVisibility(View.GONE);
        mll_cart_summary.setVisibility(View.GONE);
        mtv_error_msg.setText(mContext.getResources().getString(R.string.noItemsInCart));
        mtv_error_msg.setVisibility(View.VISIBLE);
    }

    /**
     * "12.5" -> "12.50"; an empty value -> "0.00"; a value that is not a number is shown as it is.
     */
    private String formatAmount(String value) {
        String sValue = mUtility.checkNullString(value).trim();
        if (sValue.isEmpty()) {
            return "0.00";
        }
        try {
            return mAmountFormat.format(Double.parseDouble(sValue));
        } catch (NumberFormatException e) {
            return sValue;
        }
    }

    private boolean isZero(String value) {
        String sValue = mUtility.checkNullString(value).trim();
        if (sValue.isEmpty()) {
            return true;
        }
        try {
            return Double.parseDouble(sValue) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The settings now held are this location's, even when the screen was left meanwhile.
        if (taskID == 123) {
            setLocationSettingsId(mLocationId);
        }
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 111:
                    // DataManager has stored the cart's count, so the badge is refreshed.
                    setCartCountValueText();
                    populateCart();
                    // MultiCardFragment reads this location's settings: load them now if needed.
                    if (mCart != null && !hasLocationSettingsFor(mLocationId)) {
                        getLocationSettings();
                    }
                    break;
                case 123:
                    if (mCheckoutPending && mCart != null) {
                        openCheckout();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mCheckoutPending = false;
            // The server's "no items" answer empties the screen in place instead of a popup; the
            // stored count of this location's cart is stale then and is cleared.
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noItemsInCartErr))
                    || errorMessage.equalsIgnoreCase(getResources().getString(R.string.noItemsInCart))) {
                if (mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase(mLocationId)) {
                    mUtility.setIntSharedValue("CartCout", 0);
                    mUtility.setSharedValue("add_to_cart_location_id", "");
                    setCartCountValueText();
                }
                showEmptyCart();
            } else {
                mUtility.errorPopup(mContext, errorMessage);
            }
        }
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
