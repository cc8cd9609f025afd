/*
 * Shows the signed-in customer's order history in a list, filtered by status tabs, and lets the
 * user refresh it by swiping. A tab choice or a refresh becomes a sort_by key, and
 * getOrderHistoryDetails sends it through DataManager. The result returns through
 * onSuccessRedirection or onFailureRedirection. On success the list is rebuilt from the shared
 * AppInstance.getOrderHistoryListing, and a one-time rate-or-share popup may appear. onAttach must
 * run before onCreateView, and initData before bindControls and any request, because those steps
 * set the activity, Utility, DataManager and views that later calls use.
 */
package com.norvira.place.fragments;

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
import android.widget.Toast;

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.adapters.OrderHistoryAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.interfaces.CallBackForRedirection;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.interfaces.ServiceRedirection;
import com.norvira.place.interfaces.ShowCartCount;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.Constants;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;

public class OrderHistoryFragment extends Fragment implements RetrofitServiceRedirection,ServiceRedirection,View.OnClickListener,CallBackForRedirection,ShowCartCount {
    private DashboardActivity mDashboardActivity = null;
    private ImageView miv_menu_drawer;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private final String TAG = OrderHistoryFragment.class.getSimpleName();
    private DataManager dataManager;
    private ListView mOrderDetailsListView;
    private String sCustomerId;
    private TextView mtv_error_msg,miv_cart_count;
    private RelativeLayout mRl_cart_listing;
    private TabLayout mTabLayout;
    private String sort_by;
    /**
     * Static, so it is shared by every instance of this fragment and kept when the fragment is
     * recreated; onSuccessRedirection reads it.
     */
    private static int selectedTabNo = 0;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException on attach.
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
        // Must be read before the first request, because getOrderHistoryDetails calls isEmpty on
        // it and would throw if it were still null.
        sCustomerId = mUtility.getSharedValue("customer_id","");
        getOrderHistoryDetails("all");
        return mView;
    }

    /**
     * Sends a request only when a customer id is stored and the network check passes. Otherwise it
     * just clears the swipe indicator, so a refresh never spins forever. The progress dialog it
     * opens is closed in both result callbacks.
     */
    private void getOrderHistoryDetails(String sort_by){
        // The id check comes first, so a signed-out user never sees the no-network popup that
        // isNetworkAvailable would show.
        if (!sCustomerId.isEmpty() && isNetworkAvailable()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest cartRequest = new CartRequest();
            cartRequest.authtoken = "YOUR_AUTH_TOKEN";
            cartRequest.restaurant_id = "32";
            cartRequest.customer_id = sCustomerId;
            cartRequest.unique_id = mUtility.getSharedValue("unique_id","");
            cartRequest.sort_by = sort_by;
            dataManager.getOrderHistoryListing(cartRequest);
        } else {
            swipeContainer.setRefreshing(false);
        }
    }
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext,this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mOrderDetailsListView = (ListView) mView.findViewById(R.id.lv_order_history);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        mUtility.hideVirtualKeyboard();
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        miv_cart_count = (TextView) mView.findViewById(R.id.iv_cart_count);
        // Starts as "all" to match the first tab and the first request sent from onCreateView.
        sort_by = "all";
        mRl_cart_listing = (RelativeLayout) mView.findViewById(R.id.rl_cart_listing);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
        // Tabs are added in a fixed order, and onTabSelectedListener maps each position to a sort
        // key by that order. Inserting or reordering a tab here shifts every filter.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.all)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.favorite)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.accept)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.decline)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.pending)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.in_preparation)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.complete)));
        setCartCountValueText();
    }

    /**
     * Hides the badge when the stored count is 0. Otherwise it shows the number, so a count of 3
     * displays "3".
     */
    private void setCartCountValueText(){
        if(mUtility.getIntSharedValue("CartCout",0) == 0){
            miv_cart_count.setVisibility(View.GONE);
        }else{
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
     * The refresh indicator is cleared in onSuccessRedirection and onFailureRedirection, or in
     * getOrderHistoryDetails when no request is sent, never here.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeContainer.setRefreshing(true);
            getOrderHistoryDetails(sort_by);
        }
    };

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Maps the tab position to a server sort key. For example, position 4 gives
            // "pending_orders", and position 0 or any unmapped position stays "all".
            selectedTabNo = tab.getPosition();
            // Redraws the list from the last cached listing at once, before the new filtered
            // request returns.
            onTabChanges(selectedTabNo);
            sort_by = "all";
            if(selectedTabNo == 1){
                sort_by = "favorite_orders";
            }else if(selectedTabNo == 2){
                sort_by = "accept";
            }else if(selectedTabNo == 3){
                sort_by = "decline";
            }else if(selectedTabNo == 4){
                sort_by = "pending_orders";
            }else if(selectedTabNo == 5){
                sort_by = "in_preparation";
            }else if(selectedTabNo == 6){
                sort_by = "completed";
            }
            getOrderHistoryDetails(sort_by);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            Log.e(TAG,"On tab Unselected");
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            Log.e(TAG,"On tab Release");

        }
    };

    /**
     * Builds a fresh adapter only when every level of the cached listing down to its order list is
     * non-null, so an empty or failed load leaves the current adapter in place.
     */
    private void onTabChanges(int index) {
        if(AppInstance.getOrderHistoryListing != null && AppInstance.getOrderHistoryListing.responseData != null &&
                AppInstance.getOrderHistoryListing.responseData.response != null &&
                AppInstance.getOrderHistoryListing.responseData.response.getOrder()!=null){
            OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(mContext,AppInstance.getOrderHistoryListing.responseData.response.getOrder(),mDashboardActivity,this,this);
            mOrderDetailsListView.setAdapter(orderHistoryAdapter);

        }
    }

    /**
     * Shows a non-cancelable dialog after a completed order. Until Rate_App is set it asks for a
     * store rating; after that it offers to share the app instead.
     */
    private void showPopUpOrderPlacedSuccessfully(){
        final Dialog mDialog = new Dialog(mContext,android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.popup_rate_share);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        TextView tvMsg = (TextView) mDialog.findViewById(R.id.tvMsg);
        Button bYes = (Button) mDialog.findViewById(R.id.bYes);
        Button bLater = (Button) mDialog.findViewById(R.id.bLater);
        if(mUtility.getBooleanSharedValue("Rate_App",false)){
            tvMsg.setText(getResources().getString(R.string.orderSuccess)+"\n\n"+
                    mContext.getResources().getString(R.string.share_app_msg));
            bYes.setText(mContext.getResources().getString(R.string.share_app));
        }else{
            tvMsg.setText(getResources().getString(R.string.orderSuccess)+"\n\n"+
                    mContext.getResources().getString(R.string.rate_us_msg));
            bYes.setText(mContext.getResources().getString(R.string.rate_us));
        }

        bYes.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismisses first, so the dialog is gone before any other activity is launched.
                mDialog.dismiss();
                if(mUtility.getBooleanSharedValue("Rate_App",false)){
                    // Sharing needs the stored App_Url. When that value is empty, only a log line
                    // is written and nothing is shown to the user.
                    if(!mUtility.getSharedValue("App_Url","").isEmpty()){
                        String stringToShare = mContext.getResources().getString(R.string.share_app_detail_msg1)+ mContext.getResources().getString(R.string.app_name)+
                                mContext.getResources().getString(R.string.share_app_detail_msg2)+" \n"+mUtility.getSharedValue("App_Url","");
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT,stringToShare);
                        startActivity(Intent.createChooser(sharingIntent,"Share Using"));
                    }else{
                        Log.e("Play Store URL","Play Store URL is Empty");
                    }

                }else {
                    // Set before the launch is attempted, so the next popup offers sharing even if
                    // no store page could be opened.
                    mUtility.setBooleanSharedValue("Rate_App",true);
                    final String appPackageName = mContext.getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        if(!mUtility.getSharedValue("App_Url","").isEmpty()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUtility.getSharedValue("App_Url",""))));
                        }
                    }
                }

            }
        });

        bLater.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.rl_cart_listing:
                // The cart opens only when the stored count is non-zero and the stored location id
                // is not "0". A missing id reads as "" and is not equal to "0", so it still opens
                // the cart.
                if(mUtility.getIntSharedValue("CartCout",0) == 0 ){
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                }else{
                    if(!mUtility.getSharedValue("add_to_cart_location_id","").equalsIgnoreCase("0")){
                        Fragment cartlistingFragment = CartListingFragment.newInstance(mUtility.getSharedValue("add_to_cart_location_id",""),"","");
                        mDashboardActivity.commitAndAddToBackStack(cartlistingFragment, CartListingFragment.class.getSimpleName());
                    }else{
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Hidden before the isAdded check, so the dialog closes even if the fragment has been
        // detached.
        mUtility.hideProgressDialog();
        if(isAdded()) {
            switch (taskID) {
                case 125:
                    // The flag is cleared before the popup shows, so later refreshes of the list
                    // do not show it again.
                    if(Constants.ConditionalConstant.IS_ORDER_PROCESSED){
                        Constants.ConditionalConstant.IS_ORDER_PROCESSED = false;
                        showPopUpOrderPlacedSuccessfully();
                    }
                    swipeContainer.setRefreshing(false);
                    mtv_error_msg.setVisibility(View.GONE);
                    mOrderDetailsListView.setVisibility(View.VISIBLE);
                    // Redraws from the listing that DataManager stored in AppInstance.
                    onTabChanges(selectedTabNo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResult(int tasksID) {

    }

    @Override
    public void onCallBack(int taskID,String data,int groupPosition,int childPosition,String location_id,String locationName){

    }

    /**
     * Compares the message text case-insensitively against string resources, so errorMessage must
     * not be null. "Order not found" shows the empty-state text. The no-items-in-cart error
     * triggers a new request with "all" rather than the current tab's key. Any other message
     * appears in a popup.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        if(isAdded()) {
            swipeContainer.setRefreshing(false);
            if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.orderNotFound))){
                mOrderDetailsListView.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
            }else if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.noItemsInCartErr))){
                getOrderHistoryDetails("all");
            }
            else{
                mUtility.errorPopup(mContext, errorMessage);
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

    /**
     * Returns false and shows a popup only when there is no connection. A slow connection still
     * returns true, after showing a short toast.
     */
    private boolean isNetworkAvailable() {
        boolean mFlag = true;
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext))
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork),Toast.LENGTH_SHORT);
        } else {
            mFlag = false;
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return mFlag;
    }

    @Override
    public void setCartCountValue() {
        setCartCountValueText();

    }
}
