/*
 * Shows the customer's saved payment cards for the current cart and places the order with
 * whichever card is picked, or hands the whole order off to a new-card payment screen. The order
 * details arrive as string arguments in onCreate, are held in fields, and are either copied into a
 * CartRequest or forwarded unchanged as Intent extras. Network results come back through
 * onSuccessRedirection and onFailureRedirection, and card-list events come back from
 * SavedCardsListingAdapter through onCallBackResult and onPaymentDataCallBack. The card list and
 * the location settings are read from static AppInstance fields rather than from the callback
 * arguments.
 */
package com.valvinor.pit.fragments;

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

import com.valvinor.pit.R;
import com.valvinor.pit.activities.AuthorizedDotNetPaymentActivity;
import com.valvinor.pit.activities.DashboardActivity;
import com.valvinor.pit.adapters.SavedCardsListingAdapter;
import com.valvinor.pit.dataobject.AppInstance;
import com.valvinor.pit.interfaces.CommonCallBackInteface;
import com.valvinor.pit.interfaces.PaymentCallBackInterface;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.utils.Constants;
import com.valvinor.pit.utils.NetworkUtils;
import com.valvinor.pit.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Acts as the network callback for DataManager and as both adapter callbacks, so it must stay
 * attached to a DashboardActivity while requests are in flight.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener, CommonCallBackInteface, PaymentCallBackInterface {
    private Context mContext;
    private Utility mUtility;
    private DataManager mDatamanager;
    private Locale locale;
    private View mView;
    private DecimalFormat df;
    private TextView tvBack, tvTotalAmount, tvErrorMsg;
    /**
     * Order values carried from arguments to either the save request or the new-card Intent;
     * missing keys become empty strings, not null.
     */
    private String mCustomerId, mLocationId, mOrderType, mExpectedTime, mTotalAmount, mDelivery_type, mDelivery_address, mDelivery_city,
            mDelivery_state, mDelivery_country, mDelivery_zipcode, mDelivery_lat, mDelivery_long, mSub_total, mTax_percentage, mSales_tax,
            sdeliveryFee, sDiscount, mCoupon_code, mAdd_notes, sMinOrderAmount, sEarlyClosingStatus, sEarlyClosingMsg, sTimeZone,
            sOrderDeliveryType, sResOrderType;
    private ListView lvCards;
    private Button bNewCard;
    private SavedCardsListingAdapter adapter;
    private DashboardActivity mDashboardActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by DashboardActivity; any other host
        // throws ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every order field stays null, and saveOrderDetails later calls
        // equalsIgnoreCase on mOrderType.
        if (getArguments() != null) {
            this.mLocationId = getArguments().getString("location_id", "");
            this.mOrderType = getArguments().getString("order_type", "");
            this.mExpectedTime = getArguments().getString("expected_completion", "");
            this.mTotalAmount = getArguments().getString("total_amount", "");
            this.mDelivery_type = getArguments().getString("delivery_type", "");
            this.mDelivery_address = getArguments().getString("delivery_address", "");
            this.mDelivery_city = getArguments().getString("delivery_city", "");
            this.mDelivery_state = getArguments().getString("delivery_state", "");
            this.mDelivery_country = getArguments().getString("delivery_country", "");
            this.mDelivery_zipcode = getArguments().getString("delivery_zipcode", "");
            this.mDelivery_lat = getArguments().getString("delivery_lat", "");
            this.mDelivery_long = getArguments().getString("delivery_long", "");
            this.mSub_total = getArguments().getString("sub_total", "");
            this.mTax_percentage = getArguments().getString("tax_percentage", "");
            this.mSales_tax = getArguments().getString("sales_tax", "");
            this.sdeliveryFee = getArguments().getString("delivery_fee", "");
            this.sDiscount = getArguments().getString("discount", "");
            this.mCoupon_code = getArguments().getString("coupon_code", "");
            this.mAdd_notes = getArguments().getString("add_notes", "");
            this.sMinOrderAmount = getArguments().getString("min_order_amount", "");
            this.sEarlyClosingStatus = getArguments().getString("EARLY_CLOSING_STATUS", "");
            this.sEarlyClosingMsg = getArguments().getString("EARLY_CLOSING_MESSAGE", "");
            this.sTimeZone = getArguments().getString("time_zone", "");
            this.sOrderDeliveryType = getArguments().getString("order_delivery_type", "");
            this.sResOrderType = getArguments().getString("res_order_type", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initData, which looks up every view through mView.
        mView                       = inflater.inflate(R.layout.mutli_card, container, false);
        /******************declare view Components********************/
        initData();
        // bindControls relies on mUtility, bNewCard and tvBack, which initData sets, so the two
        // calls must keep this order.
        bindControls();
        // With no connection, isNetworkAvailable has already shown an error popup, and the list
        // stays as the layout defines it.
        if (isNetworkAvailable()) {
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    /************ Get list of customer's saved cards ***********/
    private void getCustomerPaymentProfiles() {
        // The progress dialog shown next is hidden only in onSuccessRedirection or
        // onFailureRedirection.
        Log.e("Loader Started", "MultiCardFragment --> getCustomerPaymentProfiles()");
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest cartRequest   = new CartRequest();
        cartRequest.authtoken     = "YOUR_AUTH_TOKEN";
        cartRequest.restaurant_id = "2";
        cartRequest.unique_id     = mUtility.getSharedValue("unique_id", "");
        // mCustomerId is read from shared preferences in initData, which must run before this
        // request is built.
        cartRequest.customer_id   = mCustomerId;
        cartRequest.location_id   = mLocationId;
        // DataManager was built with this fragment as its RetrofitServiceRedirection, so the
        // outcome is handled in onSuccessRedirection or onFailureRedirection.
        mDatamanager.getCustomerPaymentProfile(cartRequest);
    }

    private void initData() {
        mContext         = getActivity();
        mUtility         = new Utility(mContext);
        mDatamanager     = new DataManager(mContext, this);
        // Setting the default locale to English before building the DecimalFormat makes "0.00" use
        // a dot separator, for example 12.5 shows as 12.50; this default applies to the whole app
        // process.
        this.locale      = new Locale("en");
        Locale.setDefault(locale);
        df               = new DecimalFormat("0.00");
        tvBack           = (TextView) mView.findViewById(R.id.tv_back);
        mCustomerId      = mUtility.getSharedValue("customer_id", "");
        tvTotalAmount    = (TextView) mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg       = (TextView) mView.findViewById(R.id.tvNoCardStoredMsg);
        lvCards          = (ListView) mView.findViewById(R.id.lvCards);
        bNewCard         = (Button) mView.findViewById(R.id.bNewCard);
        /******************Hide Bottom Navigation Bar********************/
        mDashboardActivity.hideShowBottomNavigationView(false);
        // An empty or missing total leaves the label as the layout sets it; non-numeric text would
        // make parseDouble throw NumberFormatException.
        if(mTotalAmount != null && !mTotalAmount.isEmpty()) {
            Double dTotalAmoun = Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value) + " $" + df.format(dTotalAmoun));
        }
    }

    private void bindControls() {
        /********************** Close Keyboard **********************/
        mUtility.hideVirtualKeyboard();
        /************** Call Click Listeners*********/
        bNewCard.setOnClickListener(this);
        // Both click targets are routed to onClick through this fragment's View.OnClickListener.
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // Forwards every order argument under the same keys it arrived with, so the new-card
            // screen gets the same order data this fragment holds.
            case R.id.bNewCard:
                /******************Move to the screen where pay by new card section is there********************/
                Intent intent = new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
                /********************Order****************/
                intent.putExtra("location_id", mLocationId);
                intent.putExtra("order_type", mOrderType);
                intent.putExtra("expected_completion", mExpectedTime);
                // After a non-scheduled save attempt, mExpectedTime holds the zero timestamp set
                // in saveOrderDetails, and that value is what gets forwarded here.
                intent.putExtra("total_amount", mTotalAmount);
                /********************Delivery****************/
                intent.putExtra("delivery_type", mDelivery_type);
                intent.putExtra("delivery_address", mDelivery_address);
                intent.putExtra("delivery_city", mDelivery_city);
                intent.putExtra("delivery_state", mDelivery_state);
                intent.putExtra("delivery_country", mDelivery_country);
                intent.putExtra("delivery_zipcode", mDelivery_zipcode);
                intent.putExtra("delivery_lat", mDelivery_lat);
                intent.putExtra("delivery_long", mDelivery_long);
                /********************Total****************/
                intent.putExtra("sub_total", mSub_total);
                intent.putExtra("tax_percentage", mTax_percentage);
                intent.putExtra("sales_tax", mSales_tax);
                intent.putExtra("delivery_fee", sdeliveryFee);
                intent.putExtra("discount", sDiscount);
                intent.putExtra("coupon_code", mCoupon_code);
                intent.putExtra("add_notes", mAdd_notes);
                intent.putExtra("min_order_amount", sMinOrderAmount);
                /***************Early CLOSING******************/
                intent.putExtra("EARLY_CLOSING_STATUS", sEarlyClosingStatus);
                intent.putExtra("EARLY_CLOSING_MESSAGE", sEarlyClosingMsg);
                intent.putExtra("time_zone", sTimeZone);
                intent.putExtra("order_delivery_type", sOrderDeliveryType);
                intent.putExtra("res_order_type", sResOrderType);
                startActivity(intent);
                break;
            case R.id.tv_back:
                // Pops one entry if there is any back stack; otherwise it replaces the screen with
                // MainDashboard so the user is never left without a destination.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    ((DashboardActivity)getActivity()).commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskId) {
        // Skips all UI work once the fragment is detached, because resources, views and
        // getActivity are no longer usable.
        if(isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Hidden", "MultiCardFragment --> onSuccess");
            switch (taskId) {
                case 143:
                    // Shows the list only when the cached profile response holds at least one
                    // card; a null or empty response shows the no-card message instead.
                    if(AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null &&
                            AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
                        populateCardLists();
                    } else {
                        lvCards.setVisibility(View.GONE);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                    }
                    break;
                // Follows a saved-card order, whose request is sent from saveOrderDetails.
                case 124:
                    /******************Order Processed********************/
                    Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
                    // Clears the whole back stack so Back cannot return to the cart or payment
                    // screens once the order is placed.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            /**** Clear the whole back stack ****/
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException e) {
                        }
                    }
                    /************* Commit and navigate to OrderHistoryFragment **************/
                    ((DashboardActivity) getActivity())
                            .commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                    // The catch above lets navigation continue even if the framework refuses the
                    // pop.
                    break;
            }
        }
    }

    /************ populate Saved Card Details lists **************/
    private void populateCardLists() {
        tvErrorMsg.setVisibility(View.GONE);
        lvCards.setVisibility(View.VISIBLE);
        // Passing this twice registers the fragment as both CommonCallBackInteface and
        // PaymentCallBackInterface for the adapter's events.
        adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
        lvCards.setAdapter(adapter);
    }

    @Override
    public void onFailureRedirection(String msg) {
        // Also guarded by isAdded, so a late failure after leaving the screen shows no popup.
        if(isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Started", "MultiCardFragment --> onFailure");
            mUtility.errorPopup(mContext, msg);
        }
    }

    /***************** Save Order Details ***************/
    private void saveOrderDetails(String payment_profile_id, String cvv, String payment_method) {
        // Nothing is sent without a network; the payment call is then simply dropped, after the
        // error popup from isNetworkAvailable.
        if(isNetworkAvailable()) {
            Log.e("Loader Started", "MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // This local variable shadows the field and reads the customer id again from shared
            // preferences at save time.
            String mCustomerId = mUtility.getSharedValue("customer_id","");
            CartRequest cartRequest = new CartRequest();
            cartRequest.authtoken = "YOUR_AUTH_TOKEN";
            cartRequest.restaurant_id = "2";
            cartRequest.order_source_id = 2;
            cartRequest.unique_id = mUtility.getSharedValue("unique_id", "");
            cartRequest.payment_method = payment_method;
            cartRequest.customer_id=  mCustomerId;
            cartRequest.location_id = mLocationId;
            // Prepare and pickup times are copied only when location settings are cached and the
            // value is non-empty; otherwise the request fields are left at their defaults.
            if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null && AppInstance.getLocationSettings.responseData.response != null
                    && AppInstance.getLocationSettings.responseData.response.locationSettings != null) {
                /********************* Send order prepare and delivery time if set ************/
                if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty()) {
                    cartRequest.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
                }
                /********************* Send order pickup time if set **************/
                if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty()) {
                    cartRequest.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
                }
            }
            /************************* Check if its a scheduled Order *********/
            if (mOrderType.equalsIgnoreCase("2")) {
                cartRequest.expected_completion = mExpectedTime;
            } else {
                // Any order type other than "2" gets the zero timestamp, which also overwrites the
                // field for later use.
                mExpectedTime = "0000-00-00 00:00:00";
                cartRequest.expected_completion = mExpectedTime;
            }
            /*************Payment gateway is passed unless payment_method = 2***********/

            if (!payment_method.equalsIgnoreCase("2")) {
                /********************* Check a payment gateway is configured **************/
                if(AppInstance.getLocationSettings == null || AppInstance.getLocationSettings.responseData == null || AppInstance.getLocationSettings.responseData.response == null
                        || AppInstance.getLocationSettings.responseData.response.paymentSettings == null || AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id == null) {
                    /**************** Error Msg While creating order payment gateway is invalid****************/
                    mUtility.hideProgressDialog();
                    // The progress dialog was already shown above, so it must be hidden before
                    // this early return or it would stay on screen.
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.NoPaymentGatewayIdMsg));
                    return;
                } else {
                    // Every payment method except "2" needs a gateway; the saved-card path always
                    // passes "1", so this check always runs for it.
                    cartRequest.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
                }
            }
            /*********************Order type and delivery options set using below parameters**************/
            cartRequest.delivery_type = mDelivery_type;
            cartRequest.order_type = mOrderType;
            cartRequest.delivery_address = mDelivery_address;
            cartRequest.delivery_city = mDelivery_city;
            cartRequest.delivery_state = mDelivery_state;
            cartRequest.delivery_country = mDelivery_country;
            cartRequest.delivery_zipcode = mDelivery_zipcode;
            cartRequest.delivery_lat = mDelivery_lat;
            cartRequest.delivery_long = mDelivery_long;
            /*********************Prices related to orders***************/
            cartRequest.sub_total = mSub_total;
            cartRequest.tax_percentage = mTax_percentage;
            cartRequest.sales_tax = mSales_tax;
            cartRequest.delivery_fee = sdeliveryFee;
            cartRequest.discount = sDiscount;
            cartRequest.total_amount = mTotalAmount;
            /***************Coupon code if it is entered by user at the time of add to order **************/
            cartRequest.coupon_code = mCoupon_code;
            cartRequest.add_notes = mAdd_notes;
            /**********************Send Tip Amount detail to Server ****************/
            cartRequest.tip_amount = AppInstance.tipAmount;
            cartRequest.min_order_amount = sMinOrderAmount;
            cartRequest.early_closing_status = sEarlyClosingStatus;
            cartRequest.early_closing_message = sEarlyClosingMsg;
            cartRequest.time_zone = sTimeZone;
            cartRequest.order_delivery_type = sOrderDeliveryType;
            cartRequest.res_order_type = sResOrderType;
            /** Set payment_through = 2 as Payment done using saved Card ****/
            cartRequest.payment_through = 2;
            // The chosen card's profile id and CVV come from the adapter through
            // onPaymentDataCallBack.
            cartRequest.payment_profile_id = payment_profile_id;
            cartRequest.cvv = cvv;
            /********************** Save Order Details **************/
            mDatamanager.saveOrder(cartRequest);
        }
    }

    /***************** Check Network Availability ******************/
    private boolean isNetworkAvailable() {
        /* Returns true if network available else returns false */
        if (NetworkUtils.isConnected(mContext)) {
            // A slow connection still counts as available; it only shows a short warning toast.
            if(!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
            }
            return true;
        } else {
            // Each call with no connection shows an error popup as a side effect, so callers add
            // no message of their own.
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return false;
    }

    @Override
    public void onCallBackResult(int functionType) {
        // functionType is not read: any adapter callback rebuilds the list from the current cached
        // profiles, switching to the no-card message when none remain.
        if(AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null &&
                AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);
            adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
            lvCards.setAdapter(adapter);
            // The adapter is new and already set, so this notify changes nothing beyond what
            // setAdapter does.
            adapter.notifyDataSetChanged();
        } else {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter when a saved card is chosen; the order is placed with payment method
     * "1", which requires a configured gateway.
     */
    @Override
    public void onPaymentDataCallBack(String paymentProfileId, String cvv) {
        /********************* Create the order with the selected saved card **********************/
        saveOrderDetails(paymentProfileId, cvv, "1");
    }
}
