/*
 * Shows a customer's loyalty points for a chosen location and the rewards they can redeem there.
 * On view creation it reads the customer and location ids from shared values and asks DataManager
 * for loyalty data; DataManager answers through onSuccessRedirection or onFailureRedirection,
 * where the task ID picks the branch. That response fills a location spinner whose first entry is
 * a placeholder, and picking a real location requests that location's reward list, whose response
 * sets the three point counters and the reward grid. Responses are read from static fields on
 * AppInstance, not passed in, and a one-time tutorial overlay, a tap-target prompt and an info
 * popup are gated by shared values.
 */
package com.dalmedex.fragments;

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

import com.dalmedex.R;
import com.dalmedex.activities.DashboardActivity;
import com.dalmedex.adapters.LoyaltyPointsAdapter;
import com.dalmedex.dataobject.AppInstance;
import com.dalmedex.interfaces.LoyaltyPointsCallback;
import com.dalmedex.interfaces.RetrofitServiceRedirection;
import com.dalmedex.managers.DataManager;
import com.dalmedex.models.CartRequest;
import com.dalmedex.models.Location;
import com.dalmedex.models.Rewards;
import com.dalmedex.utils.Utility;
import com.dalmedex.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Fragment class to show loyaltypoints screen
 */
public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {
    /**
     * Host activity, set in onAttach; initData and the click handlers call into it, so it must be
     * set before onCreateView runs.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private TextView mEarnedPoints;
    private TextView mAvailaiblePoints;
    private TextView mLoyaltyHeader;
    private TextView mUsedPoints;
    private Utility mUtility;
    private ImageView miv_menu_drawer;
    private Spinner mSelectLocation;
    String sCustomerId;
    private Context mContext;
    ExpandableHeightGridView redeemCards;
    /**
     * Static, so one value is shared by every instance: newInstance writes it and initData reads
     * it, where 0 shows the menu icon and any other value shows the back link instead.
     */
    public static int isReturnCartListing = 0;
    private TextView mtv_error_msg;
    private DataManager dataManager;
    FragmentManager mFragmentManager;
    LoyaltyPointsAdapter mLoyaltyPoints;
    /**
     * location_position holds the id of the location picked in the spinner, not its index;
     * availaiblepoints keeps the available-points text from the last reward-list response and is
     * handed to each new adapter.
     */
    String actualLocationId, availaiblepoints, location_position;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    /**
     * Set to 1 only in getLoyaltyPointsDetails and cleared by the success branch that reads the
     * loyalty data or by the failure branch; getRewardsList never sets it, so a failed rewards
     * request falls through to the later failure branches.
     */
    private int iWebserviceCall = 0;
    private String mStatus;
    private TextView tvBack;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        // No arguments bundle is used; the mode lives in the static field, so the most recent call
        // decides it for every instance.
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        // The layout must be inflated before initData, which finds every view on mView; the
        // loyalty request is started before bindControls attaches the spinner listener.
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        bindControls();
        return mView;
    }

    private void initData() {
        // Reset to true on every view creation, so the success branch shows the no-points message
        // only if something sets it false after this line.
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
        reLayTutorial = mView.findViewById(R.id.reLayTutorial_LoyaltyPoints);
        bGotIt = mView.findViewById(R.id.bGotIt_LoyaltyPoints);
        mDashboardActivity.hideShowBottomNavigationView(false);
        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        if (isReturnCartListing == 0) {
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }

    }

    /**
     * This method is used to show Loyaltypoints Description
     */
    public void loyaltyPointsPopup() {
        // The dialog is not cancelable, so back or an outside touch does not close it; only the OK
        // view dismisses it.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setCancelable(false);

        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The success path shows this popup only when "status" equals "true", so
                    // checking the box stops it from appearing again; unchecking does not store
                    // anything.
                    mUtility.setSharedValue("status", "false");
                }

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public void bindControls() {
        // The overlay stays visible until the stored tutorial flag is true, which only the Got it
        // button sets here.
        if(mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false))
        {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    private void getRewardsList(String location_position) {
        // The progress dialog is hidden by whichever callback answers, success or failure.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "15";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        // The spinner-selected location id, not the saved location_id, so rewards follow the
        // user's choice.
        request.location_id=location_position;
        request.customer_id = sCustomerId;
        dataManager.getRewardsList(request);

    }

    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()){
            mUtility.hideProgressDialog();
            // The loyalty request itself failed: the spinner is still rebuilt from any locations
            // cached in AppInstance from an earlier load, with the placeholder selected.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<String>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                    List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    if (mLocationList != null && mLocationList.size() > 0) {
                        for (int i = 0; i < mLocationList.size(); i++)
                            locations.add(mLocationList.get(i).name);
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(adapter);
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, errorMessage);
                iWebserviceCall = 0;
            } else if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noRewardsFound))) {
                redeemCards.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                availaiblepoints = "";
                mEarnedPoints.setText("0");
                mAvailaiblePoints.setText("0");
                mUsedPoints.setText("0");
            } else {
                mUtility.errorPopup(mContext, errorMessage);
            }
            // The description header is hidden after every failure, whichever branch ran.
            mLoyaltyHeader.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSuccessRedirection(int taskID) {
        if (isAdded()){
            mUtility.hideProgressDialog();
            // The task ID decides which cached response is read: the first case reads
            // AppInstance.getLoyaltyPoints, the second AppInstance.getRewardList; any other ID
            // only hides the progress dialog.
            switch (taskID) {
                case 129:
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        availaiblepoints = "0";
                    } else {
                        // The popup appears only when the stored value is "true" ignoring case;
                        // the empty default shows nothing.
                        mStatus = mUtility.getSharedValue("status", "");
                        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
                            if (mStatus.equalsIgnoreCase("true")) {
                                loyaltyPointsPopup();
                            }
                        }
                    }
                    // Index 0 is the placeholder and location i sits at spinner position i + 1;
                    // for locations A (id "7") and B (id "9") the list is placeholder, A, B.
                    List<String> locations = new ArrayList<String>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    List<Location> mLocationList = new ArrayList<Location>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0) {
                            for (int i = 0; i < mLocationList.size(); i++)
                                locations.add(mLocationList.get(i).name);
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSelectLocation.setAdapter(adapter);
                    // Preselects the saved location, so with actualLocationId "9" the loop stops
                    // at i = 1 and selects position 2; if no id matches, no selection is made
                    // here.
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            // Moving the spinner to a new position fires
                            // onItemSelectListenerLocations, which requests that location's
                            // rewards without a user tap.
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;
                case 130:
                    // Without a response body, only the error message is shown, the grid is
                    // hidden and the counters keep their previous contents.
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // The header is shown only when the response carries a non-empty
                        // description.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            // Stored before the adapter is built so the adapter receives the same
                            // available total that is displayed.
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
                                // Passing this as the LoyaltyPointsCallback lets the adapter push
                                // new totals back through onResultPoints.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity,actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity,actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        } else {
                            // A response with no rewards shows the error message in place of the
                            // grid.
                            redeemCards.setVisibility(View.GONE);
                            mtv_error_msg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        redeemCards.setVisibility(View.GONE);
                        mtv_error_msg.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
            }

        }
    }

    /**
     * Selected Location
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // With no cached locations the selection is ignored entirely, including the
            // placeholder.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                // Positions are offset by the placeholder: position 2 maps to list index 1, so
                // picking B in the example requests rewards for id "9".
                if (position > 0) {
                    location_position=mLocationList.get(position - 1).id;
                    getRewardsList(location_position);
                } else {
                    // Choosing the placeholder only empties the grid; the counters and header keep
                    // their last values.
                    redeemCards.setAdapter(null);
                }

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Interface callback using from Adapter
     */
    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        // Only the three views change; availaiblepoints keeps the value from the last reward-list
        // response, and that is what later adapters receive.
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);
    }

    public void getLoyaltyPointsDetails(String location_id) {
        JSONObject jsonObject = new JSONObject();
        // Without a customer id no request is made and no progress dialog is shown; the user gets
        // the login message instead.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Set before the request so onFailureRedirection can tell that this call, not a
            // rewards call, failed.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "15";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id=location_id;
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
                // Pops only when the back stack has an entry; otherwise the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.bGotIt_LoyaltyPoints:
                // The flag is saved before the overlay is hidden so that bindControls hides it on
                // later visits too.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            default:
        }
    }

    private void showListPrompt() {
        // Points the user at the reward grid with a rectangular focal area and background; the
        // state listener ignores every state change.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(redeemCards)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons1))
                .setSecondaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons2))
                .setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    }
                }).setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }
}
