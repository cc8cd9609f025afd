/*
 * Shows a customer's loyalty point totals and redeemable rewards for a chosen restaurant location
 * inside DashboardActivity. On view creation it reads the customer and saved location ids from
 * shared values and sends the loyalty details request, with this fragment registered on
 * DataManager as the redirection callback. Results are read from the static AppInstance fields in
 * onSuccessRedirection or onFailureRedirection. The loyalty result fills a location spinner whose
 * first entry is a placeholder, and picking a real location sends the rewards request, whose
 * result sets the point labels and builds the reward grid through LoyaltyPointsAdapter. The
 * adapter sends redeem results back through onResultPoints.
 */
package com.midatra.food.fragments;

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

import com.midatra.food.R;
import com.midatra.food.activities.DashboardActivity;
import com.midatra.food.adapters.LoyaltyPointsAdapter;
import com.midatra.food.dataobject.AppInstance;
import com.midatra.food.interfaces.LoyaltyPointsCallback;
import com.midatra.food.interfaces.RetrofitServiceRedirection;
import com.midatra.food.managers.DataManager;
import com.midatra.food.models.CartRequest;
import com.midatra.food.models.Location;
import com.midatra.food.models.Rewards;
import com.midatra.food.utils.Utility;
import com.midatra.food.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Serves as DataManager's redirection target, as the LoyaltyPointsCallback handed to each
 * LoyaltyPointsAdapter, and as the click listener for the drawer icon, back text and tutorial
 * button.
 */
public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {

    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();

    private Context mContext;
    private DataManager dataManager;
    private TextView mEarnedPoints, mAvailaiblePoints, mUsedPoints;
    private Utility mUtility;
    private ImageView miv_menu_drawer;
    private TextView mtv_error_msg;
    private RelativeLayout reLayTutorial;
    private TextView tvBack, mLoyaltyHeader;
    ExpandableHeightGridView redeemCards;
    /**
     * Available points as text from the latest rewards result; "0" when the result has no points
     * object or no loyalty points are available, and empty after a no-rewards failure. It is
     * passed into each new LoyaltyPointsAdapter.
     */
    String availaiblepoints;
    /**
     * Static, so the value set by newInstance is shared by every instance until the next
     * newInstance call; 0 shows the drawer icon, and any other value shows the back text instead.
     */
    public static int isReturnCartListing = 0;
    private String mStatus;
    /**
     * Location id saved in shared values; sent with the loyalty request and used to preselect the
     * matching spinner entry.
     */
    String actualLocationId;

    FragmentManager mFragmentManager;
    /**
     * Set to 1 while the loyalty details request is outstanding and back to 0 once its success or
     * failure is handled; onFailureRedirection uses it to tell a failed loyalty request from a
     * failed rewards request.
     */
    private int iWebserviceCall = 0;
    /**
     * Id of the location picked in the spinner; it is also given to LoyaltyPointsAdapter, so it
     * matches the location whose rewards are on screen.
     */
    String location_position;
    LoyaltyPointsAdapter mLoyaltyPoints;


    String sCustomerId;
    private Spinner mSelectLocation;
    private Button bGotIt;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a DashboardActivity; initData and
        // the click handlers rely on this field being set before onCreateView.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        // The mode goes into the static field rather than into the instance's arguments, so it
        // applies to whichever instance creates its view next.
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        // initData must run first: it creates mUtility and dataManager and reads sCustomerId and
        // actualLocationId, all of which the request on the next line uses.
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        bindControls();
        return mView;
    }

    private void initData() {
        // Reset to true on each view creation; the 129 branch of onSuccessRedirection shows the
        // no-points popup only if this flag is false by the time the result arrives.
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
        mDashboardActivity.hideShowBottomNavigationView(false);
        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);/* Tint the spinner background */
        // Mode 0 gives the drawer icon and any other mode gives a back text, so only one way out
        // is visible at a time.
        if (isReturnCartListing == 0) {
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancelable informational dialog shown by the 129 branch when the saved status is "true";
     * only the OK text closes it.
     */
    public void loyaltyPointsPopup() {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        // ColorDrawable(0) is fully transparent, so only the popup layout's own background shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box writes "false" to status, so later loyalty results skip this
                // popup; unticking does not write "true" back.
                if (isChecked) {
                    mUtility.setSharedValue("status", "false");
                }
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
        /**Hide the tutorial-layout if the user has already seen it.*/
        if (mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    /**
     * getRewardsList API call
     *
     * @param location_position
     */
    private void getRewardsList(String location_position) {
        // Sends the rewards request for the given location id. Unlike getLoyaltyPointsDetails it
        // leaves iWebserviceCall unchanged, so its failure goes to the rewards branch of
        // onFailureRedirection only while that field is 0.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "10";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = location_position;
        request.customer_id = sCustomerId;
        dataManager.getRewardsList(request);
    }

    /* Handle OnItemSelected event of Spinner for locations*/
    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Nothing happens until a loyalty result with a non-empty location list is cached in
            // AppInstance.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null) {
                if (AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                    List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    // Position 0 is the placeholder, so spinner positions run one ahead of list
                    // indexes: position 2 picks mLocationList.get(1).
                    if (position > 0) {
                        location_position = mLocationList.get(position - 1).id;
                        getRewardsList(location_position);
                    } else {
                   /* Null the Details of Locations while Location is not selected.*/
                        redeemCards.setAdapter(null);
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Skipped once the fragment is detached, because getResources and the views need an
        // attached fragment.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The loyalty request failed: the spinner is rebuilt with the placeholder plus any
            // locations still cached from an earlier loyalty result, left on the placeholder, and
            // the error is shown in a popup.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<>();
                locations.add(getResources().getString(R.string.selectlocation));/* For adding first default location name - (Select location).*/
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null) {
                    if (AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0) {
                            for (int i = 0; i < mLocationList.size(); i++) {
                                locations.add(mLocationList.get(i).name);
                            }
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, locations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(adapter);
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, errorMessage);
                // Clears the in-flight mark so the next failure is read as a rewards failure.
                iWebserviceCall = 0;
            } else {
                // The rewards request failed: a message equal, ignoring case, to the
                // noRewardsFound string is shown inline with all three totals set to "0"; any
                // other message goes to a popup.
                if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noRewardsFound))) {
                    redeemCards.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);
                    availaiblepoints = "";
                    mEarnedPoints.setText("0");
                    mAvailaiblePoints.setText("0");
                    mUsedPoints.setText("0");
                } else {
                    mUtility.errorPopup(mContext, errorMessage);
                }
            }
            // The reward header is hidden for every failure, whichever request failed.
            mLoyaltyHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {

        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // Loyalty details result: clears the in-flight mark, warns when no points are
                // available, and refills the location spinner.
                case 129:
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        availaiblepoints = "0";
                    } else {
                        // status is stored as text; the popup appears only when it reads "true",
                        // compared ignoring case.
                        mStatus = mUtility.getSharedValue("status", "");
                        if ((!mStatus.equalsIgnoreCase("") || mStatus != null) && mStatus.equalsIgnoreCase("true")) {
                            loyaltyPointsPopup();
                        }
                    }
                    List<String> locations = new ArrayList<>();
                    locations.add(getResources().getString(R.string.selectlocation));/* For adding first default location name - (Select location).*/
                    List<Location> mLocationList = new ArrayList<>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null) {
                        if (AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                            mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                            if (mLocationList != null && mLocationList.size() > 0) {
                                for (int i = 0; i < mLocationList.size(); i++) {
                                    locations.add(mLocationList.get(i).name);
                                }
                            }
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, locations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSelectLocation.setAdapter(adapter);
                /* Show default location in loyalty points */
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;
                // Rewards result: sets the header, point labels and reward grid from
                // AppInstance.getRewardList; a missing response or an empty reward list hides the
                // grid and shows the error text.
                case 130:
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // checkNullString turns a null description into a string, so isEmpty can
                        // decide whether the header is shown.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!(loyaltyHeader.isEmpty())) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            // availaiblepoints is assigned here before the adapter is built below,
                            // because the adapter receives its current value.
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getUsed_points()));
                        } else {
                            availaiblepoints = "0";
                            mEarnedPoints.setText("0");
                            mAvailaiblePoints.setText("0");
                            mUsedPoints.setText("0");
                        }
                        if (AppInstance.getRewardList.responseData.response.getReward() != null && !AppInstance.getRewardList.responseData.response.getReward().isEmpty()) {
                            redeemCards.setVisibility(View.VISIBLE);
                            mtv_error_msg.setVisibility(View.GONE);
                            List<Rewards> redeemcardlist = AppInstance.getRewardList.responseData.response.getReward();
                            if (redeemcardlist != null && redeemcardlist.size() > 0) {
                                // A new adapter is built for each result, carrying the chosen
                                // location, available points, customer id and this fragment as its
                                // callback.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        } else {
                            redeemCards.setVisibility(View.GONE);
                            mtv_error_msg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        redeemCards.setVisibility(View.GONE);
                        mtv_error_msg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Method which gets called from loyalty points data adapter class to set the loyalty points values after a successful redeem.
     */

    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        // Only the three labels change; availaiblepoints keeps the value from the last rewards
        // result until the next one arrives.
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);
    }


    /**
     * getLoyaltyPointsDetails API call
     *
     * @param location_id
     */
    public void getLoyaltyPointsDetails(String location_id) {
        JSONObject mSession = new JSONObject();
        // An empty customer id means the customer is not logged in: the login message is shown and
        // neither the request nor the progress dialog starts.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marks the loyalty request as in flight so onFailureRedirection treats a failure as
            // coming from this request.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "10";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id = location_id;
            dataManager.getLoyaltyPointsData(request);

        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // Pops only when the back stack has entries; with an empty back stack the back
                // text does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.bGotIt_LoyaltyPoints:
                // Persisting the flag makes bindControls hide the tutorial on later visits; the
                // tap-target prompt then points at the reward grid.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
        }
    }

    private void showListPrompt() {
        // Highlights the reward grid with a rectangular focal area and two tutorial strings; it is
        // called only from the tutorial button's click.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(redeemCards)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons1))
                .setSecondaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons2))
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    }
                })
                .show();
    }

}
