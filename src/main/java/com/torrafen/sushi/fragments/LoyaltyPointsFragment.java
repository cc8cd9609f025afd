/*
 * Shows a customer's loyalty points and the rewards they can redeem at a chosen restaurant
 * location. On view creation it loads the stored customer and location ids, asks DataManager for
 * the loyalty data, and fills a location spinner from the cached AppInstance response when the
 * success callback reports request code 129. Picking a spinner entry requests that location's
 * rewards, and request code 130 then fills the earned, available and used counters and a grid of
 * reward cards. The field iWebserviceCall tells the failure callback which kind of request failed,
 * and a first-visit tutorial overlay leads into a tap-target prompt on the grid.
 */
package com.torrafen.sushi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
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

import com.torrafen.sushi.R;
import com.torrafen.sushi.activities.DashboardActivity;
import com.torrafen.sushi.adapters.LoyaltyPointsAdapter;
import com.torrafen.sushi.dataobject.AppInstance;
import com.torrafen.sushi.interfaces.LoyaltyPointsCallback;
import com.torrafen.sushi.interfaces.RetrofitServiceRedirection;
import com.torrafen.sushi.managers.DataManager;
import com.torrafen.sushi.models.CartRequest;
import com.torrafen.sushi.models.Location;
import com.torrafen.sushi.models.Rewards;
import com.torrafen.sushi.utils.Utility;
import com.torrafen.sushi.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {

    /**
     * Set in onAttach and used for the drawer toggle, the bottom navigation and the reward
     * adapter, so the fragment only works when hosted by a DashboardActivity.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    private Context mContext;
    ExpandableHeightGridView redeemCards;
    private DataManager dataManager;
    private TextView tvBack;
    private Utility mUtility;
    private TextView mEarnedPoints;
    private TextView mAvailaiblePoints;
    private TextView mUsedPoints;
    String sCustomerId;
    private ImageView miv_menu_drawer;
    private TextView mtv_error_msg;
    private TextView mLoyaltyHeader;
    String actualLocationId;
    private Spinner mSelectLocation;
    /**
     * Set to 1 when the loyalty details request starts and back to 0 on a 129 success or a handled
     * failure. onFailureRedirection reads it to choose between rebuilding the spinner and showing
     * a rewards error; the rewards request leaves it unchanged.
     */
    private int iWebserviceCall = 0;
    private String mStatus;
    FragmentManager mFragmentManager;
    LoyaltyPointsAdapter mLoyaltyPoints;
    /**
     * Holds the id of the selected location, not its spinner index; it is sent with the rewards
     * request and handed to LoyaltyPointsAdapter.
     */
    String location_position;
    /**
     * Static, so the value from the latest newInstance call is shared by every instance. 0 shows
     * the menu drawer icon and any other value shows the back label.
     */
    public static int isReturnCartListing = 0;
    /**
     * Available points as text for the adapter. It is "0" when no points are known and "" after a
     * "no rewards" failure.
     */
    String availaiblepoints;

    private RelativeLayout reLayTutorial;
    private Button bGotIt;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a DashboardActivity.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int ifromFragment) {
        LoyaltyPointsFragment myFragment = new LoyaltyPointsFragment();
        // The flag goes into the static field rather than the fragment's arguments, so it is not
        // restored with the fragment's saved state.
        isReturnCartListing = ifromFragment;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        // initData must run first, because the request below reads sCustomerId, actualLocationId,
        // mUtility and dataManager, which it sets.
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        bindControls();
        return mView;
    }

    private void initData() {
        // Reset to true on each view creation, so case 129 reports "no loyalty points" only if the
        // flag has been cleared since this point.
        AppInstance.isLoyaltyPointsAvailable = true;
        this.mUtility = new Utility(mContext);
        mFragmentManager = getFragmentManager();
        this.dataManager = new DataManager(mContext, this);
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        actualLocationId = mUtility.getSharedValue("location_id", "");
        tvBack = (TextView) mView.findViewById(R.id.tvBack);
        redeemCards = (ExpandableHeightGridView)mView.findViewById(R.id.grid_products);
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
        // Tints the spinner background with the light grey colour using SRC_IN, so the drawable
        // keeps its shape but takes that colour.
        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        if(isReturnCartListing == 0) {
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        }else
        {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only the OK text dismisses
     * it. Ticking the checkbox stores "status" as "false", which stops case 129 from showing the
     * popup again. Unticking does not write anything back.
     */
    public void loyaltyPointsPopup()
    {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);

        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mUtility.setSharedValue("status", "false");
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
    public void bindControls() {
        // The tutorial overlay stays visible until the "Got it" button has stored this preference
        // as true.
        if(mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false))
            reLayTutorial.setVisibility(View.GONE);
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        // Loyalty data is needed before the spinner holds anything beyond the placeholder, so
        // selections made before case 129 fills it do nothing.
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);

    }

    /**
     * Shows a progress dialog that onSuccessRedirection or onFailureRedirection hides. The result
     * arrives there as request code 130 or as a failure with iWebserviceCall still 0.
     */
    private void getRewardsList(String location_position) {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "85";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = location_position;
        request.customer_id = sCustomerId;
        dataManager.getRewardsList(request);
    }

    /**
     * Spinner entry 0 is the "select location" placeholder, so entry n maps to cached location
     * n-1. For example, position 3 requests rewards for mLocationList.get(2).id, and position 0
     * clears the reward grid. Nothing happens while no locations are cached.
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null &&
                    AppInstance.getLoyaltyPoints.responseData.response != null &&
                    AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                    AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                if (position > 0) {
                    location_position = mLocationList.get(position - 1).id;
                    getRewardsList(location_position);
                } else {
                    redeemCards.setAdapter(null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the view and activity are passed to Utility.backPressed again
        // each time the fragment returns to the foreground.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onFailureRedirection(String response) {
        // Skips all work once the fragment is detached, since getResources and the view fields
        // need an attached fragment.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // A failed loyalty details request still rebuilds the spinner with the placeholder
            // plus any locations already cached from an earlier response. It then selects the
            // placeholder, shows the error and resets the flag.
            if(iWebserviceCall == 1){
                List<String> locations = new ArrayList<>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null &&
                        AppInstance.getLoyaltyPoints.responseData.response != null &&
                        AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                        !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                    List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    if (mLocationList != null && mLocationList.size() > 0) {
                        for (int i = 0; i < mLocationList.size(); i++) {
                            locations.add(mLocationList.get(i).name);
                        }
                    }
                }
                ArrayAdapter locationAdapter = new ArrayAdapter(getActivity(), R.layout.item_spinner, locations);
                locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(locationAdapter);
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, response);
                iWebserviceCall = 0;
            }else{
                // The response text is compared, ignoring case, with the noRewardsFound string. On
                // a match the empty-grid message appears and all three counters read 0 instead of
                // showing a popup.
                if (response.equalsIgnoreCase(getResources().getString(R.string.noRewardsFound))) {
                    redeemCards.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);
                    availaiblepoints = "";
                    mEarnedPoints.setText("0");
                    mAvailaiblePoints.setText("0");
                    mUsedPoints.setText("0");
                } else
                    mUtility.errorPopup(mContext, response);
            }
            // The loyalty header is hidden after every failure, whichever branch ran.
            mLoyaltyHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessRedirection(int requestCode) {
        if (isAdded()) {
            mUtility.hideProgressDialog();

            switch (requestCode) {
                case 129:
                    // Clears the flag so a later rewards failure takes the rewards branch of
                    // onFailureRedirection.
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        availaiblepoints = "0";
                    } else {
                        mStatus = mUtility.getSharedValue("status", "");
                        // The intro popup appears only when the stored "status" equals "true",
                        // ignoring case. An unset value, stored as "", never shows it.
                        if ((!mStatus.equalsIgnoreCase("") || mStatus != null) && mStatus.equalsIgnoreCase("true")) {
                            loyaltyPointsPopup();
                        }
                    }
                    List<String> locations = new ArrayList<String>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    // Starts empty so the preselection loop below does nothing when no locations
                    // are cached.
                    List<Location> mLocationList = new ArrayList<Location>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null &&
                            AppInstance.getLoyaltyPoints.responseData.response != null &&
                            AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                            !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0) {
                            for (int i = 0; i < mLocationList.size(); i++) {
                                locations.add(mLocationList.get(i).name);
                            }
                        }
                    }
                    ArrayAdapter locationAdapter = new ArrayAdapter(getActivity(), R.layout.item_spinner, locations);
                    locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSelectLocation.setAdapter(locationAdapter);
                    // Preselects the stored location, with the index shifted by one for the
                    // placeholder. For example, if actualLocationId matches
                    // mLocationList.get(2).id, entry 3 is selected, which the listener maps back
                    // to index 2 and uses to request that location's rewards. When nothing
                    // matches, the placeholder stays selected.
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;
                case 130:
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null &&
                            AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // The response description becomes the header text. When it is empty after
                        // the null check, the header is hidden.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else
                            mLoyaltyHeader.setVisibility(View.GONE);
                        // Counters come from the response points, converted by checkNullInt. When
                        // the points object is missing, all three are set to "0", so
                        // availaiblepoints is never left from a previous location.
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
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
                                // The adapter receives this fragment as its LoyaltyPointsCallback,
                                // along with the current available points and both location ids,
                                // so redeeming a card can update the counters through
                                // onResultPoints.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, LoyaltyPointsFragment.this, sCustomerId, mDashboardActivity,actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, LoyaltyPointsFragment.this, sCustomerId, mDashboardActivity,actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        } else {
                            // A response with no rewards hides the grid and shows the error text,
                            // but keeps the counters just set above.
                            redeemCards.setVisibility(View.GONE);
                            mtv_error_msg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A 130 response with no cached response data shows the error message,
                        // hides the grid and leaves the counters as they were.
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

    public void getLoyaltyPointsDetails(String location_id) {
        JSONObject object = new JSONObject();
        // Without a stored customer id no request is sent and iWebserviceCall stays as it was; the
        // user only gets the login prompt. Otherwise the flag is set to 1 before the call so a
        // failure rebuilds the spinner.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "85";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id = location_id;
            dataManager.getLoyaltyPointsData(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // Pops the back stack only when an entry exists, so the back label does nothing on
                // an empty stack.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.bGotIt_LoyaltyPoints:
                // The preference is stored before the overlay is hidden, so bindControls keeps the
                // overlay hidden on later visits. The tap-target prompt then points at the reward
                // grid.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
        }
    }

    private void showListPrompt() {

        // Draws a rectangular prompt over the reward grid with the two tutorial strings and the
        // prompt layout colour.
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
