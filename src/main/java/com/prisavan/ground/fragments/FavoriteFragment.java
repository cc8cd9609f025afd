/*
 * Lists the signed-in customer's favourite orders. onCreateView runs initData, then bindControls,
 * then getFavoriteOrders; the last two rely on the views and helpers that initData sets up.
 * DataManager reports back through onSuccessRedirection or onFailureRedirection. On success the
 * list is filled from the shared AppInstance order-history listing; otherwise the empty message or
 * an error popup is shown. The cart badge is read from the stored "CartCout" value, both at start
 * and whenever a row calls setCartCountValue.
 */
package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.prisavan.ground.interfaces.ShowCartCount;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

/**
 * Purpose - The customer's favourite orders (the order-history call with sort_by "favorite_orders");
 * a row opens the order's details through OrderHistoryAdapter
 */
public class FavoriteFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener,
        CallBackForRedirection, ShowCartCount {
    /**
     * Set in onAttach by a cast, so a host activity that is not a DashboardActivity fails there
     * with a ClassCastException.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private DataManager mDataManager;
    /**
     * Read once in initData with "" as the default; an empty value stops getFavoriteOrders before
     * any request is built.
     */
    private String sCustomerId;

    private ImageView miv_menu_drawer;
    private TextView miv_cart_count, mtv_error_msg;
    private RelativeLayout mRl_cart_listing;
    private ListView mlv_favorite_orders;

    /**
     * Defined here after attaching to an activity i.e parent activity
     *
     * @param activity defined the activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Defined to get the instance of the fragment
     *
     * @return this fragment
     */
    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Must come first: bindControls and getFavoriteOrders use the views, mUtility and
        // mDataManager assigned here.
        initData();
        bindControls();
        getFavoriteOrders();
        return mView;
    }

    /***********
     * Defined to initialise the variables and views.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // This fragment is passed as DataManager's callback, so the listing's result arrives in
        // onSuccessRedirection or onFailureRedirection below.
        mDataManager = new DataManager(mContext, this);
        sCustomerId = mUtility.getSharedValue("customer_id", "");

        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        miv_cart_count = (TextView) mView.findViewById(R.id.iv_cart_count);
        mRl_cart_listing = (RelativeLayout) mView.findViewById(R.id.rl_cart_listing);
        mlv_favorite_orders = (ListView) mView.findViewById(R.id.lv_favorite_orders);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);

        mUtility.hideVirtualKeyboard();
        mDashboardActivity.hideShowBottomNavigationView(false);
        setCartCountValueText();
    }

    /*********************
     * onClickListener of the views.
     */
    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mRl_cart_listing.setOnClickListener(this);
    }

    private void setCartCountValueText() {
        // A stored count of 0, or no stored count, hides the badge. A stored 3, for example, shows
        // the text "3".
        if (mUtility.getIntSharedValue("CartCout", 0) == 0) {
            miv_cart_count.setVisibility(View.GONE);
        } else {
            miv_cart_count.setVisibility(View.VISIBLE);
            miv_cart_count.setText(String.valueOf(mUtility.getIntSharedValue("CartCout", 0)));
        }
    }

    /**
     * Without a signed-in customer there are no favourites: the empty message shows and nothing is
     * sent.
     */
    private void getFavoriteOrders() {
        if (sCustomerId.isEmpty()) {
            showEmptyMessage();
            return;
        }
        // When offline, isNetworkAvailable has already shown its popup, so no progress dialog
        // appears and the list keeps its current state.
        if (isNetworkAvailable()) {
            // Shown before the request. Both callbacks hide it, so each request needs exactly one
            // of them to come back.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "14";
            request.customer_id = sCustomerId;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.sort_by = "favorite_orders";
            mDataManager.getOrderHistoryListing(request);
        }
    }

    private void showEmptyMessage() {
        mlv_favorite_orders.setVisibility(View.GONE);
        mtv_error_msg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.rl_cart_listing:
                // The cart opens only when the stored count is non-zero and a cart location is
                // stored.
                if (mUtility.getIntSharedValue("CartCout", 0) != 0
                        && !mUtility.getSharedValue("add_to_cart_location_id", "").isEmpty()
                        && !mUtility.getSharedValue("add_to_cart_location_id", "").equalsIgnoreCase("0")) {
                    // Reaching here, the stored cart location id is neither empty nor "0". It
                    // becomes the cart screen's location, and the two other arguments are empty.
                    Fragment cartListingFragment = CartListingFragment.newInstance(mUtility.getSharedValue("add_to_cart_location_id", ""), "", "");
                    mDashboardActivity.commitAndAddToBackStack(cartListingFragment, CartListingFragment.class.getSimpleName());
                } else {
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noItemsInCart));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Hidden before the isAdded check, so the dialog closes even when the answer arrives after
        // the fragment has left its activity.
        mUtility.hideProgressDialog();
        // A detached fragment has no usable resources or views, so the result is dropped apart
        // from closing the dialog.
        if (isAdded()) {
            switch (taskID) {
                case 125:
                    // Every link of the chain is checked. A null anywhere, or an empty order list,
                    // shows the empty message instead of an empty list.
                    if (AppInstance.getOrderHistoryListing != null && AppInstance.getOrderHistoryListing.responseData != null
                            && AppInstance.getOrderHistoryListing.responseData.response != null
                            && AppInstance.getOrderHistoryListing.responseData.response.getOrder() != null
                            && !AppInstance.getOrderHistoryListing.responseData.response.getOrder().isEmpty()) {
                        mtv_error_msg.setVisibility(View.GONE);
                        mlv_favorite_orders.setVisibility(View.VISIBLE);
                        // This fragment is passed twice because it implements both callback
                        // interfaces the adapter takes. That lets a row refresh the badge through
                        // setCartCountValue.
                        mlv_favorite_orders.setAdapter(new OrderHistoryAdapter(mContext,
                                AppInstance.getOrderHistoryListing.responseData.response.getOrder(), mDashboardActivity, this, this));
                    } else {
                        showEmptyMessage();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // As in onSuccessRedirection, the dialog is closed first, whether or not the fragment is
        // still added.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // The server's "no orders" answer shows the empty message in place instead of a popup.
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.orderNotFound))) {
                showEmptyMessage();
            } else {
                mUtility.errorPopup(mContext, errorMessage);
            }
        }
    }

    @Override
    public void onCallBack(int taskID, String data, int groupPosition, int childPosition, String location_id, String locationName) {

    }

    @Override
    public void onResult(int tasksID) {

    }

    /**
     * Refresh the cart badge when a row changed the stored cart
     */
    @Override
    public void setCartCountValue() {
        setCartCountValueText();
    }

    /**
     * Detect the "back" key event when this fragment is displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume, because another screen may have replaced the back
        // handling while this one was hidden.
        mUtility.backPressed(mView, mDashboardActivity);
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
