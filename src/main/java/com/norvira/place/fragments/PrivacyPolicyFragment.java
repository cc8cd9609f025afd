/*
 * Loads the privacy policy text from the server and shows it as formatted HTML. onCreateView
 * checks the network and starts the request through DataManager. The request asks for the
 * "privacy_policy" slug, and the result comes back through onSuccessRedirection with task 138.
 * populateView then reads the shared AppInstance.STATIC_DESCRIPTION and renders it.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;

public class PrivacyPolicyFragment extends Fragment implements RetrofitServiceRedirection,View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private ImageView miv_menu_drawer;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private TextView mtv_about_us;
    private DataManager dataManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a DashboardActivity host; initData and onClick depend on it.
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
        // A slow connection still sends the request after a long toast. Only a missing connection
        // skips it and shows a popup.
        if (NetworkUtils.isConnected(mContext)) {
            if (!NetworkUtils.isConnectedFast(mContext))
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork),Toast.LENGTH_LONG);
            getPrivacyPolicy();
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return mView;
    }

    /**
     * The progress dialog opened here is closed by either result callback, but only while the
     * fragment is still added.
     */
    private void getPrivacyPolicy(){
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        CartRequest cartRequest = new CartRequest();
        cartRequest.authtoken = "YOUR_AUTH_TOKEN";
        cartRequest.restaurant_id = "32";
        cartRequest.slug = "privacy_policy";
        dataManager.getStaticData(cartRequest);
    }
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext,this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_about_us = (TextView) mView.findViewById(R.id.tv_about_us);
        mDashboardActivity.hideShowBottomNavigationView(false);
        mUtility.hideVirtualKeyboard();
    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Results that arrive after the fragment has left its activity are ignored, which avoids
        // resource lookups on a detached fragment.
        if(isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 138:
                    populateView();
                    break;
                default:
                    break;
            }
        }
    }

    private void populateView(){
        // A null or empty description leaves the text view unchanged rather than clearing it.
        if(AppInstance.STATIC_DESCRIPTION != null && !AppInstance.STATIC_DESCRIPTION.isEmpty()) {
            mtv_about_us.setText(Utility.fromHtml(AppInstance.STATIC_DESCRIPTION));
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        if(isAdded()) {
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
