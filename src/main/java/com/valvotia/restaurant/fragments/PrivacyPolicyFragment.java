/*
 * Loads the privacy-policy text and shows it as HTML. onCreateView inflates the layout, sets up
 * views, and sends one static-data request with slug "privacy_policy" when a connection exists.
 * DataManager answers through onSuccessRedirection or onFailureRedirection. On success the text is
 * read from the static AppInstance.STATIC_DESCRIPTION and not passed in.
 */
package com.valvotia.restaurant.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;

public class PrivacyPolicyFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    //Activity
    private DashboardActivity mDashboardActivity = null;

    //Context
    private Context mContext;

    //Views
    private ImageView miv_menu_drawer;
    private View mView = null;
    private TextView mtv_about_us;

    //Utility
    private Utility mUtility;

    //Objects
    private DataManager dataManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment aboutUsFragment = new PrivacyPolicyFragment();
        return aboutUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_privacypolicy, container, false);
        initData();
        bindControls();
        // A slow connection still sends the request, after a toast. With no connection only a
        // popup is shown, nothing is requested, and the text view keeps its layout content.
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
            }
            getPrivacyPolicy();
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return mView;
    }

    private void getPrivacyPolicy() {
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "21";
        request.slug = "privacy_policy";
        dataManager.getStaticData(request);
    }

    /**
     * Runs after the inflate, because every findViewById reads from mView.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_about_us = (TextView) mView.findViewById(R.id.tv_about_us);
        mDashboardActivity.hideShowBottomNavigationView(false);
        mUtility.hideVirtualKeyboard();
    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Only task ID 138 fills the view. The progress dialog is hidden only while the fragment
        // is added.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 138:
                    populateView();
                    break;
            }
        }
    }

    /**
     * A null or empty description leaves the current text untouched instead of blanking it.
     */
    private void populateView() {
        if (AppInstance.STATIC_DESCRIPTION != null && !AppInstance.STATIC_DESCRIPTION.isEmpty())
            mtv_about_us.setText(Utility.fromHtml(AppInstance.STATIC_DESCRIPTION));
    }

    /**
     * Shows the server's message as is in a popup; nothing is retried.
     */
    @Override
    public void onFailureRedirection(String error_message) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, error_message);
        }
    }

    /**
     * Runs on every resume, so it is applied again each time the fragment returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
