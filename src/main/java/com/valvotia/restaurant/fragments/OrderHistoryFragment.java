/*
 * Shows the signed-in customer's past orders in a list, with seven status tabs and
 * pull-to-refresh. onCreateView inflates the layout, then initData finds views and adds the tabs,
 * then bindControls attaches listeners, and finally the first "all" request is sent. Each request
 * goes through DataManager, which reports back through onSuccessRedirection or
 * onFailureRedirection. The result is read from the static AppInstance.getOrderHistoryListing, not
 * passed in. Choosing a tab maps its position to a sort_by key and fetches again; a
 * pull-to-refresh reuses the current key.
 */
package com.valvotia.restaurant.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.OrderHistoryAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.interfaces.CallBackForRedirection;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.interfaces.ServiceRedirection;
import com.valvotia.restaurant.interfaces.ShowCartCount;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.Constants;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;

public class OrderHistoryFragment extends Fragment implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener, CallBackForRedirection, ShowCartCount {

    //Activity
    private DashboardActivity mDashboardActivity = null;

    //Context
    private Context mContext;

    //Views
    private ImageView miv_menu_drawer;
    private View mView = null;
    private RelativeLayout mRl_cart_listing;
    private TextView miv_cart_count, mtv_error_msg;

    //Utility
    private Utility mUtility;

    //Objects
    private DataManager dataManager;
    private String sCustomerId;
    private TabLayout mTabLayout;
    private String sort_by;
    /**
     * Static, so the chosen tab index is shared by every instance and outlives this fragment's
     * view; onSuccessRedirection reads it to rebuild the list.
     */
    private static int selectedTabNo = 0;

    private ListView mOrderDetailsListView;
    private SwipeRefreshLayout swipeContainer;

    //Application TAG
    private final String TAG = OrderHistoryFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static OrderHistoryFragment newInstance() {
        OrderHistoryFragment aboutUsFragment = new OrderHistoryFragment();
        return aboutUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_history, container, false);
        initData();
        bindControls();

        // Must be read before getOrderHistoryDetails, which calls isEmpty on it; the "" default
        // keeps it non-null, so a missing id just skips the request.
        sCustomerId = mUtility.getSharedValue("customer_id", "");

        getOrderHistoryDetails("all");

        return mView;
    }

    /**
     * Sends a request only when a customer id is stored and isNetworkAvailable passes (that check
     * shows its own popup or toast). Otherwise it only stops the refresh spinner, because no
     * callback will come to stop it. The progress dialog shown here is hidden in either callback.
     */
    private void getOrderHistoryDetails(String sortBy) {
        if (!sCustomerId.isEmpty() && isNetworkAvailable()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "21";
            request.customer_id = sCustomerId;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.sort_by = sortBy;
            dataManager.getOrderHistoryListing(request);
        } else {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Every findViewById here reads from mView, so this must run after the inflate in
     * onCreateView. mDashboardActivity must already be set by onAttach.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mOrderDetailsListView = (ListView) mView.findViewById(R.id.lv_order_history);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        mUtility.hideVirtualKeyboard();
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        miv_cart_count = (TextView) mView.findViewById(R.id.iv_cart_count);
        sort_by = "all";
        mRl_cart_listing = (RelativeLayout) mView.findViewById(R.id.rl_cart_listing);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);

        mDashboardActivity.hideShowBottomNavigationView(false);
        // Tabs are added before bindControls registers the listener, so the automatic selection of
        // the first added tab does not reach onTabSelected and send a second request.
        addTabs();
        setCartCountValueText();
    }

    /**
     * The badge is hidden when the stored "CartCout" value is 0 or absent, and otherwise shows the
     * number; for example, 3 shows "3".
     */
    private void setCartCountValueText() {
        if (mUtility.getIntSharedValue("CartCout",0) == 0){
            miv_cart_count.setVisibility(View.GONE);
        }else {
            miv_cart_count.setVisibility(View.VISIBLE);
            miv_cart_count.setText(String.valueOf(mUtility.getIntSharedValue("CartCout",0)));
        }
    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        mRl_cart_listing.setOnClickListener(this);
        swipeContainer.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Builds a fresh adapter from whatever listing is cached in AppInstance. If any level of the
     * chain is null, the list keeps its current adapter. On a tab switch this shows the cached
     * data until the new response arrives and onSuccessRedirection calls it again.
     */
    private void onTabChanges(int tabIndex){
        if (AppInstance.getOrderHistoryListing != null && AppInstance.getOrderHistoryListing.responseData != null &&
                AppInstance.getOrderHistoryListing.responseData.response != null && AppInstance.getOrderHistoryListing.responseData.response.getOrder() != null) {
            OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(mContext, AppInstance.getOrderHistoryListing.responseData.response.getOrder(), mDashboardActivity, this, this);
            mOrderDetailsListView.setAdapter(orderHistoryAdapter);
        }
    }

    /**
     * The order of these tabs must match the position-to-key mapping in onTabSelectedListener.
     */
    private void addTabs() {
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.all)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.favorite)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.accept)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.decline)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.pending)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.in_preparation)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.complete)));
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Turned off again in onSuccessRedirection or onFailureRedirection, or at once when no
            // request is sent.
            swipeContainer.setRefreshing(true);
            getOrderHistoryDetails(sort_by);
        }
    };

    /**
     * Position 0, or any position without a branch, keeps "all"; for example, position 4 becomes
     * "pending_orders". The chosen key is stored in sort_by, so a later pull-to-refresh repeats
     * the same filter.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectedTabNo = tab.getPosition();
            onTabChanges(selectedTabNo);
            sort_by = "all";
            if (selectedTabNo == 1) {
                sort_by = "favorite_orders";
            } else if (selectedTabNo == 2) {
                sort_by = "accept";
            } else if (selectedTabNo == 3) {
                sort_by = "decline";
            } else if (selectedTabNo == 4) {
                sort_by =  "pending_orders";
            } else if (selectedTabNo == 5) {
                sort_by = "in_preparation";
            } else if (selectedTabNo == 6) {
                sort_by = "completed";
            }
            getOrderHistoryDetails(sort_by);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            Log.e(TAG, "On tab Unselected");
        }

        // Only logs, so tapping the already selected tab does not fetch again.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            Log.e(TAG, "On tab Release");
        }
    };

    /**
     * Offers rating first and sharing once "Rate_App" is true. Not cancelable, so only the two
     * buttons close it.
     */
    private void showPopUpOrderPlacedSuccessfully() {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.popup_rate_share);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        TextView tvMsg = (TextView) mDialog.findViewById(R.id.tvMsg);
        Button bYes = (Button) mDialog.findViewById(R.id.bYes);
        Button bLater = (Button) mDialog.findViewById(R.id.bLater);

        if (mUtility.getBooleanSharedValue("Rate_App", false)) {
            tvMsg.setText(getResources().getString(R.string.orderSuccess) + "\n" + "\n" + mContext.getResources().getString(R.string.share_app_msg));
            bYes.setText(mContext.getResources().getString(R.string.share_app));
        } else {
            tvMsg.setText(getResources().getString(R.string.orderSuccess) + "\n" + "\n" + mContext.getResources().getString(R.string.rate_us_msg));
            bYes.setText(mContext.getResources().getString(R.string.rate_us));
        }

        bYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The flag is read again at click time, not taken from when the dialog was built.
                if (mUtility.getBooleanSharedValue("Rate_App", false)) {
                    //Share the app
                    if (!mUtility.getSharedValue("App_Url", "").isEmpty()) {
                        String stringToShare = mContext.getResources().getString(R.string.share_app_detail_msg1) + mContext.getResources().getString(R.string.app_name)
                                + mContext.getResources().getString(R.string.share_app_detail_msg2) + " \n" + mUtility.getSharedValue("App_Url", "");
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, stringToShare);
                        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                    } else {
                        Log.e("Play Store URL", "Play Store URL is Empty");
                    }
                } else {
                    //Rate the app
                    mUtility.setBooleanSharedValue("Rate_App", true);
                    final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        if (!mUtility.getSharedValue("App_Url", "").isEmpty())
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUtility.getSharedValue("App_Url", ""))));
                    }
                }
            }
        });

        bLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.rl_cart_listing:
                // Opens the cart only when the count is non-zero and the stored location id is not
                // "0". An unset id ("") passes this check and is passed on as is.
                if (mUtility.getIntSharedValue("CartCout", 0) != 0) {
                    if (!mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase("0")) {
                        Fragment cartlistingFragment = CartListingFragment.newInstance(mUtility.getSharedValue("add_to_cart_location_id", ""), "", "");
                        mDashboardActivity.commitAndAddToBackStack(cartlistingFragment, CartListingFragment.class.getSimpleName());
                    } else {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                    }
                } else {
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int tasksID) {

    }

    /**
     * The dialog is hidden before the isAdded check, so it is dismissed even if the fragment has
     * been detached in the meantime.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        //Hide Progress Dialog first
        mUtility.hideProgressDialog();
        if (isAdded()) {
            switch (taskID) {
                // Only task ID 125 is handled; any other ID leaves the view unchanged.
                case 125:
                    if (Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
                        // Cleared before the popup is shown, so the popup appears once for each
                        // order and not on every later reload.
                        Constants.ConditionalConstant.IS_ORDER_PROCESSED = false;
                        showPopUpOrderPlacedSuccessfully();
                    }
                    swipeContainer.setRefreshing(false);
                    mtv_error_msg.setVisibility(View.GONE);
                    mOrderDetailsListView.setVisibility(View.VISIBLE);
                    onTabChanges(selectedTabNo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The error is matched against localized strings, ignoring case. "Order not found" swaps the
     * list for the empty message. The no-items case re-requests "all" without changing the
     * selected tab. Any other text is shown in a popup.
     */
    @Override
    public void onFailureRedirection(String error_message) {
        //Hide Progress Dialog first
        mUtility.hideProgressDialog();
        if (isAdded()) {
            swipeContainer.setRefreshing(false);
            if (error_message.equalsIgnoreCase(getResources().getString(R.string.orderNotFound))) {
                mOrderDetailsListView.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
            } else if (error_message.equalsIgnoreCase(getResources().getString(R.string.noItemsInCartErr))) {
                getOrderHistoryDetails("all");
            } else {
                mUtility.errorPopup(mContext, error_message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCallBack(int taskID, String tag, int groupPosition, int childPosition, String locationId, String restaurantName) {

    }

    /**
     * A slow connection still returns true, after a toast. Only a missing connection returns
     * false, after an error popup.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), 0);
            }
            result = true;
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return result;
    }

    /**
     * Called through ShowCartCount when the cart count changes elsewhere, so the badge is re-read
     * from shared values.
     */
    @Override
    public void setCartCountValue() {
        setCartCountValueText();
    }
}
