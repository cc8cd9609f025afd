/*
 * Lists a customer's saved payment cards for an order and places the order with the card the user
 * picks. Order details arrive as fragment arguments in onCreate. onCreateView then runs initData,
 * bindControls and, when online, the payment-profile request, in that order. DataManager is built
 * with this fragment as its callback, and onSuccessRedirection routes by task id: 143 fills the
 * card list from the shared AppInstance.getCustomerPaymentProfile, and 124 clears the back stack
 * and opens order history. The list adapter reports a chosen card through onPaymentDataCallBack,
 * which calls saveOrderDetails; the new-card button instead forwards the same order details to
 * AuthorizedDotNetPaymentActivity.
 */
package com.dalmedex.fragments;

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

import com.dalmedex.R;
import com.dalmedex.activities.AuthorizedDotNetPaymentActivity;
import com.dalmedex.activities.DashboardActivity;
import com.dalmedex.adapters.SavedCardsListingAdapter;
import com.dalmedex.dataobject.AppInstance;
import com.dalmedex.interfaces.CommonCallBackInteface;
import com.dalmedex.interfaces.PaymentCallBackInterface;
import com.dalmedex.interfaces.RetrofitServiceRedirection;
import com.dalmedex.managers.DataManager;
import com.dalmedex.models.CartRequest;
import com.dalmedex.utils.Constants;
import com.dalmedex.utils.NetworkUtils;
import com.dalmedex.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener, CommonCallBackInteface, PaymentCallBackInterface {

  /**
   * Inflated root view; initData finds every child view through it, so it must be set before
   * initData runs.
   */
  private View mView;
  private Context mContext;
  /**
   * Host activity cast in onAttach, used to hide the bottom navigation.
   */
  private DashboardActivity mDashboardActivity;
  private DataManager mDatamanager;
  private Utility mUtility;
  /**
   * Two-decimal formatter for the total shown on screen.
   */
  private DecimalFormat df;
  private Locale locale;
  private SavedCardsListingAdapter adapter;

  /**
   * Order details copied from the arguments in onCreate. They are forwarded unchanged both to the
   * new-card activity and to the saveOrder request, and they stay null when the fragment has no
   * arguments.
   */
  private String mLocationId;
  private String mOrderType;
  private String mExpectedTime;
  private String mTotalAmount;
  private String mDelivery_type;
  private String mDelivery_address;
  private String mDelivery_city;
  private String mDelivery_state;
  private String mDelivery_country;
  private String mDelivery_zipcode;
  private String mDelivery_lat;
  private String mDelivery_long;
  private String mSub_total;
  private String mTax_percentage;
  private String mSales_tax;
  private String sdeliveryFee;
  private String sDiscount;
  private String mCoupon_code;
  private String mAdd_notes;
  private String sMinOrderAmount;
  private String sEarlyClosingStatus;
  private String sEarlyClosingMsg;
  private String sTimeZone;
  private String sOrderDeliveryType;
  private String sResOrderType;
  /**
   * Read from shared values in initData; sent with the profile request and handed to the list
   * adapter.
   */
  private String mCustomerId;
  private ListView lvCards;
  private TextView tvErrorMsg;
  private Button bNewCard;
  private TextView tvTotalAmount;
  private TextView tvBack;

  public MultiCardFragment() {
    // Required empty public constructor
  }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host is not a DashboardActivity.
    mDashboardActivity = (DashboardActivity) activity;

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each key falls back to an empty string, so a missing key yields "" rather than null.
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
    // initData has to run first, because it sets mContext, mUtility, mDatamanager and the view
    // fields that bindControls and the network check use.
    initData();
    bindControls();
    if (isNetworkAvailable()) {
      getCustomerPaymentProfiles();
    }
    return mView;
  }

  /**
   * Asks the server for the stored cards. The spinner shown here is hidden in onSuccessRedirection
   * or onFailureRedirection, and the reply arrives there as task 143.
   */
  private void getCustomerPaymentProfiles() {
    Log.e("Loader Started", "MultiCardFragment --> getCustomerPaymentProfiles()");
    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
    CartRequest request = new CartRequest();
    request.authtoken = "YOUR_AUTH_TOKEN";
    request.restaurant_id = "15";
    // unique_id and customer_id come from shared values; location_id comes from the arguments.
    request.unique_id = mUtility.getSharedValue("unique_id", "");
    request.customer_id = mCustomerId;
    request.location_id = mLocationId;
    mDatamanager.getCustomerPaymentProfile(request);
  }

  private void initData() {
    mContext = getActivity();
    mUtility = new Utility(mContext);
    mDatamanager = new DataManager(mContext, this);
    //formating to decimal
    locale = new Locale("en");
    // This changes the default locale for the whole process, not just this screen.
    Locale.setDefault(locale);
    // A pattern of "0.00" always prints two decimals, so "12.5" is shown as "$12.50".
    df = new DecimalFormat("0.00");
    tvBack = (TextView) mView.findViewById(R.id.tv_back);
    mCustomerId = mUtility.getSharedValue("customer_id", "");
    tvTotalAmount = (TextView) mView.findViewById(R.id.tvTotalAmount);
    tvErrorMsg = (TextView) mView.findViewById(R.id.tvNoCardStoredMsg);
    lvCards = (ListView) mView.findViewById(R.id.lvCards);
    bNewCard = (Button) mView.findViewById(R.id.bNewCard);
    // Hides the dashboard's bottom navigation while this screen is visible.
    mDashboardActivity.hideShowBottomNavigationView(false);
    // The total is shown only when one was passed. A non-numeric value makes parseDouble throw
    // NumberFormatException.
    if (mTotalAmount != null && !mTotalAmount.isEmpty()) {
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
        // The new-card flow gets the same extras, under the same keys, that this fragment received
        // as arguments.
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
        intent.putExtra("time_zone", sTimeZone);
        intent.putExtra("order_delivery_type", sOrderDeliveryType);
        intent.putExtra("res_order_type", sResOrderType);
        startActivity(intent);
        break;
      case R.id.tv_back:
        // Goes back by popping the back stack when it has an entry; otherwise it shows
        // MainDashboard in its place.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
          getFragmentManager().popBackStack();
        } else {
          ((DashboardActivity) getActivity()).commitStack(MainDashboard
            .newInstance(), MainDashboard.class.getSimpleName());
        }
    }
  }

  @Override
  public void onSuccessRedirection(int taskId) {
    // Replies can arrive after the fragment is detached; isAdded keeps them from touching the
    // views or the activity then.
    if (isAdded()) {
      mUtility.hideProgressDialog();
      Log.e("Loader Hidden", "MultiCardFragment --> onSuccess");
      switch (taskId) {
        case 124:
          // Sets a shared flag marking the order as processed before moving to order history.
          Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
          if (getFragmentManager().getBackStackEntryCount() > 0) {
            //Clean back stack
            try {
              // Popping with a null name and the INCLUSIVE flag removes every entry. An
              // IllegalStateException is ignored so the move to order history still happens.
              getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
            }
          }
          ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
          break;
        case 143:
          // Shows the list only when the shared profile response holds at least one card;
          // otherwise it shows the no-card message.
          if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null && AppInstance.getCustomerPaymentProfile.responseData.response != null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
            //adding data to list view starts here ***************************************
            populateCardLists();
            //adding data to list view ends here ***************************************
          } else {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
          }
          break;
      }
    }
  }

  private void populateCardLists() {
    tvErrorMsg.setVisibility(View.GONE);
    lvCards.setVisibility(View.VISIBLE);
    // The adapter gets this fragment for both of its callback parameters, so card actions return
    // to onCallBackResult or onPaymentDataCallBack.
    adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, this, this);
    lvCards.setAdapter(adapter);
  }

  @Override
  public void onFailureRedirection(String message) {
    // Hides the spinner from whichever request failed and shows the server message, unless the
    // fragment is already detached.
    if (isAdded()) {
      mUtility.hideProgressDialog();
      Log.e("Loader Started", "MultiCardFragment --> onFailure");
      mUtility.errorPopup(mContext, message);
    }

  }

  /**
   * Returns true whenever a connection exists. A slow link only shows a toast and does not block
   * the request; no connection shows an error popup and returns false.
   */
  private boolean isNetworkAvailable() {
    boolean flag = false;
    if (NetworkUtils.isConnected(mContext)) {
      if (!NetworkUtils.isConnectedFast(mContext)) {
        mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
      }
      flag = true;
    } else {
      mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
    }
    return flag;
  }

  @Override
  public void onCallBackResult(int functionType) {
    // Ignores functionType and rebuilds the list from the current shared profile data, falling
    // back to the no-card message when it is empty.
    if (AppInstance.getCustomerPaymentProfile != null && AppInstance.getCustomerPaymentProfile.responseData != null
      && AppInstance.getCustomerPaymentProfile.responseData.response != null
      && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty()) {
      tvErrorMsg.setVisibility(View.GONE);
      lvCards.setVisibility(View.VISIBLE);
      adapter = new SavedCardsListingAdapter(mContext, AppInstance.getCustomerPaymentProfile.responseData.response, mCustomerId, mLocationId, mTotalAmount, MultiCardFragment.this, MultiCardFragment.this);
      lvCards.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    } else {
      lvCards.setVisibility(View.GONE);
      tvErrorMsg.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void onPaymentDataCallBack(String paymentProfileId, String cvv) {
    // Payment method "1" is used for saved cards, so saveOrderDetails requires a gateway id.
    saveOrderDetails(paymentProfileId, cvv, "1");
  }

  /**
   * Call service to save order in server.
   */
  private void saveOrderDetails(String payment_profile_id, String cvv, String payment_method) {
    // Nothing is sent when offline; isNetworkAvailable has already told the user why.
    if (isNetworkAvailable()) {
      Log.e("Loader Started", "MultiCardFragment --> saveOrderDetails()");
      mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
      String customer_id = mUtility.getSharedValue("customer_id", "");
      CartRequest request = new CartRequest();
      request.authtoken = "YOUR_AUTH_TOKEN";
      request.restaurant_id = "15";
      request.order_source_id = 2;
      request.unique_id = mUtility.getSharedValue("unique_id", "");
      request.payment_method = payment_method;
      request.customer_id = customer_id;
      request.location_id = mLocationId;
      // Prepare, delivery and pickup times are copied from the location settings only when those
      // settings exist and the value is not empty.
      if (AppInstance.getLocationSettings != null && AppInstance.getLocationSettings.responseData != null && AppInstance.getLocationSettings.responseData.response != null && AppInstance.getLocationSettings.responseData.response.locationSettings != null) {
        if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time).isEmpty())
          request.order_prepare_and_delivery_time = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
        if (!mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time).isEmpty())
          request.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
      }
      // Only order type "2" keeps the passed expected time. Any other type sets the field itself
      // to the zero timestamp, so later calls also see it.
      if (mOrderType.equalsIgnoreCase("2")) {
        request.expected_completion = mExpectedTime;
      } else {
        mExpectedTime = "0000-00-00 00:00:00";
        request.expected_completion = mExpectedTime;
      }
      // Payment method "2" skips the gateway check. For any other method the gateway id is
      // required, and a missing one hides the spinner already shown and returns without sending.
      if (!payment_method.equalsIgnoreCase("2")) {
        if (AppInstance.getLocationSettings == null || AppInstance.getLocationSettings.responseData == null || AppInstance.getLocationSettings.responseData.response == null || AppInstance.getLocationSettings.responseData.response.paymentSettings == null || AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id == null) {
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
      // The tip comes from shared AppInstance state, not from the arguments.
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
      // Completion is reported as task 124 in onSuccessRedirection, which then opens order
      // history.
      mDatamanager.saveOrder(request);
    }
  }
}
