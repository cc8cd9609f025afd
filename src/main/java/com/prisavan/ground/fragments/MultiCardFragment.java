/*
 * Shows the customer's saved payment cards for an order being checked out, and lets them either
 * pay with a listed card or open a new-card payment screen. Order details arrive as fragment
 * arguments in onCreate. onCreateView inflates the layout, wires the views and, when online, asks
 * DataManager for the payment profiles. The result comes back through onSuccessRedirection, which
 * reads the shared AppInstance data to fill the list. A card choice reaches onPaymentDataCallBack,
 * which sends a save-order request. Its success clears the back stack and opens order history,
 * deferring both steps to onResume when the fragment manager's state is already saved.
 */
package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.AuthorizedDotNetPaymentActivity;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.SavedCardsListingAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.CommonCallBackInteface;
import com.prisavan.ground.interfaces.PaymentCallBackInterface;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener,  CommonCallBackInteface, PaymentCallBackInterface{

    private View mView;
    private Utility mUtility;
    private Context mContext;
    private DataManager mDatamanager;
    private Button bNewCard;
    private TextView tvBack,tvErrorMsg,tvTotalAmount;
    private ListView lvCards;
    private SavedCardsListingAdapter adapter;
    /**
     * Order details copied once from the arguments in onCreate. They are later forwarded
     * unchanged, under the same keys, to the new-card activity, or copied into the save-order
     * request.
     */
    private String mCustomerId,mTotalAmount,mLocationId,mOrderType,mExpectedTime,mCoupon_code;
    private String mDelivery_type,mDelivery_address,mDelivery_city,mDelivery_state,mDelivery_country;
    private String mDelivery_zipcode,mDelivery_lat,mDelivery_long,mSub_total,mTax_percentage,mSales_tax,mAdd_notes;
    private String sdeliveryFee,sDiscount,sEarlyClosingStatus,sEarlyClosingMsg,sTimeZone,sMinOrderAmount,sOrderDeliveryType,sResOrderType;
    private DecimalFormat df;
    private Locale locale;
    /**
     * Set when the post-order back-stack clear threw because state was already saved. onResume
     * consumes it to finish the navigation to order history.
     */
    private boolean mPendingOrderHistory;

    public MultiCardFragment() {

    }

    /**
     * Host activity, captured in onAttach and used in initData to hide the bottom navigation; the
     * cast requires the fragment to be attached to a DashboardActivity.
     */
    private DashboardActivity mDashboardActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mDashboardActivity = (DashboardActivity)activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read with an "" default, so the fields are non-null whenever arguments
        // exist; without arguments every field stays null.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout must be inflated before initData, because initData looks up every view
        // through mView.
        mView = inflater.inflate(R.layout.mutli_card, container, false);
        initData();
        bindControls();
        // When offline, isNetworkAvailable shows its own error popup and the card list keeps its
        // layout default, since no request is made.
        if(isNetworkAvailable())
        {
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mPendingOrderHistory)
        {
            // The flag is cleared before navigating, so a later resume does not clear the stack
            // and open order history a second time.
            mPendingOrderHistory = false;
            // Pops every back-stack entry, then shows order history, doing exactly what the
            // order-saved branch of onSuccessRedirection could not finish.
            getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
        }
    }

    private void getCustomerPaymentProfiles()

    {

        Log.e("Loader Started","MultiCardFragment --> getCustomerPaymentProfiles()");

        // The dialog shown here is hidden in onSuccessRedirection or onFailureRedirection,
        // whichever DataManager calls back.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

        CartRequest request = new CartRequest();


        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.customer_id = mCustomerId;
        request.location_id = mLocationId;

        // The reply is not returned here; DataManager reports to this fragment, registered as its
        // RetrofitServiceRedirection in initData, and the data itself is read from
        // AppInstance.getCustomerPaymentProfile.
        mDatamanager.getCustomerPaymentProfile(request);

    }

    private void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this makes the fragment the receiver of onSuccessRedirection and
        // onFailureRedirection for every request the DataManager sends.
        mDatamanager = new DataManager(mContext, this);
        this.locale = new Locale("en");
        // Sets the process-wide default locale to English, so the "0.00" pattern below formats
        // with a dot decimal separator.
        Locale.setDefault(locale);
        df = new DecimalFormat("0.00");
        tvBack = (TextView) mView.findViewById(R.id.tv_back);
        mCustomerId = mUtility.getSharedValue("customer_id","");
        tvTotalAmount = (TextView)mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg = (TextView)mView.findViewById(R.id.tvNoCardStoredMsg);
        lvCards = (ListView)mView.findViewById(R.id.lvCards);
        bNewCard = (Button) mView.findViewById(R.id.bNewCard);


        mDashboardActivity.hideShowBottomNavigationView(false);

        // Example: a total_amount argument of "12.5" parses to 12.5 and is shown as the total
        // label followed by " $12.50"; a non-numeric value would make parseDouble throw
        // NumberFormatException.
        if(mTotalAmount != null && !mTotalAmount.isEmpty() )
        {
            double total_amount = Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value) +" $"+df.format(total_amount));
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
            // Hands every order argument to the new-card payment activity under the same keys it
            // was read with, so that screen receives the same order state this fragment got.
            case R.id.bNewCard:
                Intent intent = new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
                intent.putExtra("location_id",mLocationId);
                intent.putExtra("order_type",mOrderType);
                intent.putExtra("expected_completion",mExpectedTime);
                intent.putExtra("total_amount",mTotalAmount);

                intent.putExtra("delivery_type",mDelivery_type);
                intent.putExtra("delivery_address",mDelivery_address);
                intent.putExtra("delivery_city",mDelivery_city);
                intent.putExtra("delivery_state",mDelivery_state);
                intent.putExtra("delivery_country",mDelivery_country);
                intent.putExtra("delivery_zipcode",mDelivery_zipcode);
                intent.putExtra("delivery_lat",mDelivery_lat);

                intent.putExtra("delivery_long", mDelivery_long);
                intent.putExtra("sub_total", mSub_total);
                intent.putExtra("tax_percentage", mTax_percentage);
                intent.putExtra("sales_tax", mSales_tax);
                intent.putExtra("delivery_fee", sdeliveryFee);
                intent.putExtra("discount", sDiscount);
                intent.putExtra("coupon_code", mCoupon_code);
                intent.putExtra("add_notes", mAdd_notes);


                intent.putExtra("min_order_amount",sMinOrderAmount);
                intent.putExtra("EARLY_CLOSING_STATUS",sEarlyClosingStatus);
                intent.putExtra("EARLY_CLOSING_MESSAGE",sEarlyClosingMsg);
                intent.putExtra("time_zone",sTimeZone);

                intent.putExtra("order_delivery_type",sOrderDeliveryType);
                intent.putExtra("res_order_type",sResOrderType);
                startActivity(intent);
                break;

            case R.id.tv_back:

                // Goes back one entry when the back stack has one; otherwise nothing lies beneath,
                // so the main dashboard is committed in its place.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    ((DashboardActivity) getActivity()).commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }

                break;

        }

    }

    @Override
    public void onSuccessRedirection(int taskId) {
        // Callbacks can arrive after the fragment is detached; the isAdded check stops it from
        // touching views, resources or the fragment manager at that point.
        if (isAdded()) {
            // The progress dialog is hidden for any task id, including ones neither case handles.
            mUtility.hideProgressDialog();
            Log.e("Loader Hidden", "MultiCardFragment --> onSuccess");

            switch (taskId) {
                // customer payment profiles loaded
                case 143: {

                    // The same null-and-empty check as onCallBackResult; a missing or empty
                    // profile list shows the no-card message instead of the list.
                    if(AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null &&
                            AppInstance.getCustomerPaymentProfile.responseData.response != null
                            && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty())
                    {
                            populateCardLists();
                    }
                    else
                    {
                        lvCards.setVisibility(View.GONE);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                // order saved
                case 124:
                {
                    // Sets a static flag in Constants once the order is saved, so other code that
                    // reads it can see the result.
                    Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;

                    // With an empty back stack there is nothing to pop, and order history is
                    // committed directly.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {

                        try {
                            // Clears the whole back stack so back cannot return to the checkout
                            // screens. If the activity state is already saved, the pop throws
                            // IllegalStateException, and both steps wait until onResume.
                            getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        }
                        catch (IllegalStateException e)
                        {
                            // The break leaves the switch before commitStack, so the fragment
                            // transaction is not attempted while state is saved; onResume does
                            // both steps instead.
                            mPendingOrderHistory = true;
                            break;
                        }
                    }
                    ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());

                    break;
                }
            }
        }
    }

    private void populateCardLists()
    {
        tvErrorMsg.setVisibility(View.GONE);
        lvCards.setVisibility(View.VISIBLE);
        // The fragment is passed for the adapter's two trailing parameters; it implements
        // CommonCallBackInteface and PaymentCallBackInterface, whose onCallBackResult and
        // onPaymentDataCallBack are defined below.
        adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId,mLocationId,mTotalAmount,this,this);
        lvCards.setAdapter(adapter);
    }

    @Override
    public void onFailureRedirection(String message) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Started", "MultiCardFragment --> onFailure");
            // Shows the server or network message from DataManager as-is, after hiding the dialog
            // opened by the request.
            mUtility.errorPopup(mContext, message);
        }
    }

    private void saveOrderDetails(String payment_profile_id,String cvv,String payment_method)
    {
        // When offline the method does nothing more; isNetworkAvailable has already shown the
        // error popup.
        if (isNetworkAvailable()) {
            Log.e("Loader Started","MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

            // The customer id is read again from shared values rather than taken from mCustomerId,
            // which was read in initData.
            String customer_id = mUtility.getSharedValue("customer_id", "");
            CartRequest request = new CartRequest();


            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "14";
            request.order_source_id = 2;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.payment_method = payment_method;
            request.customer_id = customer_id;
            request.location_id = mLocationId;

            // Location settings are optional here; each time field is copied only when its
            // checkNullString result is non-empty, otherwise the request leaves it unset.
            if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null && AppInstance.getLocationSettings.responseData.response != null
                    && AppInstance.getLocationSettings.responseData.response.locationSettings != null) {
                if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty()) {
                    request.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
                }

                if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty()) {
                    request.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
                }
            }


            // Only order type "2" sends the expected time taken from the arguments. Any other type
            // overwrites mExpectedTime with a fixed all-zero timestamp, which then also stays in
            // the field.
            if (mOrderType.equalsIgnoreCase("2")) {

                request.expected_completion = mExpectedTime;


            } else {
                mExpectedTime = "0000-00-00 00:00:00";
                request.expected_completion = mExpectedTime;
            }

            // For any payment method other than "2", a gateway id from the location settings is
            // required. Without one the dialog opened above is hidden, an error popup is shown,
            // and no request is sent.
            if(!payment_method.equalsIgnoreCase("2"))
            {
                if (AppInstance.getLocationSettings == null || AppInstance.getLocationSettings.responseData == null || AppInstance.getLocationSettings.responseData.response == null
                        || AppInstance.getLocationSettings.responseData.response.paymentSettings == null || AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id == null) {
                    mUtility.hideProgressDialog();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.NoPaymentGatewayIdMsg));
                    return;
                }
                request.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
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

            // The tip comes from shared AppInstance state rather than from the fragment arguments.
            request.tip_amount = AppInstance.tipAmount;

            request.min_order_amount = sMinOrderAmount;
            request.early_closing_status = sEarlyClosingStatus;
            request.early_closing_message = sEarlyClosingMsg;
            request.time_zone = sTimeZone;

            request.order_delivery_type = sOrderDeliveryType;
            request.res_order_type = sResOrderType;

            request.payment_through = 2;
            request.payment_profile_id = payment_profile_id;
            request.cvv = cvv;

            // The outcome returns through onSuccessRedirection, in the order-saved branch, or
            // through onFailureRedirection.
            mDatamanager.saveOrder(request);
        }
    }

    /**
     * Returns true whenever a connection exists, even a slow one, which only triggers a short
     * toast. Returns false, after an error popup, when there is no connection.
     */
    private boolean isNetworkAvailable()
    {
        boolean isValid = false;

        if (NetworkUtils.isConnected(mContext))
        {
            if (!NetworkUtils.isConnectedFast(mContext))
            {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
            }
            isValid = true;
        }
        else
        {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return isValid;

    }

    @Override
    public void onCallBackResult(int functionType) {
        if(AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null &&
                AppInstance.getCustomerPaymentProfile.responseData.response != null
                && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty())
        {
            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);
            // A fresh adapter is built over the shared list each time, so it reflects the list's
            // current contents.
            adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId,mLocationId,mTotalAmount,this,this);
            lvCards.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
        else
        {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPaymentDataCallBack(String payment_profile_id, String cvv) {

        // Every card payment from the list is saved with payment method "1", so the gateway-id
        // check in saveOrderDetails always applies on this path.
        saveOrderDetails(payment_profile_id,cvv,"1");

    }
}
