/*
 * Shows the restaurant's terms and conditions, fetched as static HTML text each time the view is
 * created. initData sets up the context, the DataManager and the views, and hides the bottom
 * navigation. onCreateView then checks the network and sends the request. A successful response
 * with task ID 138 renders the stored description into the TextView, and a failure shows an error
 * popup; both are ignored once the fragment is detached.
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

public class TermsAndConditionFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    private Context mContext;
    private Utility mUtility;
    private DashboardActivity mDashboardActivity = null;
    private DataManager dataManager;
    private View mView = null;
    private ImageView miv_menu_drawer;
    private TextView mtv_about_us;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a DashboardActivity or the cast throws; initData and onClick depend on
        // it.
        super.onAttach(activity);
        this.mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Takes no arguments, so every instance requests the same page.
     */
    public static TermsAndConditionFragment newInstance() {
        TermsAndConditionFragment aboutUsFragment = new TermsAndConditionFragment();
        return aboutUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before initData so the lookups there find their views, and initData
        // must run before the network check below because that check needs mContext.
        mView = inflater.inflate(R.layout.fragment_termsandcondition, container, false);
        initData();
        bindControls();

        //hit api to get terms and conditions
        if (NetworkUtils.isConnected(mContext)) {
            // A slow connection only produces a warning toast; the request is still sent.
            if (!NetworkUtils.isConnectedFast(this.mContext)) {
                mUtility.showToast(this.mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
            }

            getTermsAndConditions();
        } else {
            // When offline, no request or progress dialog is started, and the TextView keeps its
            // layout text.
            mUtility.errorPopup(this.mContext, getResources().getString(R.string.noNetwork));
        }
        return mView;
    }

    /*hit api to terms and conditions*/
    private void getTermsAndConditions() {
        this.mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        CartRequest cartRequest = new CartRequest();
        cartRequest.authtoken = "YOUR_AUTH_TOKEN";
        cartRequest.restaurant_id = "21";
        // The slug chooses which static page is returned; populateView later reads the text from
        // AppInstance.STATIC_DESCRIPTION.
        cartRequest.slug = "terms_and_conditions";

        dataManager.getStaticData(cartRequest);
    }

    public void initData() {
        this.mContext = getActivity();
        this.mUtility = new Utility(this.mContext);
        this.dataManager = new DataManager(mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_about_us = (TextView) mView.findViewById(R.id.tv_about_us);

        // Passing false hides the bottom navigation here, unlike the rewards screen, which passes
        // true.
        mDashboardActivity.hideShowBottomNavigationView(false);

        //hide keyboard automatically on start
        this.mUtility.hideVirtualKeyboard();
    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }

    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Results that arrive after the fragment has been detached are dropped without touching
        // the views.
        if (isAdded()) {
            this.mUtility.hideProgressDialog();
            switch (taskID) {
                // static data
                case 138:
                    populateView();
                    break;
            }
        }
    }

    /*show data on screen*/
    private void populateView() {
        // A null or empty description leaves the TextView unchanged; otherwise the text is parsed
        // as HTML through Utility.fromHtml before it is shown.
        if (AppInstance.STATIC_DESCRIPTION != null && !AppInstance.STATIC_DESCRIPTION.isEmpty()) {
            mtv_about_us.setText(Utility.fromHtml(AppInstance.STATIC_DESCRIPTION));
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Failures are guarded the same way, so no popup is shown for a fragment that is no longer
        // attached.
        if (isAdded()) {
            this.mUtility.hideProgressDialog();
            this.mUtility.errorPopup(this.mContext, errorMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including each return to this screen from the back stack.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
