/*
 * Shows the customer's loyalty points (available, used and earned) for one restaurant location.
 * When the view is created and the order-processed flag is not set, a location is picked from the
 * cached restaurant details: directly if there is exactly one, through a bottom sheet if there are
 * several, or after fetching the details first if none are cached. The chosen location ID is
 * stored in shared preferences and the points are requested for it. Results arrive through
 * onSuccessRedirection, keyed by task ID, and are read from static fields on AppInstance. The
 * chosen position and QR-code flag are kept for the Earn button.
 */
package com.prisavan.ground.fragments;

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
import android.widget.Toast;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.BottomSheetListAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;
import com.prisavan.ground.widget.BottomSheetListView;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

/**
 * 积分页面，显示可用、已用和已赚取的积分
 */
public class RewardsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so initData can call into the host safely.
     */
    private DashboardActivity mDashboardActivity = null;
    //根视图
    private View mView = null;
    private ImageView miv_menu_drawer;
    //后台获取数据的管理类
    private DataManager mDataManager;
    //上下文
    private Context mContext;
    //自定义的工具类
    private Utility mUtility;
    //可用点
    private TextView tvAvailablePoints;
    //用掉的点
    private TextView tvUsedPoints;
    //赚到的点
    private TextView tvEarnedPoints;
    private Button bEarn;
    private Button bRedeem;
    private String sCustomerId;
    //底部弹出的框
    private BottomSheetListAdapter bottomsheetAdapter;

    private String sLocationId;
    private boolean isQRCodeAvailable;
    private String oneSignal_UserId;
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than DashboardActivity.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_rewards, container, false);
        //初始化视图控件
        initData();
        //绑定控件点击等触发事件
        bindControls();
        return mView;
    }

    /**
     * 加载资源，包括类的初始化
     */
    public void initData() {
        // This relies on mView already being inflated, so initData must be called after inflate in
        // onCreateView.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        tvAvailablePoints = (TextView) mView.findViewById(R.id.tvAvailablePoints);
        tvUsedPoints = (TextView) mView.findViewById(R.id.tvUsedPoints);
        tvEarnedPoints = (TextView) mView.findViewById(R.id.tvEarnedPoints);
        bEarn = (Button) mView.findViewById(R.id.bEarn);
        bRedeem = (Button) mView.findViewById(R.id.bRedeem);

        mDashboardActivity.hideShowBottomNavigationView(true);
        mUtility.hideVirtualKeyboard();
        // Defaults to an empty string, and getRewardPoins then sends no request, so a user with no
        // stored customer sees no points.
        sCustomerId = mUtility.getSharedValue("customer_id", "");

        //获取推送消息返回的ID
        final OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        oneSignal_UserId = status.getSubscriptionStatus().getUserId();

        //订单未处理时才加载地点和积分
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            //该验证是为了确认是否返回了餐厅业务数据，以及location的信息，如果是则展示弹出框
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails
                    .responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData
                    .response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response
                    .restaurant.location.size() > 0) {
                //如果只有一个location ，则不展示弹出框
                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                    // With a single location there is nothing to choose, so index 0 is selected
                    // without showing the sheet.
                    performOperationOnLocationSelection(0);
                } else {
                    //展示底部弹出框
                    showLocationListing();
                }
            } else {//如果餐厅信息还没有获得，则重新获取
                // When offline, isNetworkConnected has already shown the error popup, so no
                // request is made and the screen keeps its layout defaults.
                if (isNetworkConnected()) {
                    getRestaurantDetails();
                }
            }
        }
    }

    private void performOperationOnLocationSelection(int pos) {
        Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;

        // pos must be a valid index into the location list; it is either 0 or the row index tapped
        // in the bottom sheet.
        sLocationId = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(pos).id;

        //该地点是否提供积分二维码
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(pos)
                .getLoyalty_qr_code_status() == 1) {
            isQRCodeAvailable = true;
        } else {
            isQRCodeAvailable = false;
        }

        // Kept for the Earn button. Until a location is chosen, position and isQRCodeAvailable
        // keep their Java defaults of 0 and false.
        position = pos;

        //保存所选地点ID后获取积分
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            // Every branch ends in the same points request; they differ only in whether the stored
            // location_id is rewritten. It is written here because nothing is stored yet.
            mUtility.setSharedValue("location_id", mUtility.checkNullString(sLocationId));
            getRewardPoins(sLocationId);
        } else {
            //不为空，判断是否一致，不一致就修改一下
            if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility
                    .checkNullString(sLocationId))) {
                // Rewritten only when the stored ID differs ignoring case. For example, a stored
                // "A7" and a selected "a7" count as equal and leave preferences untouched.
                mUtility.setSharedValue("location_id", mUtility.checkNullString
                        (sLocationId));
                getRewardPoins(sLocationId);
            } else {//else status remain same
                getRewardPoins(sLocationId);
            }
        }
    }

    /**
     * 绑定控件的点击等触发事件
     */
    public void bindControls() {
        // All three views share this fragment as listener, and onClick tells them apart by view
        // ID.
        miv_menu_drawer.setOnClickListener(this);
        bEarn.setOnClickListener(this);
        bRedeem.setOnClickListener(this);
    }

    /**
     * API 请求 - 从后台获取餐厅信息
     */
    private void getRestaurantDetails() {
        //请等待~~
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        // The reply comes back as task 103 in onSuccessRedirection, which repeats the same
        // single-or-many location choice as initData.
        CartRequest objReq = new CartRequest();
        //令牌
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        //餐厅ID
        objReq.restaurant_id = "14";
        //请求的业务，这里是‘获取餐厅信息’
        mDataManager.getRestaurantDetails(objReq);
    }

    /**
     * 处理按钮点击
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击获得点的按钮
            case R.id.bEarn:
                // The scan screen gets the last selected location index and its QR-code flag.
                mDashboardActivity.commitAndAddToBackStack(QRCodeScanFragment.newInstance(position, isQRCodeAvailable),
                        QRCodeScanFragment.class.getSimpleName());
                break;
            //点击使用点的按钮
            case R.id.bRedeem:
                mDashboardActivity.commitAndAddToBackStack(LoyaltyPointsFragment.newInstance(2),
                        LoyaltyPointsFragment.class.getSimpleName());
                break;
            //点击打开抽屉入口的按钮
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }
    }


    @Override
    public void onSuccessRedirection(int taskID) {
        // Callbacks can arrive after the fragment is detached, so views and resources are touched
        // only while it is still added.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                //餐厅信息
                case 103:
                    // Same null chain as in initData. If the fetched details still hold no
                    // locations, nothing is selected and no points are requested.
                    if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData
                            != null && AppInstance.getRestaurantDetails.responseData.response != null &&
                            AppInstance.getRestaurantDetails.responseData.response.restaurant != null &&
                            AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null &&
                            AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {
                        //只有一个地点，直接选择
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            performOperationOnLocationSelection(0);
                        } else {//多个地点，则把地点信息列出来
                            showLocationListing();
                        }
                    }
                    break;
                //积分数据
                case 129:
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                            && AppInstance.getLoyaltyPoints.responseData.response != null) {
                        tvAvailablePoints.setText(mUtility.checkNullInt(AppInstance.getLoyaltyPoints.responseData
                                .response.getAvailable_points()));
                        tvUsedPoints.setText(mUtility.checkNullInt(AppInstance.getLoyaltyPoints.responseData.response
                                .getUsed_points()));
                        tvEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getLoyaltyPoints.responseData
                                .response.getEarned_points()));
                    } else {//没有的话，全部设置为0
                        // Any missing level of the points response shows all three counters as 0,
                        // not stale values.
                        tvAvailablePoints.setText("0");
                        tvUsedPoints.setText("0");
                        tvEarnedPoints.setText("0");
                    }
                    break;
            }
        }
    }

    /**
     * 显示餐厅地点的底部弹出框
     * 先将位置信息放入 list，list 放入adapt，adapt 放到 lv，lv放到 dialog，dialog show
     */
    private void showLocationListing() {
        // The sheet cannot be cancelled, so the user must pick a location before points are
        // loaded.
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        dialog.setContentView(R.layout.bottom_sheet_list);
        dialog.setCancelable(false);

        final BottomSheetListView lvBottonSheet = (BottomSheetListView) dialog.findViewById(R.id.lvBottomSheetLV);
        // Adapter rows follow the location list order, so the clicked row index i maps directly to
        // location.get(i).
        bottomsheetAdapter = new BottomSheetListAdapter(mContext, AppInstance.getRestaurantDetails.responseData
                .response.restaurant.location);
        lvBottonSheet.setAdapter(bottomsheetAdapter);

        lvBottonSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The sheet is dismissed before the selection starts, so the progress dialog from
                // the points request is not shown beneath it.
                dialog.dismiss();
                performOperationOnLocationSelection(i);
            }
        });

        dialog.show();
    }

    /**
     * 请求该地点的积分
     *
     * @param location_id 地点ID
     */
    public void getRewardPoins(String location_id) {
        // Without a customer ID no progress dialog is shown and no request is made.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "14";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id = location_id;
            // The reply arrives as task 129 in onSuccessRedirection, which fills the three
            // counters.
            mDataManager.getLoyaltyPointsData(request);
        }
    }

    /**
     * 访问异常后的操作
     *
     * @param errorMessage 错误原因，在错误弹框中显示
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        // Closes the progress dialog opened by whichever request failed, then shows the message.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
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
     * 判断网络状态
     *
     * @return boolean ，true请求继续进行
     */
    public boolean isNetworkConnected() {
        // A slow but working connection still returns true; the user only gets a long toast
        // warning.
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, getResources().getString(R.string.slowInternetNetwork), Toast
                        .LENGTH_LONG);
            }
            return true;
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
            return false;
        }
    }
}
