/*
 * Shows the customer's saved payment cards for checkout and places the order with a chosen card.
 * The order details arrive as fragment arguments in onCreate and are copied into string fields.
 * onCreateView builds the view and then asks DataManager for the saved payment profiles. The
 * results come back through onSuccessRedirection or onFailureRedirection, and the data is read
 * from the shared static AppInstance rather than from the callback's arguments. The list adapter
 * is given this fragment as both of its callback interfaces. onPaymentDataCallBack sends the
 * save-order request, and when that succeeds the fragment clears the back stack and opens order
 * history.
 */
package com.valvotia.restaurant.fragments;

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

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.AuthorizedDotNetPaymentActivity;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.SavedCardsListingAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.interfaces.CommonCallBackInteface;
import com.valvotia.restaurant.interfaces.PaymentCallBackInterface;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.Constants;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * It implements four callback interfaces so that DataManager and SavedCardsListingAdapter can
 * report back into this one fragment.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection,View.OnClickListener,CommonCallBackInteface,PaymentCallBackInterface {
    private View mView;
    private Context mContext;
    private DashboardActivity mDashboardActivity;
    private Utility mUtility;
    private TextView tvTotalAmount,tvErrorMsg,tvBack;
    private ListView lvCards;
    private SavedCardsListingAdapter adapter;
    private Button bNewCard;
    /**
     * These fields mirror the argument keys one to one. They default to "" when arguments exist
     * but stay null when getArguments() returns null. saveOrderDetails calls
     * mOrderType.equalsIgnoreCase, so the fragment must be created with arguments.
     */
    private String mLocationId,mOrderType,mExpectedTime,mCustomerId,mDelivery_type,mDelivery_address,
            mDelivery_city,mDelivery_state,mDelivery_country,mDelivery_zipcode,mDelivery_lat,mDelivery_long
            , mSub_total,mTotalAmount,mTax_percentage,mSales_tax,mCoupon_code,mAdd_notes,sDiscount,sdeliveryFee,
            sMinOrderAmount,sEarlyClosingStatus,sEarlyClosingMsg,sTimeZone,sOrderDeliveryType,sResOrderType;
    private DecimalFormat df;
    private Locale locale;
    private DataManager mDatamanager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a DashboardActivity. initData and
        // onClick both depend on this reference.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read with an "" default, so a missing key gives an empty string, not null.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here. initData needs mView for findViewById and creates mUtility and
        // mDatamanager. bindControls needs the views that initData found, and the fetch needs all
        // of these.
        mView = inflater.inflate(R.layout.mutli_card, container, false);
        initData();
        bindControls();
        // When offline, isNetworkAvailable shows its own error popup, so nothing more is shown
        // here and the list keeps its layout defaults.
        if (isNetworkAvailable()){
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    /*
     * @desc For Getting all saved customer payment profile..
     * */
    private void getCustomerPaymentProfiles() {
        Log.e("Loader Started","MultiCardFragment --> getCustomerPaymentProfiles()");
        // This dialog is hidden only in onSuccessRedirection or onFailureRedirection, and only
        // while the fragment is still added.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "21";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        // mCustomerId is read from shared preferences in initData, so initData must run before
        // this request is built.
        request.customer_id = mCustomerId;
        request.location_id = mLocationId;
        mDatamanager.getCustomerPaymentProfile(request);
    }

    private void initData(){
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // DataManager receives this fragment as its RetrofitServiceRedirection, which is how
        // results reach onSuccessRedirection and onFailureRedirection.
        mDatamanager = new DataManager(mContext, this);;

        //For Money Format
        locale = new Locale("en");
        // setDefault changes the process-wide default locale, not just this screen. It fixes the
        // decimal symbols used by formatters that rely on the default, such as "0.00" formatting
        // 12.5 as "12.50".
        Locale.setDefault(locale);
        df = new DecimalFormat("0.00");
        tvBack=mView.findViewById(R.id.tv_back);
        mCustomerId = mUtility.getSharedValue("customer_id", "");
        tvTotalAmount=mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg=mView.findViewById(R.id.tvNoCardStoredMsg);
        lvCards=mView.findViewById(R.id.lvCards);
        bNewCard=mView.findViewById(R.id.bNewCard);
        // Hides the dashboard's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
        //Populating total amount
        if (mTotalAmount!=null&&!mTotalAmount.isEmpty()){
            double totalAmnt= Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value)
                    +" "+"$"+ df.format(totalAmnt));
        }
    }

    private void bindControls(){
        mUtility.hideVirtualKeyboard();
        bNewCard.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the two views registered in bindControls deliver clicks here.
        switch (v.getId()){
            case R.id.bNewCard:
                // Every argument is forwarded under the key it was received with, so the new-card
                // activity can place the same order. A field changed since then is sent in its
                // changed form, for example mExpectedTime after saveOrderDetails reset it.
                Intent intent=new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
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
                intent.putExtra("time_zone", sTimeZone);
                intent.putExtra("order_delivery_type", sOrderDeliveryType);
                intent.putExtra("res_order_type", sResOrderType);
                startActivity(intent);
                break;
            case R.id.tv_back:
                // If the back stack has an entry, it is popped. Otherwise MainDashboard is
                // committed, so pressing back never leaves an empty container.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                }else{
                    ((DashboardActivity) getActivity())
                            .commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());

                }
                break;
        }
    }


    @Override
    public void onSuccessRedirection(int taskId) {
        // The callback can arrive after the fragment is detached. In that case the resources,
        // views and getFragmentManager() used below are not usable, so the whole result is
        // ignored.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Hidden","MultiCardFragment --> onSuccess");
            switch (taskId) {
                // The card list is shown only when the shared profile response is a non-empty
                // list. A null at any level, or an empty list, shows the no-card message instead.
                case 143:
                    if (AppInstance.getCustomerPaymentProfile!=null&&AppInstance.getCustomerPaymentProfile.responseData!=null&&
                            AppInstance.getCustomerPaymentProfile.responseData.response!=null&&
                            !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()){
                        populateCardLists();
                    }else{
                        lvCards.setVisibility(View.GONE);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                    }
                    break;
                case 124:
                    /** To identify order processed and payment processed and need to
                     * refresh order history */
                    Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
                    // The static flag above is shared state that tells other screens to refresh
                    // order history. The inclusive pop with a null name clears the whole back
                    // stack, so pressing back from order history does not return to checkout. An
                    // IllegalStateException from the pop is swallowed, and order history is still
                    // committed.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException ex) {

                        }
                    }
                    ((DashboardActivity) getActivity())
                            .commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                    break;
            }
        }
    }

    /**
     * The adapter is rebuilt from the shared AppInstance list and receives this fragment twice,
     * once for each callback interface it takes.
     */
    private void populateCardLists() {
        tvErrorMsg.setVisibility(View.GONE);
        lvCards.setVisibility(View.VISIBLE);
        adapter=new SavedCardsListingAdapter(mContext,AppInstance.getCustomerPaymentProfile.responseData.
                response,mCustomerId,mLocationId,mTotalAmount,this,this);
        lvCards.setAdapter(adapter);
    }

    @Override
    public void onFailureRedirection(String mErrorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The progress dialog is hidden before the popup so the server's error message is
            // visible.
            Log.e("Loader Started","MultiCardFragment --> onFailure");
            mUtility.errorPopup(mContext, mErrorMessage);
        }
    }

    /**
     * Builds the complete order request from the argument fields, the shared settings and the
     * chosen card, then sends it through DataManager. onPaymentDataCallBack always passes "1" as
     * payment_method.
     */
    private void saveOrderDetails(String payment_profile_id,String cvv,String payment_method) {
        if (isNetworkAvailable()) {
            Log.e("Loader Started","MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            String customer_id = mUtility.getSharedValue("customer_id", "");
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "21";
            request.order_source_id = 2;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.payment_method = payment_method;
            request.customer_id = customer_id;
            request.location_id = mLocationId;

            // Location settings are optional. Each time is copied only when checkNullString gives
            // a non-empty value, so otherwise the request keeps its own defaults.
            if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null
                    && AppInstance.getLocationSettings.responseData.response != null
                    && AppInstance.getLocationSettings.responseData.response.locationSettings != null) {
            if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty()) {
                request.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
            }

            if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty()) {
                request.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
            }
            }
            // Order type "2" keeps the chosen completion time. Every other type sends a fixed zero
            // timestamp and also overwrites the field, so a later new-card click forwards that
            // zero timestamp.
            if (mOrderType.equalsIgnoreCase("2")) {
                request.expected_completion = mExpectedTime;
            } else {
                mExpectedTime = "0000-00-00 00:00:00";
                request.expected_completion = mExpectedTime;
            }
            // Any method other than "2" requires gateway_id. When it is missing, the dialog is
            // hidden and the method returns before any request is sent.
            if (!payment_method.equalsIgnoreCase("2")) {
                if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null
                        && AppInstance.getLocationSettings.responseData.response != null
                        && AppInstance.getLocationSettings.responseData.response.paymentSettings != null &&
                        AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id != null) {
                    request.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
                } else {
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
            // The tip comes from shared AppInstance state, not from the fragment arguments.
            request.tip_amount = AppInstance.tipAmount;
            request.min_order_amount = sMinOrderAmount;
            request.early_closing_status = sEarlyClosingStatus;
            request.early_closing_message = sEarlyClosingMsg;
            request.time_zone = sTimeZone;
            request.order_delivery_type = sOrderDeliveryType;
            request.res_order_type = sResOrderType;
            // payment_through, payment_profile_id and cvv tie this order to the saved card that
            // was chosen, not to new card entry.
            request.payment_through=2;
            request.payment_profile_id=payment_profile_id;
            request.cvv=cvv;
            mDatamanager.saveOrder(request);
        }
    }


    /*
     * @desc Checking Internet Connection
     * */
    private boolean isNetworkAvailable() {
        // Returns true on any connection. A slow connection only shows a warning toast and still
        // lets the caller proceed.
        boolean isNetAvail = false;
        if (NetworkUtils.isConnected(mContext)) {
            isNetAvail = true;
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), 0);
            }
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return isNetAvail;
    }

    /**
     * functionType is ignored. The list is rebuilt from the current AppInstance profiles, and if
     * that list is now null or empty the no-card message is shown instead.
     */
    @Override
    public void onCallBackResult(int functionType) {
        if (AppInstance.getCustomerPaymentProfile!=null&&AppInstance.getCustomerPaymentProfile.responseData!=null&&
                AppInstance.getCustomerPaymentProfile.responseData.response!=null&&
                !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()){
            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);
            adapter=new SavedCardsListingAdapter(mContext,AppInstance.getCustomerPaymentProfile.responseData.
                    response,mCustomerId,mLocationId,mTotalAmount,this,this);
            lvCards.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else{
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPaymentDataCallBack(String paymentProfileId,String cvv) {
        // Saved-card payments always use payment method "1", which is why saveOrderDetails needs a
        // gateway_id for them.
        saveOrderDetails(paymentProfileId,cvv,"1");
    }
}
