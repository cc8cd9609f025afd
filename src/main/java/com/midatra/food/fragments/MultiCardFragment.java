/*
 * Lists a customer's saved payment cards for the current order and places the order with the card
 * the user picks. onCreate copies the order details from the fragment arguments. onCreateView then
 * sets up views and listeners and, if a connection exists, asks DataManager for the customer's
 * payment profiles. DataManager answers through onSuccessRedirection or onFailureRedirection, and
 * the loaded list is read from the shared AppInstance holder. This fragment is handed to the list
 * adapter as both callback interfaces, so onPaymentDataCallBack and onCallBackResult bring card
 * choices and list refreshes back here. The New card button instead forwards the same order data
 * to the card-entry activity.
 */
package com.midatra.food.fragments;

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

import com.midatra.food.R;
import com.midatra.food.activities.AuthorizedDotNetPaymentActivity;
import com.midatra.food.activities.DashboardActivity;
import com.midatra.food.adapters.SavedCardsListingAdapter;
import com.midatra.food.dataobject.AppInstance;
import com.midatra.food.interfaces.CommonCallBackInteface;
import com.midatra.food.interfaces.PaymentCallBackInterface;
import com.midatra.food.interfaces.RetrofitServiceRedirection;
import com.midatra.food.managers.DataManager;
import com.midatra.food.models.CartRequest;
import com.midatra.food.utils.Constants;
import com.midatra.food.utils.NetworkUtils;
import com.midatra.food.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Implements four callback interfaces so that one instance can be given to DataManager as its
 * result listener and to SavedCardsListingAdapter as both of its callbacks.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener, CommonCallBackInteface, PaymentCallBackInterface {
    private View mView;
    private Context mContext;
    private DashboardActivity mDashboardActivity;
    private Utility mUtility;
    private DataManager mDatamanager;
    private TextView tvBack,tvTotalAmount,tvErrorMsg;

    /**
     * Each of these strings is read once in onCreate and later copied unchanged into the Intent
     * extras in onClick or into the CartRequest in saveOrderDetails. mExpectedTime is the only one
     * that can change afterwards, and mCustomerId comes from shared preferences instead of the
     * arguments.
     */
    private String mLocationId,mOrderType,mExpectedTime,mDelivery_type,mDelivery_address,mDelivery_city,mDelivery_state,mDelivery_country,
            mDelivery_zipcode,mDelivery_lat,mDelivery_long,mSub_total,mTax_percentage,mSales_tax,mCoupon_code,mAdd_notes,sOrderDeliveryType,
            sdeliveryFee,sDiscount,sMinOrderAmount,sEarlyClosingStatus,sEarlyClosingMsg,sTimeZone,sResOrderType,mTotalAmount,mCustomerId;
    private ListView lvCards;
    private Button bNewCard;
    private SavedCardsListingAdapter adapter;
    private DecimalFormat df;
    private Locale locale;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DashboardActivity or this cast throws ClassCastException. initData
        // uses the stored reference to hide the bottom navigation.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields an empty string. If no arguments bundle was set at all, every field
        // here stays null.
        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id","");
            mOrderType = getArguments().getString("order_type","");
            mExpectedTime = getArguments().getString("expected_completion","");
            mTotalAmount = getArguments().getString("total_amount","");
            mDelivery_type = getArguments().getString("delivery_type","");
            mDelivery_address = getArguments().getString("delivery_address","");
            mDelivery_city = getArguments().getString("delivery_city","");
            mDelivery_state = getArguments().getString("delivery_state","");
            mDelivery_country = getArguments().getString("delivery_country","");
            mDelivery_zipcode = getArguments().getString("delivery_zipcode","");
            mDelivery_lat = getArguments().getString("delivery_lat","");
            mDelivery_long = getArguments().getString("delivery_long","");
            mSub_total = getArguments().getString("sub_total","");
            mTax_percentage = getArguments().getString("tax_percentage","");
            mSales_tax = getArguments().getString("sales_tax","");
            sdeliveryFee = getArguments().getString("delivery_fee","");
            sDiscount = getArguments().getString("discount","");
            mCoupon_code = getArguments().getString("coupon_code","");
            mAdd_notes = getArguments().getString("add_notes","");
            sMinOrderAmount = getArguments().getString("min_order_amount","");
            sEarlyClosingStatus = getArguments().getString("EARLY_CLOSING_STATUS","");
            sEarlyClosingMsg = getArguments().getString("EARLY_CLOSING_MESSAGE","");
            sTimeZone = getArguments().getString("time_zone","");
            sOrderDeliveryType = getArguments().getString("order_delivery_type","");
            sResOrderType = getArguments().getString("res_order_type","");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the next steps matters. initData needs mView for findViewById, bindControls
        // needs the views initData found, and getCustomerPaymentProfiles needs mUtility,
        // mDatamanager and mCustomerId set in initData.
        mView =  inflater.inflate(R.layout.mutli_card, container, false);
        initData();
        bindControls();
        // With no connection, isNetworkAvailable shows an error popup and no request is sent. The
        // list and the no-card message then keep whatever visibility the layout gives them.
        if (isNetworkAvailable()){
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    /**
     * Shows a progress dialog that stays up until one of the redirection callbacks hides it. The
     * profile list comes back as task 143 in onSuccessRedirection.
     */
    private void getCustomerPaymentProfiles() {
        Log.e("Loader Started","MultiCardFragment --> getCustomerPaymentProfiles()");
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "10";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.customer_id = mCustomerId;
        request.location_id = mLocationId;
        mDatamanager.getCustomerPaymentProfile(request);
    }

    private void initData() {
        // DataManager receives this fragment as its RetrofitServiceRedirection listener, so its
        // results come back to the redirection methods below.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDatamanager = new DataManager(mContext, this);
        locale = new Locale("en");
        // Changes the default locale for the whole process, not just this screen.
        Locale.setDefault(locale);
        // Formats with two decimal places, so a total_amount of "12.5" is displayed as "12.50"
        // after the total label and " $".
        df = new DecimalFormat("0.00");

        tvBack = (TextView) mView.findViewById(R.id.tv_back);
        mCustomerId = mUtility.getSharedValue("customer_id", "");
        tvTotalAmount = (TextView) mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg = (TextView) mView.findViewById(R.id.tvNoCardStoredMsg);
        lvCards = (ListView) mView.findViewById(R.id.lvCards);
        bNewCard = (Button) mView.findViewById(R.id.bNewCard);

        mDashboardActivity.hideShowBottomNavigationView(false);

        // An empty or missing total leaves the label as the layout sets it. A non-numeric value
        // makes parseDouble throw NumberFormatException.
        if (mTotalAmount!=null && !mTotalAmount.isEmpty()){
            double totalAmount =  Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value)+" $"+ df.format(totalAmount));
        }
    }

    private void bindControls() {
        mUtility.hideVirtualKeyboard();
        bNewCard.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bNewCard:
                // All 25 argument keys are passed on under the same names, so the card-entry
                // activity gets the same order data this fragment received.
                Intent i = new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
                i.putExtra("location_id", mLocationId);
                i.putExtra("order_type", mOrderType);
                i.putExtra("expected_completion", mExpectedTime);
                i.putExtra("total_amount", mTotalAmount);
                i.putExtra("delivery_type", mDelivery_type);
                i.putExtra("delivery_address", mDelivery_address);
                i.putExtra("delivery_city", mDelivery_city);
                i.putExtra("delivery_state", mDelivery_state);
                i.putExtra("delivery_country", mDelivery_country);
                i.putExtra("delivery_zipcode", mDelivery_zipcode);
                i.putExtra("delivery_lat", mDelivery_lat);
                i.putExtra("delivery_long", mDelivery_long);
                i.putExtra("sub_total", mSub_total);
                i.putExtra("tax_percentage", mTax_percentage);
                i.putExtra("sales_tax", mSales_tax);
                i.putExtra("delivery_fee", sdeliveryFee);
                i.putExtra("discount", sDiscount);
                i.putExtra("coupon_code", mCoupon_code);
                i.putExtra("add_notes", mAdd_notes);
                i.putExtra("min_order_amount", sMinOrderAmount);
                i.putExtra("EARLY_CLOSING_STATUS", sEarlyClosingStatus);
                i.putExtra("EARLY_CLOSING_MESSAGE", sEarlyClosingMsg);
                i.putExtra("time_zone", sTimeZone);
                i.putExtra("order_delivery_type", sOrderDeliveryType);
                i.putExtra("res_order_type", sResOrderType);
                startActivity(i);
                break;

            case R.id.tv_back:
                // Returns to the previous back-stack entry if there is one. Otherwise it commits a
                // fresh MainDashboard through the host activity.
                if (getFragmentManager().getBackStackEntryCount()>=1)
                    getFragmentManager().popBackStack();
                else
                    ((DashboardActivity) getActivity()).commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskId) {
        // Network callbacks can arrive after this fragment has been detached. Without this guard,
        // getFragmentManager, getActivity and the views could be used while the fragment is not
        // attached.
        if (isAdded()){
            mUtility.hideProgressDialog();
            Log.e("Loader Hidden","MultiCardFragment --> onSuccess");

            switch (taskId) {
                // order saved
                case 124:
                    // This global flag is set before navigating away so other code can see that
                    // the order went through.
                    Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;

                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every
                    // back-stack entry. An IllegalStateException is ignored, and
                    // OrderHistoryFragment is committed in either case.
                    if(getFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException ignored) {}
                    }

                    ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                    break;

                // saved payment profiles loaded
                case 143:
                    // Each level of the shared response is checked for null before the list is
                    // read. A null anywhere or an empty list hides the ListView and shows the
                    // no-card message.
                    if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null && AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
                        populateCardLists();
                    } else {
                        lvCards.setVisibility(View.GONE);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Relies on the caller having checked that the profile list is non-null and non-empty.
     */
    private void populateCardLists() {
        tvErrorMsg.setVisibility(View.GONE);
        lvCards.setVisibility(View.VISIBLE);

        // The fragment is passed twice, once as CommonCallBackInteface and once as
        // PaymentCallBackInterface, which routes both adapter callbacks to onCallBackResult and
        // onPaymentDataCallBack.
        adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
        lvCards.setAdapter(adapter);
    }

    @Override
    public void onFailureRedirection(String message) {
        if (isAdded()){
            mUtility.hideProgressDialog();
            Log.e("Loader Started","MultiCardFragment --> onFailure");
            mUtility.errorPopup(mContext, message);
        }
    }

    /**
     * Called with payment_method "1" from onPaymentDataCallBack. If there is no connection it
     * shows the popup and returns without sending anything.
     */
    private void saveOrderDetails(String payment_profile_id, String cvv, String payment_method) {
        if (isNetworkAvailable()) {
            Log.e("Loader Started","MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Reads the customer id from shared preferences again instead of using mCustomerId.
            String customer_id = mUtility.getSharedValue("customer_id", "");
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "10";
            request.order_source_id = 2;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.payment_method = payment_method;
            request.customer_id = customer_id;
            request.location_id = mLocationId;

            // Computed once so both optional time fields share the same null chain. Each field is
            // set only when its value is non-empty after checkNullString.
            boolean hasLocationSettings = AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null && AppInstance.getLocationSettings.responseData.response != null && AppInstance.getLocationSettings.responseData.response.locationSettings != null;
            if (hasLocationSettings && !mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty())
                request.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);

            if (hasLocationSettings && !mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty())
                request.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;

            // Only order type "2" keeps the passed expected time. Any other type overwrites the
            // mExpectedTime field itself with the zero timestamp, so a later New card tap forwards
            // that value instead.
            if (mOrderType.equalsIgnoreCase("2")){
                request.expected_completion = mExpectedTime;
            } else {
                mExpectedTime = "0000-00-00 00:00:00";
                request.expected_completion = mExpectedTime;
            }

            // Every method other than "2" needs a gateway id from the location's payment settings.
            // If it is missing, the dialog is hidden, a popup is shown and no order is sent.
            // Because onPaymentDataCallBack passes "1", this check always runs on that path.
            if (!payment_method.equalsIgnoreCase("2")){
                if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData!=null && AppInstance.getLocationSettings.responseData.response!=null && AppInstance.getLocationSettings.responseData.response.paymentSettings!=null && AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id!=null)
                    request.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
                else {
                    mUtility.hideProgressDialog();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.NoPaymentGatewayIdMsg));
                    return;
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
            // The tip comes from the shared AppInstance value, not from the fragment arguments.
            request.tip_amount = AppInstance.tipAmount;
            request.min_order_amount = sMinOrderAmount;
            request.early_closing_status = sEarlyClosingStatus;
            request.early_closing_message = sEarlyClosingMsg;
            request.time_zone = sTimeZone;
            request.order_delivery_type = sOrderDeliveryType;
            request.res_order_type = sResOrderType;
            request.payment_through = 2;
            // The profile id and cvv are the values the adapter passed into onPaymentDataCallBack.
            request.payment_profile_id = payment_profile_id;
            request.cvv = cvv;

            // A successful save comes back as task 124, which clears the back stack and opens
            // order history.
            mDatamanager.saveOrder(request);
        }
    }

    /**
     * Returns true on any connection, even a slow one, in which case it only shows a short toast.
     * Returns false only when there is no connection at all.
     */
    private boolean isNetworkAvailable() {
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
            }

            return true;
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
            return false;
        }
    }

    @Override
    public void onCallBackResult(int functionType) {
        // functionType is not used. Each call rebuilds the list from whatever AppInstance holds at
        // that moment, applying the same empty and null checks as task 143.
        if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null && AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);
            adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
            lvCards.setAdapter(adapter);
            // The adapter was set on the line before, so this call just redraws the freshly set
            // list.
            adapter.notifyDataSetChanged();
        } else {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPaymentDataCallBack(String paymentProfileId, String cvv) {
        // Every card chosen from the saved list is sent as payment method "1", so saveOrderDetails
        // requires a gateway id on this path.
        saveOrderDetails(paymentProfileId, cvv, "1");
    }
}
