/*
 * Shows the customer's saved payment cards during checkout and places the order with whichever
 * card the customer picks. Order details come in as fragment arguments and are copied into string
 * fields. Those fields are then forwarded unchanged, either to the new-card activity or into the
 * order request. Both network calls go through DataManager and report back through
 * onSuccessRedirection with a task id, reading their results from static AppInstance fields. A
 * picked card flows from the adapter to onPaymentDataCallBack, then saveOrderDetails, then task
 * 124, which clears the back stack and opens order history.
 */
package com.zalrinex.pizza.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.pizza.R;
import com.zalrinex.pizza.activities.AuthorizedDotNetPaymentActivity;
import com.zalrinex.pizza.activities.DashboardActivity;
import com.zalrinex.pizza.adapters.SavedCardsListingAdapter;
import com.zalrinex.pizza.dataobject.AppInstance;
import com.zalrinex.pizza.interfaces.CommonCallBackInteface;
import com.zalrinex.pizza.interfaces.PaymentCallBackInterface;
import com.zalrinex.pizza.interfaces.RetrofitServiceRedirection;
import com.zalrinex.pizza.managers.DataManager;
import com.zalrinex.pizza.models.CartRequest;
import com.zalrinex.pizza.utils.Constants;
import com.zalrinex.pizza.utils.NetworkUtils;
import com.zalrinex.pizza.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Acts as the DataManager listener for network results, the click listener for both buttons, and
 * the adapter's callback target for list refreshes and card selection.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener, CommonCallBackInteface, PaymentCallBackInterface {
    private View mView;
    private Context mContext;
    private Utility mUtility;
    private SavedCardsListingAdapter adapter;
    private DashboardActivity mDashboardActivity;
    private DataManager mDatamanager;

    /**
     * Each value defaults to an empty string when its argument key is absent, and stays null if
     * the fragment has no arguments at all; the same key names are reused for the new-card intent
     * extras.
     */
    private String mLocationId, mOrderType, mExpectedTime, mTotalAmount, mDelivery_type, mDelivery_address, mDelivery_city, mDelivery_state, mDelivery_country,
            mDelivery_zipcode, mDelivery_lat, mDelivery_long, mSub_total, mTax_percentage, mSales_tax, sdeliveryFee, sDiscount, mCoupon_code, mAdd_notes, mCustomerId,
            sMinOrderAmount, sEarlyClosingStatus, sEarlyClosingMsg,sTimeZone,sOrderDeliveryType,sResOrderType;
    private ListView lvCards;
    private Button bNewCard;
    private TextView tvErrorMsg, tvTotalAmount, tvBack;
    private Locale locale;
    private DecimalFormat df;
    /**
     * Set when the order-saved pop of the back stack throws IllegalStateException, so that the
     * navigation to order history is retried in onResume.
     */
    private boolean mPendingOrderHistory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // initData later calls hideShowBottomNavigationView on this reference, so the host must be
        // a DashboardActivity or this cast throws ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every order field stays null rather than empty.
        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id", "");
            mOrderType = getArguments().getString("order_type", "");
            mExpectedTime = getArguments().getString("expected_completion", "");
            mTotalAmount = getArguments().getString("total_amount", "");
            mDelivery_type = getArguments().getString("delivery_type", "");
            mDelivery_address = getArguments().getString("delivery_address", "");
            mDelivery_city = getArguments().getString("delivery_city", "");
            mDelivery_state = getArguments().getString("delivery_state", "");
            mDelivery_country = getArguments().getString("delivery_country", "");
            mDelivery_zipcode = getArguments().getString("delivery_zipcode", "");
            mDelivery_lat = getArguments().getString("delivery_lat", "");
            mDelivery_long = getArguments().getString("delivery_long", "");
            mSub_total = getArguments().getString("sub_total", "");
            mTax_percentage = getArguments().getString("tax_percentage", "");
            mSales_tax = getArguments().getString("sales_tax", "");
            sdeliveryFee = getArguments().getString("delivery_fee", "");
            sDiscount = getArguments().getString("discount", "");
            mCoupon_code = getArguments().getString("coupon_code", "");
            mAdd_notes = getArguments().getString("add_notes", "");
            sMinOrderAmount = getArguments().getString("min_order_amount", "");
            sEarlyClosingStatus = getArguments().getString("EARLY_CLOSING_STATUS", "");
            sEarlyClosingMsg = getArguments().getString("EARLY_CLOSING_MESSAGE", "");
            sTimeZone = getArguments().getString("time_zone", "");
            sOrderDeliveryType = getArguments().getString("order_delivery_type", "");
            sResOrderType = getArguments().getString("res_order_type", "");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before bindControls because it performs the findViewById lookups whose
        // views bindControls attaches listeners to.
        mView = inflater.inflate(R.layout.mutli_card, container, false);
        initData();
        bindControls();
        // When offline, isNetworkAvailable has already shown the no-network popup, so the card
        // list is simply never loaded.
        if (isNetworkAvailable()) {
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before navigating so a later resume does not push order history a
        // second time.
        if (mPendingOrderHistory) {
            mPendingOrderHistory = false;
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
        }
    }

    private void getCustomerPaymentProfiles() {
        Log.e("Loader Started", "MultiCardFragment --> getCustomerPaymentProfiles()");
        // The dialog is hidden again in onSuccessRedirection or onFailureRedirection, whichever
        // runs for this request.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "12";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.customer_id = mCustomerId;
        request.location_id = mLocationId;
        // The result comes back as task 143, and onSuccessRedirection reads the cards from
        // AppInstance.getCustomerPaymentProfile.
        mDatamanager.getCustomerPaymentProfile(request);
    }

    private void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDatamanager = new DataManager(mContext, MultiCardFragment.this);
        locale = new Locale("en");
        // Setting the process-wide default before the DecimalFormat is built means the amount is
        // formatted with English symbols, using a '.' decimal separator.
        Locale.setDefault(locale);
        df = new DecimalFormat("0.00");
        tvBack = (TextView) mView.findViewById(R.id.tv_back);
        // The customer id is read once here and used in the profile request and the adapter.
        mCustomerId = mUtility.getSharedValue("customer_id", "");
        tvTotalAmount = (TextView) mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg = (TextView) mView.findViewById(R.id.tvNoCardStoredMsg);
        lvCards = (ListView) mView.findViewById(R.id.lvCards);
        bNewCard = (Button) mView.findViewById(R.id.bNewCard);
        mDashboardActivity.hideShowBottomNavigationView(false);

        if (mTotalAmount != null && !mTotalAmount.isEmpty()) {
            // parseDouble throws NumberFormatException on a non-numeric amount; for example "25.5"
            // is formatted as "25.50" and shown after " $".
            double totalAmount = Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value) + " $" + df.format(totalAmount));
        }

    }

    private void bindControls() {
        mUtility.hideVirtualKeyboard();
        bNewCard.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bNewCard:
                // The new-card flow does not pass through this fragment's saveOrderDetails; every
                // order field is handed to the payment activity under the same keys it arrived
                // with.
                Intent intent = new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
                intent.putExtra("location_id", mLocationId);
                intent.putExtra("order_type", mOrderType);
                intent.putExtra("expected_completion", mExpectedTime);
                intent.putExtra("total_amount", mTotalAmount);
                intent.putExtra("delivery_type", mDelivery_type);
                intent.putExtra("delivery_address", mDelivery_address);
                intent.putExtra("delivery_city", mDelivery_city);
                intent.putExtra("delivery_state", mDelivery_state);
                intent.putExtra("delivery_country", mDelivery_country);
                intent.putExtra("delivery_zipcode", mDelivery_zipcode);
                intent.putExtra("delivery_lat", mDelivery_lat);
                intent.putExtra("delivery_long", mDelivery_long);
                intent.putExtra("sub_total", mSub_total);
                intent.putExtra("tax_percentage", mTax_percentage);
                intent.putExtra("sales_tax", mSales_tax);
                intent.putExtra("delivery_fee", sdeliveryFee);
                intent.putExtra("discount", sDiscount);
                intent.putExtra("coupon_code", mCoupon_code);
                intent.putExtra("add_notes", mAdd_notes);
                intent.putExtra("min_order_amount", sMinOrderAmount);
                intent.putExtra("EARLY_CLOSING_STATUS", sEarlyClosingStatus);
                intent.putExtra("EARLY_CLOSING_MESSAGE", sEarlyClosingMsg);
                intent.putExtra("time_zone",sTimeZone);
                intent.putExtra("order_delivery_type",sOrderDeliveryType);
                intent.putExtra("res_order_type",sResOrderType);
                startActivity(intent);
                break;

            case R.id.tv_back:
                // If the back stack has an entry, that entry is popped; otherwise there is nothing
                // to return to, so the main dashboard is committed instead.
                if (this.getFragmentManager().getBackStackEntryCount() >= 1) {
                    this.getFragmentManager().popBackStack();
                } else
                    ((DashboardActivity) getActivity()).commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());

                break;

        }

    }


    @Override
    public void onSuccessRedirection(int taskId) {
        // Network callbacks can arrive after the fragment is detached, when the context, resources
        // and activity are no longer usable, so the callback is dropped.
        if (!isAdded())
            return;
        mUtility.hideProgressDialog();
        Log.e("Loader Hidden", "MultiCardFragment --> onSuccess");
        switch (taskId) {
            // order saved
            case 124:
                // Raises a global flag that other screens can read to learn an order went through.
                Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
                // Clears the whole back stack so order history becomes the base screen. If the
                // pop throws IllegalStateException, both steps wait until onResume.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException e) {
                        mPendingOrderHistory = true;
                        break;
                    }
                }
                ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                break;

            // customer payment profiles loaded
            case 143:
                // A null anywhere in the chain and an empty card list are treated the same way:
                // the list is hidden and the no-card message is shown.
                if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null && AppInstance.getCustomerPaymentProfile.responseData.response != null
                        && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
                    populateCardLists();
                } else {
                    lvCards.setVisibility(View.GONE);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    private void populateCardLists() {
        tvErrorMsg.setVisibility(View.GONE);
        lvCards.setVisibility(View.VISIBLE);
        // The fragment is passed twice, as the common callback and as the payment callback, so
        // adapter actions come back to onCallBackResult and onPaymentDataCallBack.
        adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
        lvCards.setAdapter(adapter);
    }

    @Override
    public void onFailureRedirection(String message) {
        if (!isAdded())
            return;
        mUtility.hideProgressDialog();
        Log.e("Loader Started", "MultiCardFragment --> onFailure");
        mUtility.errorPopup(mContext, message);
    }

    private void saveOrderDetails(String payment_profile_id, String cvv, String payment_method) {
        // When offline, no dialog is shown and no request is sent; only the popup from
        // isNetworkAvailable appears.
        if (isNetworkAvailable()) {
            Log.e("Loader Started", "MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // The customer id is read fresh from shared values here instead of using mCustomerId.
            String customer_id = mUtility.getSharedValue("customer_id", "");
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "12";
            request.order_source_id = 2;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.payment_method = payment_method;
            request.customer_id = customer_id;
            request.location_id = mLocationId;

            // Computed once so both optional timing fields can be guarded; each field is set only
            // when its value is non-empty after checkNullString.
            boolean hasLocationSettings = AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null
                    && AppInstance.getLocationSettings.responseData.response != null && AppInstance.getLocationSettings.responseData.response.locationSettings != null;
            if (hasLocationSettings && !mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty()) {
                request.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
            }
            if (hasLocationSettings && !mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty()) {
                request.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
            }
            // Only order type "2" sends the chosen time. Any other type sends a zero timestamp and
            // also overwrites mExpectedTime, so a later new-card intent carries that zero value
            // too.
            if (mOrderType.equalsIgnoreCase("2")) {
                request.expected_completion = mExpectedTime;
            } else {
                mExpectedTime = "0000-00-00 00:00:00";
                request.expected_completion = mExpectedTime;
            }
            // Any method other than "2" needs a gateway id. onPaymentDataCallBack always passes
            // "1", so saved-card orders always take this branch, and a missing id aborts the save
            // before any request is sent.
            if (!payment_method.equalsIgnoreCase("2")) {
                if (AppInstance.getLocationSettings == null || AppInstance.getLocationSettings.responseData == null || AppInstance.getLocationSettings.responseData.response == null
                        || AppInstance.getLocationSettings.responseData.response.paymentSettings == null || AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id == null) {
                    // The dialog shown above must be hidden here, because this early return skips
                    // the network call whose callbacks would otherwise hide it.
                    mUtility.hideProgressDialog();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.NoPaymentGatewayIdMsg));
                    return;
                } else {
                    request.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
                }
            }

            request.delivery_type = mDelivery_type;
            request.order_type = mOrderType;
            request.delivery_address = mDelivery_address;
            request.delivery_city = mDelivery_city;
            request.delivery_state = mDelivery_state;
            request.delivery_country = mDelivery_country;
            request.delivery_zipcode = mDelivery_zipcode;
            request.delivery_lat = mDelivery_lat;
            request.delivery_long = mDelivery_long;
            request.sub_total = mSub_total;
            request.tax_percentage = mTax_percentage;
            request.sales_tax = mSales_tax;
            request.delivery_fee = sdeliveryFee;
            request.discount = sDiscount;
            request.total_amount = mTotalAmount;
            request.coupon_code = mCoupon_code;
            request.add_notes = mAdd_notes;
            // The tip is read from the static AppInstance field rather than from the fragment
            // arguments.
            request.tip_amount = AppInstance.tipAmount;
            request.min_order_amount = sMinOrderAmount;
            request.early_closing_status = sEarlyClosingStatus;
            request.early_closing_message = sEarlyClosingMsg;
            request.time_zone = sTimeZone;
            request.order_delivery_type = sOrderDeliveryType;
            request.res_order_type = sResOrderType;
            // The profile id and CVV identify the stored card being charged.
            request.payment_through = 2;
            request.payment_profile_id = payment_profile_id;
            request.cvv = cvv;
            // Success is reported as task 124, which moves the user to order history.
            mDatamanager.saveOrder(request);

        }

    }

    /**
     * Returns true on a slow connection too, after a warning toast; it returns false only when
     * there is no connection, after showing an error popup.
     */
    private boolean isNetworkAvailable() {
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext))
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), 0);
            return true;
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
            return false;
        }
    }

    @Override
    public void onCallBackResult(int functionType) {
        // Rebuilds the adapter from whatever AppInstance holds at the moment of the call, ignoring
        // functionType, so the list always mirrors the shared profile data.
        if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null && AppInstance.getCustomerPaymentProfile.responseData.response != null
                && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);
            adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
            lvCards.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }

    }

    // Places the order with the selected saved card
    @Override
    public void onPaymentDataCallBack(String paymentProfileId, String cvv) {
        // "1" is the payment method that makes saveOrderDetails require a gateway id from the
        // location settings.
        saveOrderDetails(paymentProfileId, cvv, "1");

    }
}
