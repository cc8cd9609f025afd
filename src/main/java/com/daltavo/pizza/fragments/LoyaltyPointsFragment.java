/*
 * Shows a signed-in customer's loyalty points per restaurant location and the rewards they can
 * redeem there. On view creation it reads the saved customer and location ids and asks DataManager
 * for loyalty data. The answer comes back through onSuccessRedirection or onFailureRedirection,
 * which read the responses cached in AppInstance. The loyalty response fills a location spinner,
 * and choosing a real location requests that location's rewards. The rewards response fills the
 * point counters, an optional header and a grid whose adapter gets this fragment as its callback.
 * A first-run tutorial overlay and a one-time info popup are gated by shared-preference flags.
 */
package com.daltavo.pizza.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltavo.pizza.R;
import com.daltavo.pizza.activities.DashboardActivity;
import com.daltavo.pizza.adapters.LoyaltyPointsAdapter;
import com.daltavo.pizza.dataobject.AppInstance;
import com.daltavo.pizza.interfaces.LoyaltyPointsCallback;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.models.Location;
import com.daltavo.pizza.models.Rewards;
import com.daltavo.pizza.utils.Utility;
import com.daltavo.pizza.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback,
        View.OnClickListener {

    //Widgets
    private TextView mEarnedPoints, mAvailaiblePoints, mtv_error_msg, mUsedPoints;
    /**
     * Entry 0 is a placeholder label, so entry p refers to location p - 1 of the cached location
     * list.
     */
    private Spinner mSelectLocation;
    private ImageView miv_menu_drawer;
    private Button bGotIt;
    private TextView tvBack, mLoyaltyHeader;
    /**
     * Tutorial overlay, hidden for good once the "Got it" button has stored its flag.
     */
    private RelativeLayout reLayTutorial;

    FragmentManager mFragmentManager;
    private DashboardActivity mDashboardActivity = null;
    //Variable declaration
    private View mView = null;
    /**
     * availaiblepoints holds the available-points text from the latest rewards response and is
     * handed to each new grid adapter.
     */
    String sCustomerId, actualLocationId, availaiblepoints;
    ExpandableHeightGridView redeemCards;
    /*Redeem Cards*/
    LoyaltyPointsAdapter mLoyaltyPoints;
    /* Objects */
    private DataManager dataManager;
    private Context mContext;
    private Utility mUtility;
    /**
     * Id of the location chosen in the spinner, as opposed to actualLocationId, which is the saved
     * default read from preferences.
     */
    String location_position;

    /* Constants */
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    /**
     * Set to 1 while the loyalty-points request is outstanding, so a failure can be told apart
     * from a failed rewards request.
     */
    private int iWebserviceCall = 0;

    /* Variables */
    public static int isReturnCartListing = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DashboardActivity; any other activity makes this cast throw
        // ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        // Static, so the value is shared by every instance and the last newInstance call wins; 0
        // shows the drawer icon, any other value shows the back text.
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        // initData must run first because the request below needs mUtility, dataManager and
        // sCustomerId, which it sets up.
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        // Listeners, including the spinner's, are attached after the request is sent.
        bindControls();
        return mView;
    }

    private void initData() {
        // Reset to true on every view creation; the success branch for the loyalty request reads
        // it to decide whether to warn that no points exist.
        AppInstance.isLoyaltyPointsAvailable = true;
        mUtility = new Utility(mContext);
        mFragmentManager = getFragmentManager();
        dataManager = new DataManager(mContext, this);

        sCustomerId = mUtility.getSharedValue("customer_id", "");
        actualLocationId = mUtility.getSharedValue("location_id", "");

        tvBack = (TextView) mView.findViewById(R.id.tvBack);
        redeemCards = (ExpandableHeightGridView) mView.findViewById(R.id.grid_products);
        mEarnedPoints = (TextView) mView.findViewById(R.id.earnedpoints);
        mAvailaiblePoints = (TextView) mView.findViewById(R.id.availablepoints);
        mUsedPoints = (TextView) mView.findViewById(R.id.usedpoints);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        mSelectLocation = (Spinner) mView.findViewById(R.id.selectlocation);
        mLoyaltyHeader = (TextView) mView.findViewById(R.id.loyaltyHeader);

        reLayTutorial = (RelativeLayout) mView.findViewById(R.id.reLayTutorial_LoyaltyPoints);
        bGotIt = (Button) mView.findViewById(R.id.bGotIt_LoyaltyPoints);

        // Hides the host's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);

        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey),
                PorterDuff.Mode.SRC_IN);

        // With 0 the screen was opened from the menu, so the drawer icon shows; otherwise tvBack
        // is shown and pops the back stack.
        if (isReturnCartListing == 0) {
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    public void loyaltyPointsPopup() {
        // Not cancelable, so back presses and outside taps leave it open; only the OK text
        // dismisses it.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        // Color 0 is fully transparent, so only the layout's own background shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        final CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);

        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores "false" under "status", so the success branch no longer
                // shows this popup; unchecking does not restore it.
                if (isChecked)
                    mUtility.setSharedValue("status", "false");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public void bindControls() {

        // The flag is written by the "Got it" handler, so the overlay stays visible until the user
        // has pressed it once.
        if (mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false))
            reLayTutorial.setVisibility(View.GONE);

        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        // The grid is expanded to its full height rather than scrolling on its own.
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            List<Location> mLocationList;
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                    && AppInstance.getLoyaltyPoints.responseData.response != null
                    && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null
                    && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                // The spinner was filled from this same list with one placeholder in front, so
                // positions map one-for-one with an offset of 1.
                mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                // Position 0 is the "select location" placeholder entry
                if (position > 0) {
                    // Example: position 2 reads index 1, the second location, and requests its
                    // rewards.
                    location_position = mLocationList.get(position - 1).id;
                    getRewardsList(location_position);
                } else {
                    // Choosing the placeholder clears the rewards grid without sending a request.
                    redeemCards.setAdapter(null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void getRewardsList(String location_position) {
        // The progress dialog stays up until either redirection callback hides it.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        // The location comes from the spinner choice, not the saved location_id preference.
        request.restaurant_id = "19";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = location_position;
        request.customer_id = sCustomerId;
        dataManager.getRewardsList(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers back handling for this view each time the fragment resumes.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    private String mStatus;

    @Override
    public void onFailureRedirection(String errorMessage) {
        // getResources and the views need an attached fragment, so callbacks arriving after
        // detachment are ignored.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The failed call was the loyalty-points request, so the spinner is still rebuilt from
            // whatever location data is cached, the placeholder is selected, and the flag is
            // cleared.
            if (iWebserviceCall == 1) {
                List<Location> mLocationList;
                ArrayList<String> locations = new ArrayList<>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                        && AppInstance.getLoyaltyPoints.responseData.response != null
                        && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null
                        && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                    mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    if (mLocationList != null && mLocationList.size() > 0) {
                        for (int i = 0; i < mLocationList.size(); i++) {
                            locations.add(mLocationList.get(i).name);
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(adapter);
                // Selecting the placeholder makes the listener clear the grid instead of
                // requesting rewards.
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, errorMessage);
                iWebserviceCall = 0;
            } else if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noRewardsFound))) {
                redeemCards.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                // Left empty here, while the other no-points paths store "0".
                availaiblepoints = "";
                mEarnedPoints.setText("0");
                mAvailaiblePoints.setText("0");
                mUsedPoints.setText("0");
            } else {
                mUtility.errorPopup(mContext, errorMessage);
            }
            // Any failure hides the loyalty header text.
            mLoyaltyHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        if (isAdded()) {
            List<Location> mLocationList;
            List<Rewards> redeemcardlist;
            mUtility.hideProgressDialog();

            switch (taskID) {
                // Branch for the loyalty-points response: optional warnings first, then the
                // location spinner is rebuilt.
                case 129:
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        // Stored as "0" so an adapter built later has a numeric string.
                        availaiblepoints = "0";
                    } else {
                        mStatus = mUtility.getSharedValue("status", "");
                        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
                            // The info popup is shown only while the stored status equals "true",
                            // ignoring case; the popup's checkbox can set it to "false".
                            if (mStatus.equalsIgnoreCase("true")) {
                                loyaltyPointsPopup();
                            }
                        }
                    }
                    List<String> locations = new ArrayList<>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    // Starts empty so the selection loop below runs zero times when no locations
                    // are cached.
                    mLocationList = new ArrayList<>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                            && AppInstance.getLoyaltyPoints.responseData.response != null
                            && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null
                            && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0) {
                            for (int i = 0; i < mLocationList.size(); i++) {
                                locations.add(mLocationList.get(i).name);
                            }
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSelectLocation.setAdapter(adapter);
                    // Preselects the saved location; example: a match at index 0 selects spinner
                    // position 1. Without a match the placeholder stays selected.
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;
                // Branch for the rewards response: header, point counters and the reward grid.
                case 130:
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null
                            && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // An empty or missing description hides the header instead of showing a
                        // blank line.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else
                            mLoyaltyHeader.setVisibility(View.GONE);

                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            // Each count passes through checkNullInt before being used as text.
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints()
                                    .getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints()
                                    .getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints()
                                    .getUsed_points()));
                        } else {
                            // With no points object every counter reads "0".
                            availaiblepoints = "0";
                            mEarnedPoints.setText("0");
                            mAvailaiblePoints.setText("0");
                            mUsedPoints.setText("0");
                        }
                        if (AppInstance.getRewardList.responseData.response.getReward() != null
                                && !AppInstance.getRewardList.responseData.response.getReward().isEmpty()) {
                            redeemCards.setVisibility(View.VISIBLE);
                            mtv_error_msg.setVisibility(View.GONE);
                            redeemcardlist = AppInstance.getRewardList.responseData.response.getReward();
                            if (redeemcardlist != null && redeemcardlist.size() > 0) {
                                // The adapter gets the chosen and the saved location ids, the
                                // available points and this fragment as its LoyaltyPointsCallback.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist,
                                        location_position, availaiblepoints, LoyaltyPointsFragment.this,
                                        sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist,
                                        location_position, availaiblepoints, LoyaltyPointsFragment.this,
                                        sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        } else {
                            // A response with no rewards hides the grid and shows the error text.
                            redeemCards.setVisibility(View.GONE);
                            mtv_error_msg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When no response body is cached, the error text is shown and the grid
                        // is hidden.
                        redeemCards.setVisibility(View.GONE);
                        mtv_error_msg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        // Only the visible counters change; the availaiblepoints field keeps the value from the
        // last rewards response.
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);
    }

    public void getLoyaltyPointsDetails(String location_id) {
        JSONObject gsonJson = new JSONObject();
        // Without a saved customer id no request is made and only a login prompt appears, so
        // iWebserviceCall stays unchanged.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marks the loyalty request as pending so onFailureRedirection takes its
            // spinner-rebuilding branch.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "19";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            // On the first load this is the saved location_id preference passed from onCreateView.
            request.location_id = location_id;
            dataManager.getLoyaltyPointsData(request);
        } else
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bGotIt_LoyaltyPoints:
                // Persisting the flag keeps bindControls from showing the overlay again on later
                // visits.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                // The tap-target prompt follows immediately after the overlay is hidden.
                showListPrompt();
                break;

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;

            case R.id.tvBack:
                // Pops only when there is a back stack entry, so nothing happens when this
                // fragment is the root.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    private void showListPrompt() {

        // Highlights the rewards grid with a rectangular focal area and two lines of tutorial
        // text.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(redeemCards)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons1))
                .setSecondaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons2))
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    // State changes are received but ignored, so the prompt closes with its
                    // default behaviour.
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    }
                }).show();
    }

}
