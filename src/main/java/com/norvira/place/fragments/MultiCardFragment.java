/*
 * Shows the signed-in customer's saved payment cards for an order already built on an earlier
 * screen, and places that order with a chosen card. onCreate copies the order details from the
 * arguments bundle into string fields. onCreateView wires the views and asks the server for
 * payment profiles. The server answers through onSuccessRedirection or onFailureRedirection. The
 * card list is read from the shared AppInstance.getCustomerPaymentProfile. A card chosen in the
 * list adapter comes back through onPaymentDataCallBack, which calls saveOrderDetails. Tapping the
 * new-card button instead forwards the same order details to AuthorizedDotNetPaymentActivity.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.AuthorizedDotNetPaymentActivity;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.adapters.SavedCardsListingAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.interfaces.CommonCallBackInteface;
import com.norvira.place.interfaces.PaymentCallBackInterface;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.Constants;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Implements the network redirection callbacks used by DataManager and the two callback interfaces
 * handed to the list adapter, so one object receives every asynchronous result on this screen.
 */
public class MultiCardFragment extends Fragment implements RetrofitServiceRedirection,View.OnClickListener,CommonCallBackInteface,PaymentCallBackInterface {
    /**
     * Root of the inflated layout, set in onCreateView; initData looks up every child view through
     * it, so it must be assigned first.
     */
    private View mView;
    private Context mContext;
    private Utility mUtility;
    private DataManager mDatamanager;

    private Locale locale;
    /**
     * Built after the default locale is set to English, so the "0.00" pattern always uses a dot as
     * the decimal separator.
     */
    private DecimalFormat df;


    private TextView tvBack;
    /**
     * Order details copied from the arguments bundle; they stay null when the fragment gets no
     * arguments, and each becomes "" when only its key is absent.
     */
    private String mLocationId,mOrderType,mExpectedTime,mTotalAmount,mDelivery_type,mDelivery_address,mDelivery_city,mDelivery_state,
            mDelivery_country,mDelivery_zipcode,mDelivery_lat,mDelivery_long,mSub_total,mTax_percentage,mSales_tax,
            sdeliveryFee,sDiscount,mCoupon_code,mAdd_notes,sMinOrderAmount,sEarlyClosingStatus,sEarlyClosingMsg,sTimeZone,sOrderDeliveryType,sResOrderType;

    //CardListings
    private String mCustomerId;
    /**
     * tvErrorMsg is the "no stored card" message; it and lvCards are always toggled so exactly one
     * of them is visible.
     */
    private TextView tvTotalAmount,tvErrorMsg;
    private DashboardActivity mDashboardActivity;
    private ListView lvCards;
    private Button bNewCard;
    private SavedCardsListingAdapter adapter;


    /**
     * The host must be a DashboardActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity=(DashboardActivity)activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The calls below depend on this order: initData must find the views before bindControls
        // attaches listeners to them, and both must run before the profile request.
        mView=inflater.inflate(R.layout.mutli_card,container,false);
        /**some initialization*/
        initData();
        bindControls();

        // When offline, isNetworkAvailable has already shown an error popup and no request is
        // sent, so the list and the empty message keep their layout defaults.
        if(isNetworkAvailable())
        {
            /**Get Customer payment profiles*/
            getCustomerPaymentProfiles();
        }
        return mView;
    }

    private void getCustomerPaymentProfiles()
    {
        // The progress dialog shown here is hidden in onSuccessRedirection or
        // onFailureRedirection, whichever arrives.
        Log.e("Loader Started","MultiCardFragment --> getCustomerPaymentProfiles()");
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request=new CartRequest();
        request.authtoken="YOUR_AUTH_TOKEN";
        request.restaurant_id="32";
        request.unique_id=mUtility.getSharedValue("unique_id","");
        // mCustomerId was read from shared preferences in initData, so that call must come first.
        request.customer_id=mCustomerId;
        request.location_id=mLocationId;
        mDatamanager.getCustomerPaymentProfile(request);
    }


    private void initData() {
        // mContext is the host activity; every later use of Utility, DataManager and resources
        // goes through it.
        mContext=getActivity();
        mUtility=new Utility(mContext);
        // DataManager receives this fragment, which implements RetrofitServiceRedirection, so
        // request outcomes are delivered to the redirection methods below.
        mDatamanager=new DataManager(mContext,MultiCardFragment.this);
        locale=new Locale("en");
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(locale);
        df=new DecimalFormat("0.00");
        tvBack=(TextView) mView.findViewById(R.id.tv_back);

        /**SharedPreference Value*/
        mCustomerId=mUtility.getSharedValue("customer_id","");

        /**TextViews*/
        tvTotalAmount=(TextView)mView.findViewById(R.id.tvTotalAmount);
        tvErrorMsg=(TextView)mView.findViewById(R.id.tvNoCardStoredMsg);

        /**Listviews*/
        lvCards=(ListView)mView.findViewById(R.id.lvCards);

        /**Button*/
        bNewCard=(Button)mView.findViewById(R.id.bNewCard);

        /**Hide bottom navigation*/
        mDashboardActivity.hideShowBottomNavigationView(false);

        /**Total Amount Text*/
        if(mTotalAmount!=null && !mTotalAmount.isEmpty())
        {
            // total_amount must be a decimal string, otherwise parseDouble throws. For example,
            // "12.5" is shown as "$12.50". DecimalFormat rounds half-even, so 2.125 is shown as
            // "2.12".
            double iTotalAmount=Double.parseDouble(mTotalAmount);
            tvTotalAmount.setText(getResources().getString(R.string.total_amount_value)+" $" + df.format(iTotalAmount));
        }
    }

    private void bindControls() {
        mUtility.hideVirtualKeyboard();
        bNewCard.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Every order field is forwarded under the same key it was read with in onCreate, so
            // the card-entry activity gets an identical set of arguments.
            case R.id.bNewCard:
                Intent goToAuthorizedDotNet = new Intent(mContext, AuthorizedDotNetPaymentActivity.class);
                goToAuthorizedDotNet.putExtra("location_id", mLocationId);
                goToAuthorizedDotNet.putExtra("order_type", mOrderType);
                goToAuthorizedDotNet.putExtra("expected_completion", mExpectedTime);
                goToAuthorizedDotNet.putExtra("total_amount", mTotalAmount);
                goToAuthorizedDotNet.putExtra("delivery_type", mDelivery_type);
                goToAuthorizedDotNet.putExtra("delivery_address", mDelivery_address);
                goToAuthorizedDotNet.putExtra("delivery_city", mDelivery_city);
                goToAuthorizedDotNet.putExtra("delivery_state", mDelivery_state);
                goToAuthorizedDotNet.putExtra("delivery_country", mDelivery_country);
                goToAuthorizedDotNet.putExtra("delivery_zipcode", mDelivery_zipcode);
                goToAuthorizedDotNet.putExtra("delivery_lat", mDelivery_lat);
                goToAuthorizedDotNet.putExtra("delivery_long", mDelivery_long);
                goToAuthorizedDotNet.putExtra("sub_total", mSub_total);
                goToAuthorizedDotNet.putExtra("tax_percentage", mTax_percentage);
                goToAuthorizedDotNet.putExtra("sales_tax", mSales_tax);
                goToAuthorizedDotNet.putExtra("delivery_fee", sdeliveryFee);
                goToAuthorizedDotNet.putExtra("discount", sDiscount);
                goToAuthorizedDotNet.putExtra("coupon_code", mCoupon_code);
                goToAuthorizedDotNet.putExtra("add_notes", mAdd_notes);
                goToAuthorizedDotNet.putExtra("min_order_amount", sMinOrderAmount);
                goToAuthorizedDotNet.putExtra("EARLY_CLOSING_STATUS", sEarlyClosingStatus);
                goToAuthorizedDotNet.putExtra("EARLY_CLOSING_MESSAGE", sEarlyClosingMsg);
                goToAuthorizedDotNet.putExtra("time_zone", sTimeZone);
                goToAuthorizedDotNet.putExtra("order_delivery_type", sOrderDeliveryType);
                goToAuthorizedDotNet.putExtra("res_order_type", sResOrderType);
                startActivity(goToAuthorizedDotNet);
                break;
            case R.id.tv_back:
                // Returns to the previous fragment when one is stacked; otherwise it replaces the
                // screen with the main dashboard, so back never leaves an empty container.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    ((DashboardActivity) getActivity()).commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
            break;
        }
    }

    @Override
    public void onSuccessRedirection(int functypeId) {
        // Results can arrive after the fragment is detached; without this check getActivity and
        // getResources would be used on a detached fragment.
        if(isAdded())
        {
            mUtility.hideProgressDialog();
            Log.e("Loader Hidden","MultiCardFragment --> onSuccess");
            switch (functypeId)
            {
                // Sets the global processed flag, then clears every back-stack entry so back
                // cannot return to the checkout screens, and then shows the order history.
                case 124:
                    /**Payment Success screen redirection*/
                    Constants.ConditionalConstant.IS_ORDER_PROCESSED=true;
                    if(getFragmentManager().getBackStackEntryCount()>0)
                    {
                        try
                        {
                            // Popping with a null name and the INCLUSIVE flag removes all entries.
                            // An IllegalStateException here is caught and ignored, and the order
                            // history is still committed.
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }catch (IllegalStateException e)
                        {
                        }
                    }
                    ((DashboardActivity) getActivity()).commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                    break;
                // The list is shown only when every link of the shared profile chain is non-null
                // and the response is non-empty; otherwise the empty-state message is shown.
                case 143:
                    /**Saved card listings*/
                    if(AppInstance.getCustomerPaymentProfile!=null && AppInstance.getCustomerPaymentProfile.responseData!=null && AppInstance.getCustomerPaymentProfile.responseData.response!=null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty())
                    {
                        populateCardLists();
                    }else
                    {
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
        // The fragment is passed twice as the callback target; it implements onCallBackResult and
        // onPaymentDataCallBack below.
        adapter=new SavedCardsListingAdapter(mContext,AppInstance.getCustomerPaymentProfile.responseData.response,
                mCustomerId,mLocationId,mTotalAmount,MultiCardFragment.this,MultiCardFragment.this);
        lvCards.setAdapter(adapter);
    }

    @Override
    public void onFailureRedirection(String error) {
        if(isAdded()) {
            mUtility.hideProgressDialog();
            Log.e("Loader Started", "MultiCardFragment --> onFailure");
            mUtility.errorPopup(mContext, error);
        }
    }

    /**
     * payment_through selects the path. Any value other than "2" requires a gateway id from the
     * location settings. payment_profile_id and cvv come from the card the adapter reported.
     */
    private void saveOrderDetails(String payment_profile_id,String cvv,String payment_through) {
        if(isNetworkAvailable())
        {
            Log.e("Loader Started","MultiCardFragment --> saveOrderDetails()");
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Customer id is read again from shared preferences rather than reusing mCustomerId,
            // so it reflects the stored value at the moment of ordering.
            String customer_id=mUtility.getSharedValue("customer_id","");
            CartRequest request=new CartRequest();
            request.authtoken="YOUR_AUTH_TOKEN";
            request.restaurant_id="32";
            request.order_source_id=2;
            request.unique_id=mUtility.getSharedValue("unique_id","");
            request.payment_method=payment_through;
            request.customer_id=customer_id;
            request.location_id=mLocationId;
            if(AppInstance.getLocationSettings!=null && AppInstance.getLocationSettings.responseData!=null && AppInstance.getLocationSettings.responseData.response!=null &&
                    AppInstance.getLocationSettings.responseData.response.locationSettings!=null) {
            // Each location time is copied only when checkNullString yields non-empty text;
            // otherwise the request field is left unset.
            if(!(mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time)).isEmpty()) {
                request.order_prepare_and_delivery_time =mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);
            }
            if(!(mUtility.checkNullString(AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time)).isEmpty()) {
                request.order_pickup_time = AppInstance.getLocationSettings.responseData.response.locationSettings.order_pickup_time;
            }
            }
            // Only order type "2" keeps the chosen completion time. Every other type overwrites
            // the mExpectedTime field itself with the fixed zero timestamp, so a later tap on the
            // new-card button forwards that value.
            if(mOrderType.equalsIgnoreCase("2"))
            {request.expected_completion=mExpectedTime;
            }else
            {mExpectedTime="0000-00-00 00:00:00";
                request.expected_completion=mExpectedTime;
            }

            if(!payment_through.equalsIgnoreCase("2"))
            {
                // The dialog is hidden before the popup and return because no request is sent, so
                // no callback would ever hide it.
                if(AppInstance.getLocationSettings!=null && AppInstance.getLocationSettings.responseData!=null && AppInstance.getLocationSettings.responseData.response!=null &&
                        AppInstance.getLocationSettings.responseData.response.paymentSettings!=null &&  AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id!=null)
                {
                    request.payment_gateway = AppInstance.getLocationSettings.responseData.response.paymentSettings.gateway_id;
                }else
                {
                    mUtility.hideProgressDialog();
                    mUtility.errorPopup(mContext,mContext.getResources().getString(R.string.NoPaymentGatewayIdMsg));
                    return;
                }
            }
            request.delivery_type=mDelivery_type;
            request.order_type=mOrderType;
            request.delivery_address=mDelivery_address;
            request.delivery_city=mDelivery_city;
            request.delivery_state=mDelivery_state;
            request.delivery_country=mDelivery_country;
            request.delivery_zipcode=mDelivery_zipcode;
            request.delivery_lat=mDelivery_lat;
            request.delivery_long=mDelivery_long;
            request.sub_total=mSub_total;
            request.tax_percentage=mTax_percentage;
            request.sales_tax=mSales_tax;
            request.delivery_fee=sdeliveryFee;
            request.discount=sDiscount;
            request.total_amount=mTotalAmount;
            request.coupon_code=mCoupon_code;
            request.add_notes=mAdd_notes;
            // Tip comes from shared AppInstance state rather than from the arguments bundle, so it
            // is whatever value is stored there when the order is placed.
            request.tip_amount=AppInstance.tipAmount;
            request.min_order_amount=sMinOrderAmount;
            request.early_closing_status=sEarlyClosingStatus;
            request.early_closing_message=sEarlyClosingMsg;
            request.time_zone=sTimeZone;
            request.order_delivery_type=sOrderDeliveryType;
            request.res_order_type=sResOrderType;
            request.payment_through=2;
            request.payment_profile_id=payment_profile_id;
            request.cvv=cvv;
            // The outcome comes back through onSuccessRedirection or onFailureRedirection, which
            // hide the dialog shown above.
            mDatamanager.saveOrder(request);
        }
    }

    /**
     * Returns true for any connection, including a slow one, which only adds a short toast;
     * returns false only when disconnected, after showing an error popup.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable=false;
        if(NetworkUtils.isConnected(mContext))
        {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext,getResources().getString(R.string.slowInternetNetwork),Toast.LENGTH_SHORT);
            }
            isAvailable=true;
        }else
        {
            mUtility.errorPopup(mContext,getResources().getString(R.string.noNetwork));
        }
        return isAvailable;
    }

    @Override
    public void onCallBackResult(int success) {
        if(AppInstance.getCustomerPaymentProfile!=null && AppInstance.getCustomerPaymentProfile.responseData!=null && AppInstance.getCustomerPaymentProfile.responseData.response!=null && !AppInstance.getCustomerPaymentProfile.responseData.response.isEmpty())
        {
            tvErrorMsg.setVisibility(View.GONE);
            lvCards.setVisibility(View.VISIBLE);
            adapter=new SavedCardsListingAdapter(mContext,AppInstance.getCustomerPaymentProfile.responseData.response,
                    mCustomerId,mLocationId,mTotalAmount,MultiCardFragment.this,MultiCardFragment.this);
            lvCards.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else
        {
            lvCards.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPaymentDataCallBack(String payProfileId, String cvv) {
        // Always sends "1" as payment_through, so saveOrderDetails requires a gateway id before it
        // places the order.
        saveOrderDetails(payProfileId,cvv,"1");
    }
}
