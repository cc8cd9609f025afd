/*
 * Shows one past order's customer, delivery, payment and price details, and lets the user place
 * the same order again. newInstance stores the order and location ids as arguments, and onCreate
 * reads them back. onCreateView sets up helpers and views, then asks DataManager for the order
 * details. DataManager reports back through onSuccessRedirection with a task id, or through
 * onFailureRedirection with a message. The order-details result is read from AppInstance and
 * passed to populateData, which fills the header fields, adds a footer with totals and a reorder
 * button, and sizes the list to its content. The reorder path may first show a cart-replacement
 * dialog or a confirmation popup; a successful reorder ends in a popup that leads to the cart
 * listing.
 */
package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.OrderDetailsAdapterNew;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.interfaces.ServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.OrderDetail;
import com.prisavan.ground.models.OrderNew;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Acts as the DataManager callback listener: initData passes this fragment to DataManager, so
 * network results come back through onSuccessRedirection and onFailureRedirection.
 */
public class OrderHistoryDetailsFragment extends Fragment implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener {

    /**
     * Host activity set in onAttach; used to hide the bottom navigation and to commit other
     * fragments.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Utility mUtility;
    private DataManager mDatamanager;
    private Context mContext;
    /**
     * sCustomerId comes from shared values in initData; mOrderId and mLocationId come from the
     * fragment arguments in onCreate; all three go into each CartRequest this fragment builds.
     */
    private String sCustomerId, mOrderId, mLocationId;
    //Top view
    private TextView mtv_back, miv_cart_count;
    private RelativeLayout mRl_cart_listing;

    private ListView mOrderItemsListview;
    /**
     * Created again on every call to populateData, with the detail list from the latest
     * order-details result.
     */
    private OrderDetailsAdapterNew orderDetailsAdapter;
    private TextView tvCustomerName, tvCustomerEmail, tvCustomerPhone;
    private TextView tvOrderId, tvOrderDate, tvDeliverttype, tvOrderNotes;
    private TextView tvPaymentStatus, tvPaymentMethod, tvDeliveryAddress;
    private TextView tvDeliveryDate;
    private final String TAG = OrderHistoryDetailsFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast expects the host to be DashboardActivity; any other host throws
        // ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;

    }

    /**
     * The bundle keys "order_id" and "location_id" must match the keys onCreate reads, or the ids
     * arrive as null.
     */
    public static OrderHistoryDetailsFragment newInstance(String id, String location_id) {
        OrderHistoryDetailsFragment orderConfirmFragment = new OrderHistoryDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", id);
        bundle.putString("location_id", location_id);
        orderConfirmFragment.setArguments(bundle);
        return orderConfirmFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay null and are sent as null in the order-details and
        // reorder requests.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mOrderId = bundle.getString("order_id");
            mLocationId = bundle.getString("location_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_details_new, container, false);
        // initData must run first because it sets mContext, mUtility, mDatamanager and every view
        // field that bindControls and the network check below use.
        initData();
        bindControls();
        // A slow connection only shows a toast and the request still goes out; no connection shows
        // an error popup and sends no request, so the labels stay unfilled.
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext))
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
            getOrderDetails();
        } else
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
        return mView;
    }

    private void getOrderDetails() {
        // The progress dialog stays up until onSuccessRedirection or onFailureRedirection hides
        // it.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        // Falls back to an empty string when no "unique_id" shared value is stored.
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = mLocationId;
        request.customer_id = sCustomerId;
        request.order_id = mOrderId;
        // The call returns at once; the result comes through onSuccessRedirection under the task
        // id the switch there marks as order details.
        mDatamanager.getOrderDetails(request);
    }

    public void initData() {
        // getActivity is non-null here because onCreateView runs after onAttach.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDatamanager = new DataManager(mContext, this);
        sCustomerId = mUtility.getSharedValue("customer_id", "");

        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        miv_cart_count = (TextView) mView.findViewById(R.id.iv_cart_count);
        mRl_cart_listing = (RelativeLayout) mView.findViewById(R.id.rl_cart_listing);
        mOrderItemsListview = (ListView) mView.findViewById(R.id.lv_orders);
        tvCustomerName = (TextView) mView.findViewById(R.id.tvName);
        tvCustomerEmail = (TextView) mView.findViewById(R.id.tvEmail);
        tvCustomerPhone = (TextView) mView.findViewById(R.id.tvCellPhone);
        tvOrderId = (TextView) mView.findViewById(R.id.tvOrderId);
        tvOrderDate = (TextView) mView.findViewById(R.id.tvOrderDate);
        tvDeliverttype = (TextView) mView.findViewById(R.id.tvDeliveryType);
        tvOrderNotes = (TextView) mView.findViewById(R.id.tvOrderNotes);
        tvPaymentStatus = (TextView) mView.findViewById(R.id.tvPaymentStatus);
        tvPaymentMethod = (TextView) mView.findViewById(R.id.tvPaymentMethod);
        tvDeliveryAddress = (TextView) mView.findViewById(R.id.tvDeliveryAddress);
        tvDeliveryDate = (TextView) mView.findViewById(R.id.tvDeliveryDate);

        // Hides the dashboard's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
    }

    public void bindControls() {
        setCartCountValueText();
        mtv_back.setOnClickListener(this);
        mRl_cart_listing.setOnClickListener(this);
    }

    /**
     * Reads the "CartCout" shared int: zero hides the badge, and any other value is shown as text
     * (for example 3 shows "3"). Called again after a successful reorder so the badge matches the
     * new cart.
     */
    private void setCartCountValueText() {
        if (mUtility.getIntSharedValue("CartCout", 0) == 0) {
            miv_cart_count.setVisibility(View.GONE);
        } else {
            miv_cart_count.setVisibility(View.VISIBLE);
            miv_cart_count.setText(String.valueOf(mUtility.getIntSharedValue("CartCout", 0)));
        }
    }

    public void addHeaderView() {
        // Inflated with no parent; populateData adds it before setAdapter is called, which older
        // ListView versions require for headers.
        View headerView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_order_details_list_item, null, false);
        mOrderItemsListview.addHeaderView(headerView);
    }

    public void addFooterView(final OrderNew order) {
        View footerView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview_reorder, null, false);

        final TextView tvCouponCode = (TextView) footerView.findViewById(R.id.tvCouponValue);
        TextView tvSubTotal = (TextView) footerView.findViewById(R.id.tv_subtotal_value);
        TextView tvSaleTax = (TextView) footerView.findViewById(R.id.tv_sales_tax_value);
        TextView tvDeliveryFree = (TextView) footerView.findViewById(R.id.tv_delivery_fee);
        TextView tvDiscount = (TextView) footerView.findViewById(R.id.tv_discount);
        TextView tvTip = (TextView) footerView.findViewById(R.id.tvTipAmount);
        TextView tvTotal = (TextView) footerView.findViewById(R.id.tvTotal);

        Button bReOrder = (Button) footerView.findViewById(R.id.btn_submit);
        LinearLayout liLayCoupon = (LinearLayout) footerView.findViewById(R.id.liLayCoupon);
        LinearLayout liLayDeliveryFee = (LinearLayout) footerView.findViewById(R.id.ll_delivery_fee);
        LinearLayout liLayDiscount = (LinearLayout) footerView.findViewById(R.id.ll_discount);

        // The coupon row is shown only when checkNullString gives a non-empty coupon code;
        // otherwise the whole row is hidden rather than left blank.
        if (!mUtility.checkNullString(order.getCoupon_code()).isEmpty()) {
            liLayCoupon.setVisibility(View.VISIBLE);
            tvCouponCode.setText(order.getCoupon_code());
        } else
            liLayCoupon.setVisibility(View.GONE);

        tvSubTotal.setText(mContext.getResources().getString(R.string.dollar) + mUtility.checkNullString(order.getSub_total()));
        tvSaleTax.setText(mContext.getResources().getString(R.string.dollar) + mUtility.checkNullString(order.getSales_tax()));

        // Delivery fee and discount follow the same rule: a row is visible only when its value is
        // non-empty, and the raw getter value is shown after the dollar string.
        if (!mUtility.checkNullString(order.getDelivery_fee()).isEmpty()) {
            liLayDeliveryFee.setVisibility(View.VISIBLE);
            tvDeliveryFree.setText(mContext.getResources().getString(R.string.dollar) + order.getDelivery_fee());

        } else
            liLayDeliveryFee.setVisibility(View.GONE);

        if (!mUtility.checkNullString(order.getDiscount()).isEmpty()) {
            liLayDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(mContext.getResources().getString(R.string.dollar) + order.getDiscount());

        } else
            liLayDiscount.setVisibility(View.GONE);

        // The tip row is always shown; with no tip amount it shows the dollar string followed by
        // the literal "00.00".
        if (!mUtility.checkNullString(order.getTip_amount()).isEmpty())
            tvTip.setText(mContext.getResources().getString(R.string.dollar) + order.getTip_amount());
        else tvTip.setText(mContext.getResources().getString(R.string.dollar) + "00.00");

        tvTotal.setText(mContext.getResources().getString(R.string.dollar) + order.getTotal_amount());

        bReOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the reorder path from the stored cart location. If it is non-empty and
                // differs from this order's location (ignoring case), for example stored "5" and
                // order location "7", the cart-replacement dialog appears first. If it is empty or
                // the same, for example "" or "7", the confirmation popup of type 1 appears
                // instead.
                if (!mUtility.getSharedValue("add_to_cart_location_id", "").isEmpty() &&
                        !mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase(mLocationId)) {
                    deleteCartItems(mOrderId);
                } else {
                    showConsirmationSuccessPopup(1, mContext.getResources().getString(R.string.reorder_confirmation_msg));
                }

            }
        });
        mOrderItemsListview.addFooterView(footerView);
    }

    /**
     * Serves two roles. With popupType 1 it is a confirmation with Cancel and OK, and OK sends the
     * reorder. With any other value (2 is passed after a successful reorder), Cancel is hidden, OK
     * is relabelled, and OK opens the cart listing.
     */
    private void showConsirmationSuccessPopup(final int popupType, String errorMsg) {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.logout_popup);
        // ColorDrawable(0) makes the window background transparent so only the inflated layout is
        // visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Not cancelable, so back or outside taps do not close it; only its buttons dismiss it.
        mDialog.setCancelable(false);

        TextView tvMsg = (TextView) mDialog.findViewById(R.id.tv_remove);
        Button bOk = (Button) mDialog.findViewById(R.id.btn_ok);
        Button bCancel = (Button) mDialog.findViewById(R.id.btn_cancel);

        tvMsg.setText(errorMsg);

        if (popupType == 1)
            bCancel.setVisibility(View.VISIBLE);
        else {
            bCancel.setVisibility(View.GONE);
            bOk.setText(mContext.getResources().getString(R.string.view_order));
        }
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (popupType == 1)
                    reorder(mOrderId);
                else
                    navigateToCartListing();
            }
        });
        mDialog.show();

    }

    private void navigateToCartListing() {
        // Opens the cart for the location stored under "add_to_cart_location_id", using the
        // two-argument newInstance; the cart icon in onClick uses a three-argument overload.
        Fragment cartlistingFragment = CartListingFragment.newInstance(mUtility.getSharedValue("add_to_cart_location_id", ""), "");
        mDashboardActivity.commitAndAddToBackStack(cartlistingFragment, CartListingFragment.class.getSimpleName());
    }

    /**
     * Builds the same request fields as getOrderDetails but calls reOrder; success arrives under
     * the task id marked as reorder in onSuccessRedirection.
     */
    private void reorder(String orderId) {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.order_id = orderId;
        request.location_id = mLocationId;
        request.customer_id = sCustomerId;
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        mDatamanager.reOrder(request);
    }

    /**
     * Shows the deleteItems message. OK dismisses the dialog and calls reorder with the given
     * order id, and Cancel only dismisses it; the dialog sends no separate request of its own.
     */
    public void deleteCartItems(final String order_id) {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.delete_previous_cart_items);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);

        Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok);
        TextView tv_error_msg = (TextView) mDialog.findViewById(R.id.tv_error_msg);

        tv_error_msg.setText(mContext.getResources().getString(R.string.deleteItems));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                reorder(order_id);
            }
        });
        mDialog.show();

    }

    @Override
    public void onClick(View view) {
        // Handles the two listeners set in bindControls: the cart icon and the back text.
        switch (view.getId()) {
            case R.id.rl_cart_listing:
                // The cart opens only when "CartCout" is non-zero and the stored cart location is
                // not "0". For example, a count of 3 with location "0" shows the noItemsInCart
                // popup instead.
                if (mUtility.getIntSharedValue("CartCout", 0) != 0) {
                    if (!mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase("0")) {
                        Fragment cartlistingFragment = CartListingFragment.newInstance(mUtility.getSharedValue("add_to_cart_location_id", ""), "", "");
                        mDashboardActivity.commitAndAddToBackStack(cartlistingFragment, CartListingFragment.class.getSimpleName());
                    } else
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                } else
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));

                break;
            case R.id.tv_back:
                // Pops one back-stack entry if any exist; with an empty back stack it commits
                // MainDashboard instead, so back never leaves the user on a blank screen.
                if (getFragmentManager().getBackStackEntryCount() >= 1)
                    getFragmentManager().popBackStack();
                else
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Skips all UI work when a result arrives after the fragment is no longer attached to its
        // activity.
        if (isAdded()) {
            switch (taskID) {
                // reorder
                case 126:
                    mUtility.hideProgressDialog();
                    setCartCountValueText();
                    showConsirmationSuccessPopup(2, mContext.getResources().getString(R.string.successReorder));
                    // After a successful reorder the shared coupon code and tip amount in
                    // AppInstance are reset to empty strings.
                    AppInstance.CouponCode = "";
                    AppInstance.tipAmount = "";
                    break;
                // order details
                case 141:
                    mUtility.hideProgressDialog();
                    // Populates only when the response exists and its detail list has at least one
                    // item; otherwise the progress dialog is hidden and the screen keeps its empty
                    // labels.
                    if (AppInstance.getOrderDetails.responseData.response != null &&
                            AppInstance.getOrderDetails.responseData.response.getLiOrderDetail() != null
                            && AppInstance.getOrderDetails.responseData.response.getLiOrderDetail().size() > 0) {
                        populateData(AppInstance.getOrderDetails.responseData.response.getLiOrderDetail(), AppInstance.getOrderDetails.responseData.response.getOrder());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the header first, fills the labels and footer only when order is non-null, then
     * attaches the adapter and fixes the list height. A null order still shows the item rows, but
     * without details or a footer.
     */
    private void populateData(List<OrderDetail> liOrderDetails, OrderNew order) {

        addHeaderView();

        if (order != null) {
            // Each label joins a bold resource caption with the value and renders it through
            // Utility.fromHtml. checkNullString is applied to each value before it is joined.
            tvCustomerName.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.customername) + "</b> " + mUtility.checkNullString(order.getCustomer_full_name())));
            tvCustomerEmail.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.account_email) + " :</b>" + " " + mUtility.checkNullString(order.getCustomer_email())));
            tvCustomerPhone.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.account_contactno) + " :</b> " + mUtility.checkNullString(order.getCustomer_contact_number())));

            tvOrderId.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.order_id) + "</b> " + mUtility.checkNullString(order.getId())));
            tvOrderDate.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.order_date) + "</b>" + " : " + mUtility.checkNullString(order.getCreated())));
            tvDeliverttype.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.order_delivery_type) + "</b> " + mUtility.checkNullString(order.getDelivery_type()) + " (" + mUtility.checkNullString(order.getOrder_type()) + ")"));
            tvDeliveryDate.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.delivery_date) + " :</b>" + " " + mUtility.checkNullString(order.getExpected_completion())));

            tvPaymentStatus.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.paymentstatus) + "</b> " + mUtility.checkNullString(order.getPayment_status())));
            tvPaymentMethod.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.paymentMethod) + " :</b>" + " " + mUtility.checkNullString(order.getPayment_method())));
            tvDeliveryAddress.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.deliveryAddress) + " :</b>" + " " + mUtility.checkNullString(order.getDelivery_address())));

            // An empty or missing note is shown as " ---" instead of a blank after the caption.
            if (mUtility.checkNullString(order.getOrder_note()).isEmpty())
                tvOrderNotes.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.order_note) + " :</b>" + " ---"));
            else
                tvOrderNotes.setText(Utility.fromHtml("<b>" + mContext.getResources().getString(R.string.order_note) + " :</b>" + " " + mUtility.checkNullString(order.getOrder_note())));

            addFooterView(order);
        }
        orderDetailsAdapter = new OrderDetailsAdapterNew(mContext, liOrderDetails, mDashboardActivity);
        mOrderItemsListview.setAdapter(orderDetailsAdapter);
        // Must run after setAdapter, because it measures the rows the adapter produces and makes
        // the list as tall as its content.
        setListViewHeightBasedOnChildren(mOrderItemsListview);

    }

    /**
     * Sums the measured height of every row the adapter gives, then adds divider and padding
     * heights and sets that as the list height. When headers or footers were added, ListView
     * returns a wrapping adapter, so they are counted and measured too. With no adapter it returns
     * without changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int numberOfItems = listAdapter.getCount();

        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
            View item = listAdapter.getView(itemPos, null, listView);
            // Limits each row's width to 300 density-independent pixels; for example a density of
            // 2.0 gives 600 px.
            float px = 300 * (listView.getResources().getDisplayMetrics().density);
            // AT_MOST width with UNSPECIFIED height lets each row report its natural height within
            // that width limit.
            item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }
        // n rows have n-1 dividers between them; for example 4 rows with a 2 px divider add 6 px.
        int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
        int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, rows measuring 100, 120, 80 and 200 px with 6 px of dividers and 16 px of
        // padding give a height of 522 px.
        params.height = totalItemsHeight + totalDividersHeight + totalPadding;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the root view and host activity to Utility.backPressed each time the fragment
        // resumes.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Shared by the order-details and reorder requests: hides the progress dialog and shows
        // the message, but only while the fragment is attached.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }
}
