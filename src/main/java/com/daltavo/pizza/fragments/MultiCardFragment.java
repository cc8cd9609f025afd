/*
 * Shows the customer's saved payment cards for the order being checked out, and places the order
 * with a chosen card. The order details arrive as string arguments read in onCreate. onCreateView
 * then sets up helpers and views and asks DataManager for the saved profiles; results come back
 * through onSuccessRedirection or onFailureRedirection. Card data is read from the shared static
 * AppInstance, not from the callback. The list adapter calls back into onCallBackResult to redraw
 * the list and into onPaymentDataCallBack to submit the order with a saved profile and CVV.
 */
package com.daltavo.pizza.fragments;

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
import android.widget.Toast;

import com.daltavo.pizza.R;
import com.daltavo.pizza.activities.AuthorizedDotNetPaymentActivity;
import com.daltavo.pizza.activities.DashboardActivity;
import com.daltavo.pizza.adapters.SavedCardsListingAdapter;
import com.daltavo.pizza.dataobject.AppInstance;
import com.daltavo.pizza.interfaces.CommonCallBackInteface;
import com.daltavo.pizza.interfaces.PaymentCallBackInterface;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.utils.Constants;
import com.daltavo.pizza.utils.NetworkUtils;
import com.daltavo.pizza.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Acts as its own network callback, click listener and adapter callback, so one instance takes
 * every reply for this screen.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener, CommonCallBackInteface, PaymentCallBackInterface {

    private View mView;
    private TextView tvBack, tvTotalAmount, tvErrorMsg;
    private Context mContext;
    /**
     * Each string holds the argument of the same key name. These values pass unchanged into the
     * new-card Intent and the saved-card order request. A missing key gives "", but all of them
     * stay null when the fragment has no arguments bundle.
     */
    private String mLocationId, mCustomerId, mTotalAmount, mCoupon_code, mDelivery_address, mDelivery_type, mAdd_notes,
            mSales_tax, mTax_percentage, mSub_total, mDelivery_city, mDelivery_lat, mDelivery_long, mDelivery_country,
            mDelivery_zipcode, mDelivery_state, sdeliveryFee, sDiscount, sMinOrderAmount, sEarlyClosingStatus, sEarlyClosingMsg, sTimeZone, sOrderDeliveryType, sResOrderType, mOrderType, mExpectedTime;
    private Utility mUtility;
    private DataManager mDatamanager;
    private DashboardActivity mDashboardActivity;
    private Locale locale;
    /**
     * Two-decimal pattern used only for the displayed total, for example 23.4 becomes "23.40".
     */
    private DecimalFormat df;
    private SavedCardsListingAdapter adapter;
    private ListView lvCards;
    private Button bNewCard;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stores the host for later calls such as hiding the bottom navigation. The cast throws
        // ClassCastException if the host is any other activity.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are filled once here, before any view exists, so initData and onClick can rely on
        // them.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.mutli_card, container, false);
        // initData must run first because bindControls, the fetch and the total text all use the
        // helpers, views and customer id it sets.
        initData();
        bindControls();


        // When offline, isNetworkAvailable has already shown an error popup, so no fetch is
        // started and the list keeps its layout state.
        if (isNetworkAvailable()) {
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    private void getCustomerPaymentProfiles() {

        Log.e("Loader Started", "MultiCardFragment --> getCustomerPaymentProfiles()");
        // The dialog stays up until onSuccessRedirection or onFailureRedirection hides it.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

        CartRequest mRequest = new CartRequest();
        mRequest.authtoken = "YOUR_AUTH_TOKEN";
        mRequest.restaurant_id = "19";
        // Reads the stored unique id from shared values, or "" if none was saved.
        mRequest.unique_id = mUtility.getSharedValue("unique_id", "");
        // mCustomerId was read from shared values in initData, which runs before this method.
        mRequest.customer_id = mCustomerId;
        mRequest.location_id = mLocationId;

        // Fetch the customer's saved payment profiles
        mDatamanager.getCustomerPaymentProfile(mRequest);
    }

    private void initData() {
        // The activity serves as the context for Utility, DataManager and resources.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this makes DataManager report results to this fragment's redirection callbacks.
        mDatamanager = new DataManager(mContext, this);

        locale = new Locale("en");
        // Setting the default locale before building the DecimalFormat below makes it use '.' as
        // the decimal separator. It also changes the default for the whole process.
        Locale.setDefault(locale);

        df = new DecimalFormat("0.00");

        tvBack = (TextView) mView.findViewById(R.id.tv_back);
        mCustomerId = mUtility.getSharedValue("customer_id", "");

        tvTotalAmount = (TextView) mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg = (TextView) mView.findViewById(R.id.tvNoCardStoredMsg);
        lvCards = (ListView) mView.findViewById(R.id.lvCards);
        bNewCard = (Button) mView.findViewById(R.id.bNewCard);

        mDashboardActivity.hideShowBottomNavigationView(false);

        // The total is shown only when the argument is present. Double.parseDouble throws
        // NumberFormatException on non-numeric text. For example, "23.4" is shown as the total
        // label followed by " $23.40".
        if (mTotalAmount != null && !mTotalAmount.isEmpty()) {
            double tPrice = Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value) + " $" + df.format(tPrice));
        }
    }

    private void bindControls() {
        mUtility.hideVirtualKeyboard();

        // Both views share this fragment's onClick, which tells them apart by id.
        bNewCard.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bNewCard:
                // Sends the order to the card-entry activity under the same keys onCreate read, so
                // that screen gets the same order data. mExpectedTime may already hold the zero
                // timestamp written by saveOrderDetails.
                Intent mIntent = new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
                mIntent.putExtra("location_id", mLocationId);
                mIntent.putExtra("order_type", mOrderType);
                mIntent.putExtra("expected_completion", mExpectedTime);
                mIntent.putExtra("total_amount", mTotalAmount);
                mIntent.putExtra("delivery_type", mDelivery_type);
                mIntent.putExtra("delivery_address", mDelivery_address);
                mIntent.putExtra("delivery_city", mDelivery_city);
                mIntent.putExtra("delivery_state", mDelivery_state);
                mIntent.putExtra("delivery_country", mDelivery_country);
                mIntent.putExtra("delivery_zipcode", mDelivery_zipcode);
                mIntent.putExtra("delivery_lat", mDelivery_lat);
                mIntent.putExtra("delivery_long", mDelivery_long);
                mIntent.putExtra("sub_total", mSub_total);
                mIntent.putExtra("tax_percentage", mTax_percentage);
                mIntent.putExtra("sales_tax", mSales_tax);
                mIntent.putExtra("delivery_fee", sdeliveryFee);
                mIntent.putExtra("discount", sDiscount);
                mIntent.putExtra("coupon_code", mCoupon_code);
                mIntent.putExtra("add_notes", mAdd_notes);
                mIntent.putExtra("min_order_amount", sMinOrderAmount);
                mIntent.putExtra("EARLY_CLOSING_STATUS", sEarlyClosingStatus);
                mIntent.putExtra("EARLY_CLOSING_MESSAGE", sEarlyClosingMsg);
                mIntent.putExtra("time_zone", sTimeZone);
                mIntent.putExtra("order_delivery_type", sOrderDeliveryType);
                mIntent.putExtra("res_order_type", sResOrderType);
                startActivity(mIntent);
                break;

            case R.id.tv_back:
                // Goes back one fragment when the back stack has an entry; otherwise it asks the
                // dashboard to show MainDashboard.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    ((DashboardActivity) getActivity()).commitStack(MainDashboard.newInstance(),
                            MainDashboard.class.getSimpleName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskId) {
        // Network replies can arrive after the fragment is detached, when resources and the
        // fragment manager can no longer be used, so the reply is then ignored.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Hidden", "MultiCardFragment --> onSuccess");

            switch (taskId) {

                case 124:
                    // A static flag that other code can check to see that an order was placed.
                    Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            // Clears every back-stack entry so back does not return to checkout.
                            // An IllegalStateException from popping is ignored, and order history
                            // is still committed.
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException e) {

                        }
                    }
                    ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(),
                            OrderHistoryFragment.class.getSimpleName());
                    break;

                // This case is last in the switch, so falling off the end needs no break.
                case 143:

                    // Each level of the cached response is null-checked. An empty profile list
                    // counts as no cards and shows the message instead of the list.
                    if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null &&
                            AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {

                        populateCardLists();

                    } else {
                        lvCards.setVisibility(View.GONE);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                    }
            }
        }
    }

    private void populateCardLists() {
        tvErrorMsg.setVisibility(View.GONE);
        lvCards.setVisibility(View.VISIBLE);

        // The adapter gets this fragment twice, once per callback interface, along with the
        // customer, location and total it needs for its own actions.
        adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, MultiCardFragment.this);
        lvCards.setAdapter(adapter);
    }


    @Override
    public void onFailureRedirection(String error) {

        // Same detach guard as the success path. The error text from DataManager is shown as is.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Started", "MultiCardFragment --> onFailure");

            mUtility.errorPopup(mContext, error);
        }
    }

    /**
     * Builds and sends the order request for an existing payment profile. paymentType decides
     * whether a gateway id is required. The progress dialog shown here is hidden by the
     * redirection callbacks, or on the early return below.
     */
    private void saveOrderDetails(String paymentProfileId, String cvv, String paymentType) {

        if (isNetworkAvailable()) {
            Log.e("Loader Started", "MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

            // The customer id is read again from shared values here rather than taken from
            // mCustomerId.
            String sCustomerIdPrefs = mUtility.getSharedValue("customer_id", "");

            CartRequest mRequest = new CartRequest();

            mRequest.authtoken = "YOUR_AUTH_TOKEN";
            mRequest.restaurant_id = "19";
            mRequest.order_source_id = 2;
            mRequest.unique_id = mUtility.getSharedValue("unique_id", "");
            mRequest.payment_method = paymentType;
            mRequest.customer_id = sCustomerIdPrefs;
            mRequest.location_id = mLocationId;

            // Computed once so both optional timing fields below share the same null chain.
            boolean hasLocationSettings = AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null
                    && AppInstance.getLocationSettings.responseData.response != null && AppInstance.getLocationSettings.responseData.response.locationSettings != null;

            //this param is passed if the location order setting is set
            if (hasLocationSettings && !(mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty())) {
                mRequest.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
            }

            //this param is passed if the location order setting is set
            if (hasLocationSettings && !(mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty())) {
                mRequest.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
            }

            // Order type "2" sends the chosen completion time. Any other type overwrites
            // mExpectedTime itself with the zero timestamp, so that value also reaches a later
            // new-card Intent.
            if (mOrderType.equalsIgnoreCase("2")) {
                mRequest.expected_completion = mExpectedTime;
            } else {
                mExpectedTime = "0000-00-00 00:00:00";
                mRequest.expected_completion = mExpectedTime;
            }

            // Every payment type except "2" needs a gateway id from location settings. Without one
            // the dialog is hidden, a popup is shown and no request is sent. onPaymentDataCallBack
            // passes "1", so that path always needs it.
            if (!paymentType.equalsIgnoreCase("2")) {
                if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null && AppInstance.getLocationSettings.responseData.response != null
                        && AppInstance.getLocationSettings.responseData.response.paymentSettings != null && AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id != null) {
                    mRequest.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
                } else {
                    mUtility.hideProgressDialog();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.NoPaymentGatewayIdMsg));
                    return;
                }
            }

            mRequest.delivery_type = mDelivery_type;
            mRequest.order_type = mOrderType;
            mRequest.delivery_address = mDelivery_address;
            mRequest.delivery_city = mDelivery_city;
            mRequest.delivery_state = mDelivery_state;
            mRequest.delivery_country = mDelivery_country;
            mRequest.delivery_zipcode = mDelivery_zipcode;
            mRequest.delivery_lat = mDelivery_lat;
            mRequest.delivery_long = mDelivery_long;
            mRequest.sub_total = mSub_total;
            mRequest.tax_percentage = mTax_percentage;
            mRequest.sales_tax = mSales_tax;
            mRequest.delivery_fee = sdeliveryFee;
            mRequest.discount = sDiscount;
            mRequest.total_amount = mTotalAmount;
            mRequest.coupon_code = mCoupon_code;
            mRequest.add_notes = mAdd_notes;
            // The tip comes from shared AppInstance state, not from this fragment's arguments.
            mRequest.tip_amount = AppInstance.tipAmount;
            mRequest.min_order_amount = sMinOrderAmount;
            mRequest.early_closing_status = sEarlyClosingStatus;
            mRequest.early_closing_message = sEarlyClosingMsg;
            mRequest.time_zone = sTimeZone;
            mRequest.order_delivery_type = sOrderDeliveryType;
            mRequest.res_order_type = sResOrderType;
            mRequest.payment_through = 2;


            // The saved profile id and CVV from the adapter are placed last, and the request then
            // goes to DataManager.saveOrder.
            mRequest.payment_profile_id = paymentProfileId;
            mRequest.cvv = cvv;

            //Call the AddOrder Function
            mDatamanager.saveOrder(mRequest);

        }
    }

    /**
     * Returns true whenever a connection exists. A slow connection still returns true but shows a
     * short toast. With no connection it shows an error popup and returns false.
     */
    private boolean isNetworkAvailable() {
        boolean retVal = false;

        if (NetworkUtils.isConnected(mContext)) {
            retVal = true;

            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
            }
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return retVal;
    }

    @Override
    public void onCallBackResult(int response_code) {

        // Ignores response_code and rebuilds the list from the cached AppInstance profiles, so it
        // shows whatever the adapter's action left in that cache. An empty or missing list hides
        // the ListView.
        if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null &&
                AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {

            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);

            adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, MultiCardFragment.this);
            lvCards.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPaymentDataCallBack(String paymentId, String cvv) {
        // Orders placed with a saved card always use payment type "1", which takes the gateway-id
        // branch in saveOrderDetails.
        saveOrderDetails(paymentId, cvv, "1");
    }
}
