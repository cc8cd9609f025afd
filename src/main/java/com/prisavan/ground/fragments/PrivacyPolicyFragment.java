/*
 * Loads the privacy-policy text from the server and shows it as formatted HTML, with a drawer
 * button as its only control. onCreateView checks connectivity and calls getPrivacyPolicy, which
 * asks DataManager for the static page with the slug "privacy_policy". The reply arrives later in
 * onSuccessRedirection, and populateView reads the text from the shared
 * AppInstance.STATIC_DESCRIPTION. Failures show the server's message in a popup.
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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

/**
 * Privacy policy
 * Child Fragment of Dashboard
 */
public class PrivacyPolicyFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private Context mContext;
    private Utility mUtility;

    private ImageView miv_menu_drawer;
    private TextView mtv_about_us;

    private DashboardActivity mDashboardActivity = null;
    private View mView = null;

    private DataManager dataManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException for any other host activity; the drawer and
        // bottom-navigation calls depend on it.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment aboutUsFragment = new PrivacyPolicyFragment();

        return aboutUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_privacypolicy, container, false);

        // init data
        initData();

        // Bind controls
        bindControls();


        // A slow connection still fetches, after a toast; with no connection only a popup is shown
        // and the text view keeps its layout content.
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
        // Show progress dialog
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));

        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        // The slug picks which static page the server returns.
        request.slug = "privacy_policy";

        // Asynchronous: the result reaches this fragment's callbacks, because the DataManager was
        // built with this as its listener.
        dataManager.getStaticData(request);
    }

    /**
     * Init your data here
     */
    public void initData() {

        // Must run before bindControls and the fetch, which both use the objects and views set up
        // here.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);


        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_about_us = (TextView) mView.findViewById(R.id.tv_about_us);
        // Remove the bottom navigation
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
                // Show drawer
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        //Check whether fragment is currently added to activity or not
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // Only task 138 fills the text; any other id just closes the progress dialog.
                case 138:
                    populateView();
                    break;
            }
        }
    }

    private void populateView() {
        // A null or empty description leaves the text view unchanged.
        if (AppInstance.STATIC_DESCRIPTION != null && !AppInstance.STATIC_DESCRIPTION.isEmpty()) {
            mtv_about_us.setText(Utility.fromHtml(AppInstance.STATIC_DESCRIPTION));
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        //Check whether fragment is currently added to activity or not
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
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
}
