/*
 * Displays a customer's loyalty point totals and a grid of redeemable rewards for one restaurant
 * location, which the user picks from a spinner. Creating the view runs initData, then requests
 * loyalty data for the location id stored in shared preferences, then binds the listeners.
 * DataManager reports back through onSuccessRedirection with task 129 or 130, or through
 * onFailureRedirection. Task 129 fills the spinner from AppInstance.getLoyaltyPoints and
 * preselects the stored location. Picking a nonzero position requests that location's rewards,
 * which return as task 130 and fill the counters and grid from AppInstance.getRewardList, while
 * iWebserviceCall tells the shared failure callback which request failed.
 */
package com.valvotia.restaurant.fragments;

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

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.LoyaltyPointsAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.interfaces.LoyaltyPointsCallback;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.models.Location;
import com.valvotia.restaurant.models.Rewards;
import com.valvotia.restaurant.utils.Utility;
import com.valvotia.restaurant.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Shows the customer's loyalty points and redeemable rewards per location.
 */

public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {
    /**
     * Host activity stored in onAttach; initData and the click handlers call it, so the fragment
     * must be attached to a DashboardActivity or the cast in onAttach throws ClassCastException.
     */
    private DashboardActivity mDashboardActivity = null;

    private View mView = null;
    private TextView tvBack, mAvailaiblePoints, mEarnedPoints, mUsedPoints, mtv_error_msg, mLoyaltyHeader;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    private ImageView miv_menu_drawer;

    ExpandableHeightGridView redeemCards;
    private Spinner mSelectLocation;
    /**
     * location_position holds the id of the location last picked in the spinner; actualLocationId
     * holds the id read from shared preferences, used to preselect the spinner and passed on to
     * the rewards adapter.
     */
    String availaiblepoints, sCustomerId, location_position, actualLocationId;
    private DataManager dataManager;

    private Context mContext;
    private Utility mUtility;
    LoyaltyPointsAdapter mLoyaltyPoints;
    FragmentManager mFragmentManager;
    // 1 while the loyalty points request is pending
    private int iWebserviceCall = 0;
    private String mStatus;
    /**
     * Static, so newInstance can write it before the instance exists, and every instance reads the
     * last value written; zero shows the drawer icon, any other value shows the back text instead.
     */
    public static int isReturnCartListing = 0;

    private RelativeLayout reLayTutorial;
    private Button bGotIt;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);

        initData();
        // Must follow initData, which sets sCustomerId, actualLocationId, mUtility and dataManager
        // that the request reads.
        getLoyaltyPointsDetails(actualLocationId);
        // Listeners are bound after the request is sent; the spinner is only filled when the reply
        // arrives through onSuccessRedirection, and that is when the selection listener first has
        // locations to act on.
        bindControls();

        return mView;
    }

    private void initData() {
        // Set to true on each view creation; case 129 reads it once the loyalty request returns,
        // and this class never sets it to false itself.
        AppInstance.isLoyaltyPointsAvailable = true;
        mUtility = new Utility(mContext);
        mFragmentManager = getFragmentManager();
        dataManager = new DataManager(mContext, LoyaltyPointsFragment.this);

        // Defaults to an empty string, which makes getLoyaltyPointsDetails show the login message
        // instead of sending any request.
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

        // Tutorial
        reLayTutorial = (RelativeLayout) mView.findViewById(R.id.reLayTutorial_LoyaltyPoints);
        bGotIt = (Button) mView.findViewById(R.id.bGotIt_LoyaltyPoints);
        mDashboardActivity.hideShowBottomNavigationView(false);

        // Tints the spinner background with the light grey colour, replacing its own colour
        // through SRC_IN.
        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        // Reads the static value set by the last newInstance call to choose between the back text
        // and the drawer icon.
        if(isReturnCartListing == 0){
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        }else{
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Built on every call; with setCancelable(false) the popup closes only through the OK text.
     */
    public void loyaltyPointsPopup() {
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
                    // Once "false" is written, case 129 no longer calls this popup while the value
                    // stays so; unticking the box does not write anything back.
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
        // Tutorial
        if(mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false)){
            reLayTutorial.setVisibility(View.GONE);
        }

        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    /**
     * Sends the rewards request for one location id; the reply arrives as task 130, or through the
     * rewards branch of onFailureRedirection because this method leaves iWebserviceCall unchanged.
     */
    private void getRewardsList(String location_position) {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "21";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = location_position;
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
        // Callbacks can arrive after the fragment has been detached, and getResources would then
        // throw, so nothing runs unless the fragment is still added.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The loyalty request failed: the spinner is still filled from any location list
            // already held in AppInstance.getLoyaltyPoints, with only the placeholder entry if
            // none exists.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<String>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null &&
                        AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                        !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                    List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    if (mLocationList != null && mLocationList.size() > 0) {
                        for (int i = 0; i < mLocationList.size(); i++) {
                            locations.add(mLocationList.get(i).name);
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(adapter);
                // Forcing the placeholder entry means the selection listener requests no rewards
                // from this path.
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, errorMessage);
                // Cleared so that any later failure is handled as a rewards failure.
                iWebserviceCall = 0;
            } else {
                // A "no rewards" message, compared without regard to case, is shown inline with
                // zeroed counters rather than as an error popup.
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
            // The reward description header is hidden after every kind of failure.
            mLoyaltyHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessRedirection(final int taskID) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 129:
                    // Cleared so that a later failure is treated as a rewards failure.
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        // Only stores "0" here; the counters themselves are set by the rewards
                        // reply or by onResultPoints.
                        availaiblepoints = "0";
                    } else {
                        mStatus = mUtility.getSharedValue("status", "");
                        // The popup appears only while the shared "status" value equals "true",
                        // ignoring case; its checkbox can store "false".
                        if ((!mStatus.equalsIgnoreCase("") || mStatus != null) && mStatus.equalsIgnoreCase("true")) {
                            loyaltyPointsPopup();
                        }
                    }

                    List<String> locations = new ArrayList<String>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    List<Location> mLocationList = new ArrayList<Location>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null &&
                            AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                            !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0) {
                            for (int i = 0; i < mLocationList.size(); i++) {
                                locations.add(mLocationList.get(i).name);
                            }
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter starts at position 0, the placeholder, before the loop below
                    // moves the selection to the saved location.
                    mSelectLocation.setAdapter(adapter);
                    // Offset by one for the "select location" entry
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            // Index plus one skips the placeholder: with locations whose ids are A
                            // and B and a saved id of B, the loop stops at i = 1 and selects
                            // position 2, which fires the listener and requests B's rewards. With
                            // no match the placeholder stays selected.
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;

                case 130:
                    // The whole response path must exist; otherwise the grid is hidden and the "no
                    // rewards" text is shown.
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);

                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }

                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            // availaiblepoints is set before the adapter below is built, since the
                            // adapter receives it; without a points object, all three counters and
                            // the field read "0".
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getUsed_points()));
                        }else{
                            availaiblepoints = "0";
                            mEarnedPoints.setText("0");
                            mAvailaiblePoints.setText("0");
                            mUsedPoints.setText("0");
                        }

                        if (AppInstance.getRewardList.responseData.response.getReward() != null && !AppInstance.getRewardList.responseData.response.getReward().isEmpty()) {
                            redeemCards.setVisibility(View.VISIBLE);
                            mtv_error_msg.setVisibility(View.GONE);
                            // The adapter gets the available points, the chosen location id, this
                            // fragment as the LoyaltyPointsCallback, the customer id, the host
                            // activity and the saved location id.
                            List<Rewards> redeemcardlist = AppInstance.getRewardList.responseData.response.getReward();
                            if (redeemcardlist != null && redeemcardlist.size() > 0) {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position,
                                        availaiblepoints, LoyaltyPointsFragment.this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position,
                                        availaiblepoints, LoyaltyPointsFragment.this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        } else {
                            // An empty or missing reward list shows the error text in place of the
                            // grid.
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

    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);
    }

    /**
     * Requests the loyalty data that case 129 turns into the spinner's location list; the location
     * id passed in is the saved one from initData.
     */
    public void getLoyaltyPointsDetails(final String location_id) {
        JSONObject jsonObject = new JSONObject();

        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marks this request as pending, so onFailureRedirection can tell it apart from a
            // rewards request.
            iWebserviceCall = 1;

            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "21";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id = location_id;

            dataManager.getLoyaltyPointsData(request);
        } else {
            // Without a customer id no request is sent, iWebserviceCall stays 0, and the spinner
            // is never filled.
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // With no cached location list, every selection, including the placeholder, is
            // ignored.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null &&
                    AppInstance.getLoyaltyPoints.responseData.response != null &&
                    AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                    AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                // Position 0 is the "select location" entry
                if (position > 0) {
                    // Spinner position minus one gives the list index: position 1 maps to the
                    // first location, and its id becomes location_position.
                    location_position = mLocationList.get(position - 1).id;

                    getRewardsList(location_position);
                } else {
                    // Choosing the placeholder empties the grid but leaves the point counters as
                    // they were.
                    redeemCards.setAdapter(null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bGotIt_LoyaltyPoints:
                // Storing the flag keeps bindControls from showing the overlay on later visits.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // Pops only when the back stack has an entry, so with an empty stack the back text
                // does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    /**
     * Points a tap-target prompt with a rectangular focal area at the rewards grid once the
     * tutorial is dismissed; its state listener takes no action.
     */
    private void showListPrompt(){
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
