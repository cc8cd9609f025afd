/*
 * Shows the terms and conditions text fetched from the backend. onCreateView inflates the layout
 * and sets up helpers and the drawer button. If the device is connected, it then requests static
 * content with the "terms_and_conditions" slug; if not, it shows an error popup and sends no
 * request. The reply arrives as task 138 in onSuccessRedirection, which renders the shared
 * AppInstance.STATIC_DESCRIPTION as HTML into the text view.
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
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

/**
 * 条款与条件页面
 */
public class TermsAndConditionFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    /**
     * Assigned in onAttach; initData and onClick depend on it being a DashboardActivity.
     */
    private DashboardActivity mDashboardActivity = null;
    //根视图
    private View mView = null;
    //上下文
    private Context mContext;
    //自定义的工具类
    private Utility mUtility;
    //后台获取数据的管理类
    private DataManager dataManager;
    //菜单抽屉按钮
    private ImageView miv_menu_drawer;
    //显示条款内容
    private TextView mtv_about_us;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    public TermsAndConditionFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TermsAndConditionFragment.
     */
    public static TermsAndConditionFragment newInstance() {
        // Takes no arguments, so the fragment needs no bundle and has no state to restore.
        TermsAndConditionFragment aboutUsFragment = new TermsAndConditionFragment();
        return aboutUsFragment;
    }

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_termsandcondition, container, false);
        //初始化视图控件
        initData();
        //设置控件点击时的触发事件
        bindControls();

        //有网络时从后台获取条款内容
        if (NetworkUtils.isConnected(mContext)) {
            // A slow connection only warns with a long toast; the request is still made.
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork),
                        Toast.LENGTH_LONG);
            }
            // Must run after initData, because it uses mUtility and dataManager created there.
            getTermsAndConditions();
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }


        return mView;
    }

    /**
     * api 请求
     * 获取条款与条件的静态内容
     **/
    private void getTermsAndConditions() {
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        // The slug selects which static page the backend returns; the reply is read in
        // populateView.
        request.slug = "terms_and_conditions";
        //发起请求
        dataManager.getStaticData(request);
    }

    /**
     * 初始化变量
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this fragment routes request results back to onSuccessRedirection and
        // onFailureRedirection.
        dataManager = new DataManager(mContext, this);

        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_about_us = (TextView) mView.findViewById(R.id.tv_about_us);
        // Passes false, unlike the rewards screen, which passes true.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mUtility.hideVirtualKeyboard();
    }

    /**
     * 绑定事件
     */
    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }
    }

    /**
     * 请求成功后的处理
     *
     * @param taskID 请求的任务ID
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        // Skips all view work if the fragment was detached before the reply arrived.
        if (isAdded()) {
            mUtility.hideProgressDialog();

            switch (taskID) {
                //静态内容
                case 138:
                    populateView();
                    break;
            }
        }
    }

    /**
     * 显示获取到的静态内容
     */
    private void populateView() {
        // A null or empty description leaves whatever text the layout already shows.
        if (AppInstance.STATIC_DESCRIPTION != null && !AppInstance.STATIC_DESCRIPTION.isEmpty()) {
            mtv_about_us.setText(Utility.fromHtml(AppInstance.STATIC_DESCRIPTION));
        }
    }

    /**
     * 处理错误的情况
     *
     * @param errorMessage 错误信息，在弹框中显示
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so the back-press handling is installed again when the
        // fragment returns to the foreground.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
