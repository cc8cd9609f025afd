/*
 * Shows the about-us text inside the dashboard activity. When the view is created, it inflates the
 * layout and looks up its views and helpers. It then either renders the description already cached
 * in AppInstance.aboutUs or, when that description is missing or empty, asks DataManager to fetch
 * it. DataManager answers through this fragment's RetrofitServiceRedirection callbacks, and a
 * success for task 105 renders the cached text again. The menu icon only toggles the activity's
 * drawer.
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

public class AboutUsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener{

    //Initialization of variables
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private DashboardActivity mDashboardActivity = null;
    private DataManager mDataManager;

    //views
    private ImageView miv_menu_drawer;
    private TextView mtv_about_us;


    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a DashboardActivity; initData,
        // onClick and onResume all rely on this reference.
        this.mDashboardActivity = (DashboardActivity) activity;
    }

    public static AboutUsFragment newInstance() {

        AboutUsFragment aboutUsFragment = new AboutUsFragment();
        return aboutUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mView must be assigned before initData runs, because initData finds every child view
        // through it.
        mView= inflater.inflate(R.layout.fragment_aboutus, container, false);

        initData();
        bindControls();

        // This is the same null chain that populateView checks, so the cached text is shown
        // without a request only when every link exists and the description is non-empty.
        if (AppInstance.aboutUs != null && AppInstance.aboutUs.responseData != null && AppInstance.aboutUs.responseData.response != null && AppInstance.aboutUs.responseData.response.about_us != null && AppInstance.aboutUs.responseData.response.about_us.getDescription() != null && !AppInstance.aboutUs.responseData.response.about_us.getDescription().isEmpty()){
            populateView();
        }else{
            if(NetworkUtils.isConnected(mContext)){
                // A slow connection only adds a warning toast; the request is still sent.
                if(!NetworkUtils.isConnectedFast(mContext)){
                    mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
                }
                getAboutUsInfo();
            }else{
                // When offline, no request is made and no progress dialog is shown, so the text
                // view keeps whatever the layout gives it.
                mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
            }
        }

        return mView;
    }

    //preparing data to display from API response
    private void populateView(){

        // The check is repeated because onSuccessRedirection also calls this method, and the reply
        // may still lack a description; in that case the text view is left unchanged.
        if(AppInstance.aboutUs != null && AppInstance.aboutUs.responseData != null && AppInstance.aboutUs.responseData.response != null && AppInstance.aboutUs.responseData.response.about_us != null && AppInstance.aboutUs.responseData.response.about_us.getDescription() != null && !AppInstance.aboutUs.responseData.response.about_us.getDescription().isEmpty()){
            mtv_about_us.setText(Utility.fromHtml(AppInstance.aboutUs.responseData.response.about_us.getDescription()));
        }
    }

    //request the about us information from the web service
    private void getAboutUsInfo() {
        // The dialog stays up until onSuccessRedirection or onFailureRedirection hides it.
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        mDataManager.aboutUs(request);
    }

    //set initial parameters and views
    public void initData(){
        // The context is set first because Utility and DataManager are built from it; DataManager
        // receives this fragment as the receiver for its callbacks.
        mContext = this.getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext,this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_about_us = (TextView) mView.findViewById(R.id.tv_about_us);

        mDashboardActivity.hideShowBottomNavigationView(false);
        mUtility.hideVirtualKeyboard();
    }

    //setting on Click listener
    public void bindControls(){
        miv_menu_drawer.setOnClickListener(this);
    }

    //Handling on Click on views
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }
    }

    //get success message from web service side & handle response according to that
    @Override
    public void onSuccessRedirection(int taskID) {
        // A reply can arrive after the fragment has left its activity; in that case the callback
        // does nothing.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // Task IDs other than 105 only hide the dialog.
            switch (taskID) {
                // ABOUT US
                case 105:
                    populateView();
                    break;
            }
        }
    }

    //get failure message from web service side & handle response according to that
    @Override
    public void onFailureRedirection(String message) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext,message);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume and uses the view created in onCreateView, so it depends on
        // onCreateView having run first.
        mUtility.backPressed(mView,mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
