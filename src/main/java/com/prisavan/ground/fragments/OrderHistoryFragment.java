/*
 * Shows the signed-in customer's past orders in a list filtered by seven status tabs, with
 * pull-to-refresh and a cart badge. Each fetch goes through getOrderHistoryDetails, which sends a
 * request through DataManager. The reply arrives later in onSuccessRedirection or
 * onFailureRedirection, and the list is rebuilt from the shared AppInstance.getOrderHistoryListing
 * rather than from a return value. The current tab's filter string is kept in sort_by so that a
 * refresh repeats it. initData must run before bindControls and before the first fetch, since it
 * creates mUtility and DataManager and looks up the views. After a successful load, a pending
 * order-processed flag brings up a one-time rate-or-share popup.
 */
package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.OrderHistoryAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.CallBackForRedirection;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.interfaces.ServiceRedirection;
import com.prisavan.ground.interfaces.ShowCartCount;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

/**
 * Order history
 * Child Fragment of Dashboard
 */
public class OrderHistoryFragment extends Fragment implements RetrofitServiceRedirection,
        ServiceRedirection, View.OnClickListener, CallBackForRedirection, ShowCartCount {
    private Context mContext;
    private Utility mUtility;
    private TextView mtv_error_msg;
    private ListView mOrderDetailsListView;

    private ImageView miv_menu_drawer;
    private TextView miv_cart_count;
    private RelativeLayout mRl_cart_listing;

    /**
     * Static, so the last chosen tab position is shared by every instance of this fragment and
     * outlives a recreated view.
     */
    private static int selectedTabNo = 0;
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private final String TAG = OrderHistoryFragment.class.getSimpleName();

    private DataManager dataManager;
    /**
     * Read from shared preferences in onCreateView; while it is empty, getOrderHistoryDetails
     * sends nothing.
     */
    private String sCustomerId;

    /**
     * Server filter for the current tab, starting at "all"; kept so that pull-to-refresh reuses
     * it.
     */
    private String sort_by;

    private TabLayout mTabLayout;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException for any other host activity; the drawer, bottom
        // navigation and back stack calls all go through this reference.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static OrderHistoryFragment newInstance() {
        OrderHistoryFragment aboutUsFragment = new OrderHistoryFragment();

        return aboutUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_order_history, container, false);

        // init data
        initData();

        // Bind controls
        bindControls();

        // Read only after initData, because mUtility is created there. The first fetch always asks
        // for "all": the tab listener is attached in bindControls, after the tabs are added, so
        // the first tab's automatic selection triggers no fetch of its own.
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        getOrderHistoryDetails("all");
        return mView;
    }

    /**
     * Returns whether a request was sent. With no stored customer id, or no network, nothing is
     * sent and no callback follows, so the list keeps whatever it showed before.
     */
    private boolean getOrderHistoryDetails(String sort) {
        // The customer id is checked first, so with no id the offline popup from
        // isNetworkAvailable is never shown.
        if (!sCustomerId.isEmpty()) {
            if (isNetworkAvailable()) {
                // Show progress dialog
                mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

                // The dialog shown just above is closed again in both result callbacks.
                CartRequest request = new CartRequest();
                request.authtoken = "YOUR_AUTH_TOKEN";
                request.restaurant_id = "14";
                request.customer_id = sCustomerId;

                request.unique_id = mUtility.getSharedValue("unique_id", "");
                // One of the strings chosen in onTabSelectedListener, e.g. "pending_orders" for
                // tab position 4.
                request.sort_by = sort;

                // Asynchronous: the result comes back through this fragment's callbacks, because
                // the DataManager was built with this as its listener.
                dataManager.getOrderHistoryListing(request);
                return true;
            }
        }
        return false;
    }

    /**
     * Init your data here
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
        // Remove the bottom navigation
        mDashboardActivity.hideShowBottomNavigationView(false);

        // The order of these seven tabs fixes the positions that onTabSelectedListener maps to
        // filters; inserting or moving a tab shifts that mapping.
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.all)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.favorite)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.accept)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.decline)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.pending)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.in_preparation)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.complete)));
        setCartCountValueText();
    }

    private void setCartCountValueText() {
        // A stored count of zero hides the badge; any other count is shown as text, e.g. 3 shows
        // "3".
        if (mUtility.getIntSharedValue("CartCout", 0) == 0) {
            miv_cart_count.setVisibility(View.GONE);
        } else {
            miv_cart_count.setVisibility(View.VISIBLE);
            miv_cart_count.setText(String.valueOf(mUtility.getIntSharedValue("CartCout", 0)));
        }
    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        mRl_cart_listing.setOnClickListener(this);
        swipeContainer.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Refreshes with the current sort_by, so a pull on the Pending tab asks again for
     * "pending_orders".
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner stays on only while a request is under way; onSuccessRedirection and
            // onFailureRedirection turn it off.
            swipeContainer.setRefreshing(getOrderHistoryDetails(sort_by));
        }
    };

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Stored in the static field so that onSuccessRedirection can rebuild the list for it
            // later.
            selectedTabNo = tab.getPosition();
            // Rebinds the list from the previously cached listing before the new request is sent;
            // the new results appear only after onSuccessRedirection.
            onTabChanges(selectedTabNo);
            // Map the tab position to the server's sort filter
            sort_by = "all";
            // Position 0, or any position outside 1 to 6, keeps "all"; e.g. position 6 gives
            // "completed".
            if (selectedTabNo == 1) {
                sort_by = "favorite_orders";
            } else if (selectedTabNo == 2) {
                sort_by = "accept";
            } else if (selectedTabNo == 3) {
                sort_by = "decline";
            } else if (selectedTabNo == 4) {
                sort_by = "pending_orders";
            } else if (selectedTabNo == 5) {
                sort_by = "in_preparation";
            } else if (selectedTabNo == 6) {
                sort_by = "completed";
            }
            // The return value is ignored; with no customer id or no network the list keeps
            // showing the earlier data.
            getOrderHistoryDetails(sort_by);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            Log.e(TAG, "On tab Unselected");
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab sends no request; only pull-to-refresh reloads it.
            Log.e(TAG, "On tab Release");
        }
    };

    /**
     * Builds a new adapter only when every level of the cached response is non-null; otherwise the
     * current adapter stays. The list shows whatever the last response held, already filtered by
     * the server.
     */
    private void onTabChanges(int selectedTabNo) {
        // Order Listing
        if (AppInstance.getOrderHistoryListing != null && AppInstance.getOrderHistoryListing.responseData != null && AppInstance.getOrderHistoryListing.responseData.response != null) {
            if (AppInstance.getOrderHistoryListing.responseData.response.getOrder() != null) {
                // This fragment is passed for two callback parameters of the adapter.
                OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(mContext, AppInstance.getOrderHistoryListing.responseData.response.getOrder(), mDashboardActivity, this, this);
                mOrderDetailsListView.setAdapter(orderHistoryAdapter);
            }
        }
    }

    /**
     * Shown after a successful history load that follows a processed order. Until Rate_App is true
     * it offers rating; after that it offers sharing.
     */
    private void showPopUpOrderPlacedSuccessfully() {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.popup_rate_share);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it; only the two buttons do.
        mDialog.setCancelable(false);

        //Variable declaration
        TextView tvMsg = (TextView) mDialog.findViewById(R.id.tvMsg);
        Button bYes = (Button) mDialog.findViewById(R.id.bYes);
        Button bLater = (Button) mDialog.findViewById(R.id.bLater);

        //If user is already rated then directly display the share app popup
        if (mUtility.getBooleanSharedValue("Rate_App", false)) {
            tvMsg.setText(getResources().getString(R.string.orderSuccess) + "\n\n" + mContext.getResources().getString(R.string.share_app_msg));
            bYes.setText(mContext.getResources().getString(R.string.share_app));
        } else {
            tvMsg.setText(getResources().getString(R.string.orderSuccess) + "\n\n" + mContext.getResources().getString(R.string.rate_us_msg));
            bYes.setText(mContext.getResources().getString(R.string.rate_us));
        }

        bYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                //If user already rated then share the app
                if (mUtility.getBooleanSharedValue("Rate_App", false)) {
                    // Sharing needs a stored App_Url; without one only a log line is written and
                    // the dialog is already gone.
                    if (!mUtility.getSharedValue("App_Url", "").isEmpty()) {
                        String stringToShare = mContext.getResources().getString(R.string.share_app_detail_msg1) + mContext.getResources().getString(R.string.app_name) + mContext.getResources().getString(R.string.share_app_detail_msg2) + " \n" + mUtility.getSharedValue("App_Url", "");

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);
                        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                    } else {
                        Log.e("Play Store URL", "Play Store URL is Empty");
                    }
                } else {
                    // Set before the store is opened, so the next popup offers sharing even if no
                    // store page opens.
                    mUtility.setBooleanSharedValue("Rate_App", true);
                    final String appPackageName = mContext.getPackageName();
                    try {
                        // A market: link needs an app that handles it; if none does,
                        // ActivityNotFoundException falls back to the stored App_Url, and nothing
                        // opens when that is empty.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        if (!mUtility.getSharedValue("App_Url", "").isEmpty()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUtility.getSharedValue("App_Url", ""))));
                        }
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
                // Show drawer
                mDashboardActivity.toggleDrawerVisibility();
                break;

            case R.id.rl_cart_listing:
                // Launch cart details listing
                if (mUtility.getIntSharedValue("CartCout", 0) != 0) {
                    // Only the stored location id "0" is refused; any other value goes to
                    // CartListingFragment with two empty strings.
                    if (!mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase("0")) {

                        Fragment cartlistingFragment = CartListingFragment.newInstance(mUtility.getSharedValue("add_to_cart_location_id", ""), "", "");
                        // Added to the back stack, so Back returns to this list.
                        mDashboardActivity.commitAndAddToBackStack(cartlistingFragment, CartListingFragment.class.getSimpleName());
                    } else {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                    }
                } else {
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                }
                break;
        }
    }

    @Override
    public void onCallBack(int taskID, String data, int groupPosition, int childPosition, String location_id, String locationName) {

    }

    @Override
    public void onSuccessRedirection(int taskID) {
        //Check whether fragment is currently added to activity or not
        mUtility.hideProgressDialog();
        // The progress dialog is closed before this check, so it closes even if the fragment was
        // detached while waiting; views are touched only while attached.
        if (isAdded()) {
            switch (taskID) {
                // Only task 125 is handled; any other id just closes the progress dialog.
                case 125:
                    if (Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
                        // Cleared before the popup is shown, so it appears once per processed
                        // order and not on every later refresh.
                        Constants.ConditionalConstant.IS_ORDER_PROCESSED = false;
                        showPopUpOrderPlacedSuccessfully();
                    }

                    swipeContainer.setRefreshing(false);
                    // Undoes the not-found state set in onFailureRedirection.
                    mtv_error_msg.setVisibility(View.GONE);
                    mOrderDetailsListView.setVisibility(View.VISIBLE);
                    // Rebuilds the list from the response just stored in AppInstance.
                    onTabChanges(selectedTabNo);

                    break;
            }
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        //Check whether fragment is currently added to activity or not
        mUtility.hideProgressDialog();
        if (isAdded()) {
            swipeContainer.setRefreshing(false);
            // Server messages are matched against string resources, ignoring case; a branch runs
            // only when the text equals that resource exactly.
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.orderNotFound))) {
                // An empty result hides the list and shows the error text in its place.
                mOrderDetailsListView.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
            } else if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noItemsInCartErr))) {
                // Asks again for "all" while sort_by and the selected tab stay as they were.
                getOrderHistoryDetails("all");
            } else {
                // Any other message is shown as is in a popup, and the list keeps its previous
                // content.
                mUtility.errorPopup(mContext, errorMessage);
            }
        }
    }

    @Override
    public void onResult(int tasksID) {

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


    /**
     * This method is used for checking the network
     * Returns true if the device is connected to internet
     */
    private boolean isNetworkAvailable() {
        // A slow connection still counts as available, with only a toast; no connection shows a
        // popup and returns false, so callers need no message of their own.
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

    /**
     * Called through ShowCartCount when the cart changes, so the badge reads the stored count
     * again.
     */
    @Override
    public void setCartCountValue() {
        // Refresh the cart badge when notified
        setCartCountValueText();
    }
}
