/*
 * Shows the signed-in customer's loyalty point totals for one restaurant location and opens the
 * earn and redeem screens. On view creation it picks a location from the restaurant details cached
 * in AppInstance, or fetches those details first, and then requests the points; both requests
 * return through onSuccessRedirection, keyed by task ID. With one location the first is used
 * automatically; with several, a bottom sheet that cannot be cancelled forces the user to choose.
 * The chosen index and its QR-code flag are kept for the Earn button, and the location id is saved
 * in shared values.
 */
package com.valvotia.restaurant.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.BottomSheetListAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.Constants;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;
import com.valvotia.restaurant.widget.BottomSheetListView;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

public class RewardsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private Context mContext;
    private Utility mUtility;
    private TextView tvAvailablePoints, tvUsedPoints, tvEarnedPoints;
    private DashboardActivity mDashboardActivity = null;
    private DataManager mDataManager;
    private Button bEarn, bRedeem;
    private String sCustomerId, oneSignal_UserId, sLocationId;
    private BottomSheetListAdapter bottomsheetAdapter;
    /**
     * Index into the cached location list of the last chosen location; stays 0 until a selection
     * is made.
     */
    private int position;
    /**
     * True only when the chosen location's loyalty QR-code status is 1; false until a location is
     * chosen.
     */
    private boolean isQRCodeAvailable;
    private View mView = null;
    private ImageView miv_menu_drawer;

    /**
     * The host must be a DashboardActivity or the cast throws ClassCastException; initData uses
     * this reference, so it has to be set before onCreateView runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be assigned before initData, because every view lookup there goes through it.
        mView = inflater.inflate(R.layout.fragment_rewards, container, false);
        initData();
        // Listeners are attached after initData, since the views they use are only found there.
        bindControls();
        return mView;
    }

    public void initData() {
        this.mContext = getActivity();
        this.mUtility = new Utility(this.mContext);
        this.mDataManager = new DataManager(this.mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        tvAvailablePoints = (TextView) mView.findViewById(R.id.tvAvailablePoints);
        tvUsedPoints = (TextView) mView.findViewById(R.id.tvUsedPoints);
        tvEarnedPoints = (TextView) mView.findViewById(R.id.tvEarnedPoints);
        bEarn = (Button) mView.findViewById(R.id.bEarn);
        bRedeem = (Button) mView.findViewById(R.id.bRedeem);

        //enable bottom navigation
        mDashboardActivity.hideShowBottomNavigationView(true);

        //hide keyboard automatically on start
        this.mUtility.hideVirtualKeyboard();

        // The empty default makes getRewardPoins send nothing when no customer id is stored.
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        oneSignal_UserId = status.getSubscriptionStatus().getUserId();

        // While the order-processed flag is set, neither locations nor points are loaded, so the
        // counters keep their layout values.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // Each level of the cached response is checked; only a non-empty location list lets
            // the screen skip the network request.
            if ((AppInstance.getRestaurantDetails != null)
                    && (AppInstance.getRestaurantDetails.responseData != null)
                    && (AppInstance.getRestaurantDetails.responseData.response != null)
                    && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null)
                    && (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)
                    && (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0)) {

                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                    performOperationOnLocationSelection(0);

                } else {
                    showLocationListing();
                }
            }//hit request to get location
            else {
                // When offline, isNetworkConnected has already shown an error popup, and no
                // request is made.
                if (isNetworkConnected()) {
                    getRestaurantDetails();
                }
            }
        }
    }

    /**
     * Applies the location at the given index of the cached list: it records its id and QR flag,
     * stores the id in shared values and requests that location's points.
     */
    private void performOperationOnLocationSelection(int position) {

        Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
        sLocationId = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).id;

        // Any status other than 1, including 0, turns the Earn screen's QR option off.
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).getLoyalty_qr_code_status() == 1) {
            isQRCodeAvailable = true;
        } else {
            isQRCodeAvailable = false;
        }

        this.position = position;

        //get points of user from server
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            // The stored location id is written when it is empty or differs from the chosen one;
            // every branch then requests points, so choosing the same location again also
            // refreshes the totals.
            mUtility.setSharedValue("location_id", mUtility.checkNullString(sLocationId));
            getRewardPoins(sLocationId);
        } else {
            if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(sLocationId))) {
                mUtility.setSharedValue("location_id", mUtility.checkNullString(sLocationId));
                getRewardPoins(sLocationId);
            } else {
                getRewardPoins(sLocationId);
            }
        }

    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        bEarn.setOnClickListener(this);
        bRedeem.setOnClickListener(this);
    }

    /*hit api to get restaurant listing details*/
    private void getRestaurantDetails() {
        // The dialog is closed in onSuccessRedirection or onFailureRedirection, whichever the
        // DataManager calls back.
        this.mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest objReq = new CartRequest();

        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "21";
        this.mDataManager.getRestaurantDetails(objReq);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.bEarn:
                // Passes the index and QR flag from the last selection, or 0 and false if no
                // location has been chosen yet.
                mDashboardActivity.commitAndAddToBackStack(QRCodeScanFragment.newInstance(position, isQRCodeAvailable), QRCodeScanFragment.class.getSimpleName());
                break;
            case R.id.bRedeem:
                mDashboardActivity.commitAndAddToBackStack(LoyaltyPointsFragment.newInstance(2), LoyaltyPointsFragment.class.getSimpleName());
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Responses that arrive after the fragment has been removed are ignored, so views are only
        // touched while it is attached.
        if (isAdded()) {
            this.mUtility.hideProgressDialog();
            switch (taskID) {
                // restaurant details
                case 103:
                    if ((AppInstance.getRestaurantDetails != null)
                            && (AppInstance.getRestaurantDetails.responseData != null)
                            && (AppInstance.getRestaurantDetails.responseData.response != null)
                            && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null)
                            && (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)
                            && (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0)) {

                        // Same rule as in initData: one location is applied directly, two or more
                        // open the chooser.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            performOperationOnLocationSelection(0);
                        } else {
                            showLocationListing();
                        }
                    }
                    break;

                // loyalty points
                case 129:
                    // If any level of the points response is missing, all three counters are reset
                    // to "0" rather than keeping earlier values.
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                            && AppInstance.getLoyaltyPoints.responseData.response != null) {

                        tvAvailablePoints.setText(mUtility.checkNullInt(AppInstance.getLoyaltyPoints.responseData.response.getAvailable_points()));
                        tvUsedPoints.setText(mUtility.checkNullInt(AppInstance.getLoyaltyPoints.responseData.response.getUsed_points()));
                        tvEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getLoyaltyPoints.responseData.response.getEarned_points()));
                    }
                    else
                    {
                        tvAvailablePoints.setText("0");
                        tvUsedPoints.setText("0");
                        tvEarnedPoints.setText("0");
                    }
                    break;
            }
        }
    }

    private void showLocationListing() {
        // show bottom list
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        dialog.setContentView(R.layout.bottom_sheet_list);
        // The sheet cannot be cancelled, so it only closes when an item is picked.
        dialog.setCancelable(false);

        BottomSheetListView lvBottonSheet = (BottomSheetListView) dialog.findViewById(R.id.lvBottomSheetLV);
        // The adapter receives the cached location list itself, so the clicked row index i maps
        // straight to location.get(i).
        bottomsheetAdapter = new BottomSheetListAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location);
        lvBottonSheet.setAdapter(bottomsheetAdapter);
        lvBottonSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, with three locations, tapping the third row gives i = 2. The sheet
                // closes and location.get(2) becomes the current location.
                dialog.dismiss();
                //change current location
                performOperationOnLocationSelection(i);
            }
        });

        dialog.show();
    }

    public void getRewardPoins(String sLocationId) {

        // With no stored customer id, no request is sent and no dialog is shown, so the counters
        // keep their current text.
        if (!sCustomerId.isEmpty()) {
            this.mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest objRequest = new CartRequest();
            objRequest.authtoken = "YOUR_AUTH_TOKEN";
            objRequest.restaurant_id = "21";
            // Falls back to an empty string when no unique id has been stored.
            objRequest.unique_id = mUtility.getSharedValue("unique_id", "");
            objRequest.customer_id = sCustomerId;
            objRequest.location_id = sLocationId;

            mDataManager.getLoyaltyPointsData(objRequest);
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Closes the progress dialog opened by either request and shows the message passed in.
        this.mUtility.hideProgressDialog();
        this.mUtility.errorPopup(this.mContext, errorMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns true whenever a connection exists, and only warns with a toast when it is slow.
     * Returns false, after showing an error popup, only when there is no connection.
     */
    public boolean isNetworkConnected() {
        boolean isConnected = true;
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(this.mContext)) {
                mUtility.showToast(this.mContext, getResources().getString(R.string.slowInternetNetwork), 1);
            }
        } else {
            mUtility.errorPopup(this.mContext, getResources().getString(R.string.noNetwork));
            isConnected = false;
        }
        return isConnected;
    }
}
