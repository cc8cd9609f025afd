/*
 * Collects a card number, expiry month and year and CVV for an order whose details arrive as
 * string extras, checks the card fields locally, then sends one CartRequest through
 * DataManager.saveOrder. onCreate must run readExtras before initData, because initData formats
 * the total read from the extras, and bindControls must run after initData, which finds the views
 * it wires. The Pay button runs validatingRequired and, only if that passes, saveOrderDetails,
 * which reads the location's settings from AppInstance. The answer comes back to this activity
 * through the RetrofitServiceRedirection callbacks, which close the progress dialog the request
 * opened.
 */
package com.prisavan.ground.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Purpose - Card entry (number, expiry month and year, CVV) for an order MultiCardFragment hands on
 * in its 25 extras. Pays the order through DataManager.saveOrder; a paid order returns to
 * DashboardActivity with the "order_confirm_activity" extra, which opens the order history.
 */
public class AuthorizedDotNetPaymentActivity extends Activity implements RetrofitServiceRedirection, View.OnClickListener {
    private Context mContext;
    private Utility mUtility;
    private DataManager mDataManager;

    private TextView mtv_back, mtv_total_amount;
    private EditText met_card_number, met_expiry_month, met_expiry_year, met_cvv;
    private Button mbtn_pay, mbtn_cancel;
    /**
     * Message of the first failed check in validatingRequired; it is reset at the start of every
     * check, so an empty value means the form passed.
     */
    private String errMsg = "";

    /**
     * Order values copied from the extras; readExtras never leaves one null, so calls such as
     * isEmpty and equalsIgnoreCase on them need no null check.
     */
    private String mLocationId, mOrderType, mExpectedTime, mTotalAmount;
    private String mDelivery_type, mDelivery_address, mDelivery_city, mDelivery_state, mDelivery_country;
    private String mDelivery_zipcode, mDelivery_lat, mDelivery_long, mSub_total, mTax_percentage, mSales_tax;
    private String sDeliveryFee, sDiscount, mCoupon_code, mAdd_notes;
    private String sMinOrderAmount, sEarlyClosingStatus, sEarlyClosingMsg, sTimeZone, sOrderDeliveryType, sResOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized_dot_net_payment);
        // Must run before initData, which reads mTotalAmount; in the other order the total would
        // still be null there.
        readExtras(getIntent());
        initData();
        // Listeners are wired only after initData has found the views; before that the view fields
        // are still null.
        bindControls();
    }

    /**
     * The extras MultiCardFragment passes; a missing one becomes "".
     */
    private void readExtras(Intent intent) {
        mLocationId = extra(intent, "location_id");
        mOrderType = extra(intent, "order_type");
        mExpectedTime = extra(intent, "expected_completion");
        mTotalAmount = extra(intent, "total_amount");

        mDelivery_type = extra(intent, "delivery_type");
        mDelivery_address = extra(intent, "delivery_address");
        mDelivery_city = extra(intent, "delivery_city");
        mDelivery_state = extra(intent, "delivery_state");
        mDelivery_country = extra(intent, "delivery_country");
        mDelivery_zipcode = extra(intent, "delivery_zipcode");
        mDelivery_lat = extra(intent, "delivery_lat");
        mDelivery_long = extra(intent, "delivery_long");

        mSub_total = extra(intent, "sub_total");
        mTax_percentage = extra(intent, "tax_percentage");
        mSales_tax = extra(intent, "sales_tax");
        sDeliveryFee = extra(intent, "delivery_fee");
        sDiscount = extra(intent, "discount");
        mCoupon_code = extra(intent, "coupon_code");
        mAdd_notes = extra(intent, "add_notes");

        sMinOrderAmount = extra(intent, "min_order_amount");
        sEarlyClosingStatus = extra(intent, "EARLY_CLOSING_STATUS");
        sEarlyClosingMsg = extra(intent, "EARLY_CLOSING_MESSAGE");
        sTimeZone = extra(intent, "time_zone");
        sOrderDeliveryType = extra(intent, "order_delivery_type");
        sResOrderType = extra(intent, "res_order_type");
    }

    /**
     * A null intent is treated like an absent key, so every field gets a value either way.
     */
    private static String extra(Intent intent, String key) {
        String value = intent == null ? null : intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    /***********
     * Defined to initialise the variables and views. Utility gets this activity, as its dialogs
     * need an Activity context.
     */
    private void initData() {
        mContext = this;
        mUtility = new Utility(this);
        // This activity is both the context and the callback, so the answer to saveOrder arrives
        // in onSuccessRedirection or onFailureRedirection below.
        mDataManager = new DataManager(this, this);

        mtv_back = (TextView) findViewById(R.id.tv_back);
        mtv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        met_card_number = (EditText) findViewById(R.id.et_card_number);
        met_expiry_month = (EditText) findViewById(R.id.et_expiry_month);
        met_expiry_year = (EditText) findViewById(R.id.et_expiry_year);
        met_cvv = (EditText) findViewById(R.id.et_cvv);
        mbtn_pay = (Button) findViewById(R.id.btn_pay);
        mbtn_cancel = (Button) findViewById(R.id.btn_cancel);

        // An amount that is not a number is shown as it is.
        if (!mTotalAmount.isEmpty()) {
            // Starts as the raw text so that the catch below can leave it unchanged.
            String sAmount = mTotalAmount;
            try {
                // Example: "12.5" is shown as "12.50". Locale.US symbols keep the decimal
                // separator a dot even on devices whose locale uses a comma. Text such as "abc"
                // makes parseDouble throw and is shown unformatted.
                sAmount = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(mTotalAmount));
            } catch (NumberFormatException e) {
                // keep the text
            }
            mtv_total_amount.setText(getResources().getString(R.string.total_amount_value) + " $" + sAmount);
        }
    }

    /*********************
     * onClickListener of the views.
     */
    private void bindControls() {
        mtv_back.setOnClickListener(this);
        mbtn_pay.setOnClickListener(this);
        mbtn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and Cancel both close the screen without sending anything; Pay sends the order only
        // when every card field passes.
        switch (v.getId()) {
            case R.id.tv_back:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_pay:
                if (validatingRequired()) {
                    mUtility.hideVirtualKeyboard();
                    saveOrderDetails();
                } else {
                    // errMsg holds the message validatingRequired set for the first field that
                    // failed.
                    mUtility.errorPopup(mContext, errMsg);
                }
                break;
            default:
                break;
        }
    }

    /***********
     * Checks the card fields in form order; only the first failure sets errMsg.
     *
     * @return whether every field is valid
     */
    private boolean validatingRequired() {
        // Cleared first so that a message left from an earlier tap cannot make a now-valid form
        // fail.
        errMsg = "";
        String sCardNumber = cardNumber();
        String sMonth = met_expiry_month.getText().toString().trim();
        String sYear = met_expiry_year.getText().toString().trim();
        String sCvv = met_cvv.getText().toString().trim();

        // Calendar.MONTH counts from 0, hence the +1: March gives 2, so iCurrentMonth is 3.
        Calendar now = Calendar.getInstance();
        int iCurrentYear = now.get(Calendar.YEAR);
        int iCurrentMonth = now.get(Calendar.MONTH) + 1;

        // Checks 13 to 19 digits after separators are stripped; "1234 5678 9012 3456" becomes 16
        // digits and passes.
        if (!sCardNumber.matches("\\d{13,19}")) {
            errMsg = getResources().getString(R.string.cardNumberErr);
        } else if (!sMonth.matches("\\d{1,2}") || Integer.parseInt(sMonth) < 1 || Integer.parseInt(sMonth) > 12) {
            errMsg = getResources().getString(R.string.expiryMonthErr);
        } else if (!sYear.matches("\\d{4}") || Integer.parseInt(sYear) < iCurrentYear) {
            errMsg = getResources().getString(R.string.expiryYearErr);
        } else if (Integer.parseInt(sYear) == iCurrentYear && Integer.parseInt(sMonth) < iCurrentMonth) {
            errMsg = getResources().getString(R.string.cardExpiredErr);
        } else if (!sCvv.matches("\\d{3,4}")) {
            errMsg = getResources().getString(R.string.cvvErr);
        }
        return errMsg.isEmpty();
    }

    /**
     * The card number as typed, without the spaces or dashes that group its digits.
     */
    private String cardNumber() {
        // Only whitespace and dashes are removed: "1234-5678 9012" gives "123456789012".
        // Validation and the request both call this, so they see the same digits.
        return met_card_number.getText().toString().replaceAll("[\\s-]", "");
    }

    /**
     * The order request, built like MultiCardFragment.saveOrderDetails builds it, with the card in
     * place of a saved payment profile. Without a connection or a payment gateway nothing is sent.
     */
    private void saveOrderDetails() {
        // When offline, isNetworkAvailable shows its own popup, so this only returns.
        if (!isNetworkAvailable()) {
            return;
        }
        // Each link of the chain is tested before the next one is read. A null anywhere down to
        // gateway_id stops the order with a popup before any request is built.
        if (AppInstance.getLocationSettings == null || AppInstance.getLocationSettings.responseData == null
                || AppInstance.getLocationSettings.responseData.response == null
                || AppInstance.getLocationSettings.responseData.response.paymentSettings == null
                || AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id == null) {
            mUtility.errorPopup(mContext, getResources().getString(R.string.NoPaymentGatewayIdMsg));
            return;
        }

        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.order_source_id = 2;
        // Customer identifiers come from shared values; a missing key sends "".
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.payment_method = "1";
        request.customer_id = mUtility.getSharedValue("customer_id", "");
        request.location_id = mLocationId;

        // Times that are empty in the location settings are not set, so those request fields keep
        // whatever CartRequest already holds.
        if (AppInstance.getLocationSettings.responseData.response.locationSettings != null) {
            String sPrepareTime = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
            String sPickupTime = mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time);
            if (!sPrepareTime.isEmpty()) {
                request.order_prepare_and_delivery_time = sPrepareTime;
            }
            if (!sPickupTime.isEmpty()) {
                request.order_pickup_time = sPickupTime;
            }
        }

        // Only order type "2" keeps the chosen time; any other type is sent as the zero timestamp.
        if (mOrderType.equalsIgnoreCase("2")) {
            request.expected_completion = mExpectedTime;
        } else {
            request.expected_completion = "0000-00-00 00:00:00";
        }
        // Non-null here, because the check at the top of the method returned otherwise.
        request.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;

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
        request.delivery_fee = sDeliveryFee;
        request.discount = sDiscount;
        request.total_amount = mTotalAmount;
        request.coupon_code = mCoupon_code;
        request.add_notes = mAdd_notes;
        // The tip comes from the shared AppInstance rather than from the extras;
        // onSuccessRedirection clears it once the order is paid.
        request.tip_amount = AppInstance.tipAmount;

        request.min_order_amount = sMinOrderAmount;
        request.early_closing_status = sEarlyClosingStatus;
        request.early_closing_message = sEarlyClosingMsg;
        request.time_zone = sTimeZone;
        request.order_delivery_type = sOrderDeliveryType;
        request.res_order_type = sResOrderType;

        request.payment_through = 2;
        // The number is sent without separators, the same string validatingRequired checked.
        request.card_number = cardNumber();
        request.expiry_month = met_expiry_month.getText().toString().trim();
        request.expiry_year = met_expiry_year.getText().toString().trim();
        request.cvv = met_cvv.getText().toString().trim();

        // The dialog stays open until one of the two callbacks hides it.
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        mDataManager.saveOrder(request);
    }

    /**
     * Order paid (124): the order history opens in DashboardActivity, which shows the order-placed
     * popup because IS_ORDER_PROCESSED is set. The coupon and tip of this order are spent.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        // A callback that arrives after the activity has begun finishing does nothing, not even
        // hiding the dialog.
        if (isFinishing()) {
            return;
        }
        mUtility.hideProgressDialog();
        // Any other task id only hides the dialog.
        if (taskID == 124) {
            // Set before DashboardActivity starts, so the flag is already true when the dashboard
            // reads it.
            Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
            AppInstance.CouponCode = "";
            AppInstance.tipAmount = "";
            Intent intent = new Intent(this, DashboardActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing DashboardActivity in the task is brought
            // forward and the screens above it are closed instead of a new dashboard being
            // stacked; the reused instance gets the intent through onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("order_confirm_activity", getResources().getString(R.string.order_confirm_activity));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Payment refused or failed: the message shows and the card entry stays.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isFinishing()) {
            return;
        }
        mUtility.hideProgressDialog();
        // The card fields keep their text, so the customer can correct them and tap Pay again.
        mUtility.errorPopup(mContext, errorMessage);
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
