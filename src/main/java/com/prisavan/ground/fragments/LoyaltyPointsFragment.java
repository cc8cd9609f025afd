/*
 * Shows a signed-in customer's loyalty points and redeemable rewards per location, using two
 * requests sent through a DataManager that is built with this fragment as its redirection target.
 * When the view is created, initData reads the customer and location ids from shared values and
 * binds views. getLoyaltyPointsDetails then requests the location list, and its success fills the
 * location spinner and preselects the stored location. A spinner selection requests rewards for
 * that location, and the rewards reply fills the three point counters and the reward grid. The
 * iWebserviceCall flag tells onFailureRedirection which request failed, and reply data is read
 * from static AppInstance fields, since the success callback only receives a task id.
 */
package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.LoyaltyPointsAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.LoyaltyPointsCallback;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.Location;
import com.prisavan.ground.models.Rewards;
import com.prisavan.ground.utils.Utility;
import com.prisavan.ground.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Serves as the DataManager's RetrofitServiceRedirection target, as the LoyaltyPointsCallback
 * handed to each reward adapter, and as the click listener for the menu icon, back text and
 * tutorial button.
 */
public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {
    /**
     * Host activity, used for the bottom navigation, the drawer toggle and back handling, and
     * passed into the reward adapter.
     */
    private DashboardActivity mDashboardActivity = null;
    private Context mContext;

    private TextView tvBack;
    private ImageView miv_menu_drawer;
    /**
     * Despite its name, holds the id of the location picked in the spinner, not the spinner row;
     * it is sent with the rewards request and given to the reward adapter.
     */
    String location_position;
    String sCustomerId;
    ExpandableHeightGridView redeemCards;

    /**
     * Available points from the last rewards reply, as text, passed to each new reward adapter;
     * set to "0" when points are missing or loyalty is unavailable, and to "" when no rewards were
     * found.
     */
    String availaiblepoints;
    /**
     * Location id from shared values; used for the first loyalty request, to preselect the
     * matching spinner row, and handed to the reward adapter.
     */
    String actualLocationId;
    private TextView mEarnedPoints, mAvailaiblePoints, mUsedPoints;
    private TextView mtv_error_msg;
    private Spinner mSelectLocation;
    private TextView mLoyaltyHeader;
    private Utility mUtility;
    LoyaltyPointsAdapter mLoyaltyPoints;
    FragmentManager mFragmentManager;
    private Button bGotIt;
    private RelativeLayout reLayTutorial;

    private View mView = null;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    private DataManager dataManager;
    /**
     * Set to 1 while the loyalty points request is outstanding and reset to 0 on its success or
     * failure; the rewards request leaves it untouched, so a failure seen with 0 is treated as a
     * rewards failure.
     */
    private int iWebserviceCall = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DashboardActivity; any other activity makes this
        // throw ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Last read of the "status" shared value, which decides whether the loyalty points popup opens
     * after the locations arrive.
     */
    private String mStatus;

    /**
     * Static, so every instance shares it and sees the value from the most recent newInstance
     * call; 0 shows the menu drawer icon, and any other value shows the back text instead.
     */
    public static int isReturnCartListing = 0;

    public LoyaltyPointsFragment() {
        // Required empty public constructor
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        // Written to the static field rather than to fragment arguments, so the choice applies to
        // whichever instance next runs initData.
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        // The context must be set before initData, because the Utility and the DataManager are
        // built from it.
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        // Order matters: initData binds views and reads the customer id that the request needs,
        // and bindControls attaches the spinner listener through which a selected location loads
        // its rewards.
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        bindControls();
        return mView;
    }

    /**
     * INIT DATA
     */
    private void initData() {
        // Reset to true on every view creation; the success handler for task 129 shows the
        // no-loyalty popup only if the flag is false by the time that reply is handled.
        AppInstance.isLoyaltyPointsAvailable = true;
        mUtility = new Utility(mContext);
        mFragmentManager = getFragmentManager();
        dataManager = new DataManager(mContext, this);
        // The empty default means a missing customer id makes getLoyaltyPointsDetails skip the
        // request and show the login message.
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

        // Hides the dashboard's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
        // SRC_IN tints the spinner background light grey while keeping the drawable's shape.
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
     * POPUP loyalty points
     */
    public void loyaltyPointsPopup() {
        // Popup shown after the location list loads, when the "status" shared value is "true"; the
        // transparent window background leaves only the custom layout visible.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog; only the OK text dismisses it.
        mDialog.setCancelable(false);
        TextView btn_ok = (TextView) mDialog
                .findViewById(R.id.tv_ok);
        CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // Ticking the box writes "false" to "status", so later loads skip this popup;
                    // unticking it again does not restore "true".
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

    /**
     * BIND CONTROLS
     */
    public void bindControls() {
        // The tutorial overlay stays visible until the Got It button has stored this flag once.
        if (mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false) == true) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        // Row selections, whether made by the user or by setSelection in the reply handlers, reach
        // this listener.
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    /**
     * SELECT LOCATION CLICKS
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        // Row 0 is the "select location" placeholder, so real locations start at row 1 and map to
        // list index position - 1. For example, with locations A (id "5") and B (id "9"), row 2
        // picks id "9" and loads its rewards, while row 0 clears the reward grid.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Does nothing when the cached loyalty reply has no locations, so a selection then
            // neither requests rewards nor clears the grid.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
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
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * REWARDS LIST
     *
     * @param location_position location id
     */
    private void getRewardsList(String location_position) {
        // The wait dialog is hidden by either redirection callback; iWebserviceCall is not set
        // here, so a failure goes to the no-rewards or generic branch of onFailureRedirection.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = location_position;
        request.customer_id = sCustomerId;
        dataManager.getRewardsList(request);
    }

    @Override
    public void onResume() {
        // Re-registers back handling through Utility on every resume, using this view and the host
        // activity.
        super.onResume();
        // On back pressed
        mUtility.backPressed(mView, mDashboardActivity);
    }

    /**
     * Failure handler for both requests; the isAdded check skips all work once the fragment is
     * detached, when getResources would throw IllegalStateException.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // A value of 1 means the loyalty points request failed. The spinner is still rebuilt
            // from whatever AppInstance.getLoyaltyPoints holds, which may be an earlier reply, so
            // the placeholder row is always present even with no locations.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<String>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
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
                // When locations are cached, selecting the placeholder row makes the listener
                // clear the reward grid instead of requesting rewards.
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, errorMessage);
                // Cleared so that a later failure is treated as a rewards failure.
                iWebserviceCall = 0;
            } else if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noRewardsFound))) {
                // Reached when the message matches the noRewardsFound string, ignoring case; the
                // grid is hidden, the inline error text is shown and the counters are zeroed
                // instead of showing a popup.
                redeemCards.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                availaiblepoints = "";
                mEarnedPoints.setText("0");
                mAvailaiblePoints.setText("0");
                mUsedPoints.setText("0");
            } else {
                mUtility.errorPopup(mContext, errorMessage);
            }
            // The reward description header is hidden after any failure.
            mLoyaltyHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Success handler keyed by task id; only 129 and 130 are handled, and any other id only hides
     * the progress dialog.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 129: {
                    // Cleared first so that a later failure is not taken as a failure of this
                    // request.
                    iWebserviceCall = 0;
                    // When loyalty is unavailable, a popup says so and available points become
                    // "0", but the location spinner below is still built.
                    if (AppInstance.isLoyaltyPointsAvailable == false) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        availaiblepoints = "0";
                    } else {
                        mStatus = mUtility.getSharedValue("status", "");
                        // The popup opens only when "status" equals "true", ignoring case;
                        // "false", written by its checkbox, and the empty default both skip it.
                        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
                            if (mStatus.equalsIgnoreCase("true")) {
                                loyaltyPointsPopup();
                            }
                        }
                    }
                    // Same layout as the failure path: placeholder at row 0, then each location
                    // name in list order, so spinner row i + 1 matches location i.
                    List<String> locations = new ArrayList<String>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    List<Location> mLocationList = new ArrayList<>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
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

                    // By default select selected location id
                    for (int i = 0; i < mLocationList.size(); i++) {
                        // The first location whose id equals the stored id is preselected at row i
                        // + 1, skipping the placeholder; if none matches, row 0 stays selected and
                        // the grid is not filled.
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;
                }
                // Fills the header, counters and grid from AppInstance.getRewardList; a missing
                // response hides the grid and shows the inline error text.
                case 130:
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // checkNullString on the description decides the header: a non-empty
                        // result is shown, otherwise the header is hidden.
                        String sLoyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!sLoyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(sLoyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            // Available points are kept as text because the same string goes to
                            // the counter and to the reward adapter.
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getUsed_points()));
                        } else {
                            // A missing points block shows zeros and sets availaiblepoints to
                            // zero as well.
                            availaiblepoints = "0";
                            mEarnedPoints.setText("0");
                            mAvailaiblePoints.setText("0");
                            mUsedPoints.setText("0");
                        }
                        // An empty or missing reward list hides the grid and shows the inline
                        // error text, keeping the counters just set.
                        if (AppInstance.getRewardList.responseData.response.getReward() != null && !AppInstance.getRewardList.responseData.response.getReward().isEmpty()) {
                            redeemCards.setVisibility(View.VISIBLE);
                            mtv_error_msg.setVisibility(View.GONE);
                            List<Rewards> redeemcardlist = AppInstance.getRewardList.responseData.response.getReward();
                            if (redeemcardlist != null && redeemcardlist.size() > 0) {
                                // A new adapter is built on each reply, with the current location
                                // id, the available points and this fragment as callback.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                // Builds the same adapter as the branch above, then notifies it of
                                // the data.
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
     * LoyaltyPointsCallback method that overwrites all three counters with the given text;
     * availaiblepoints is not updated here.
     */
    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);
    }

    /**
     * WEB SERVICE FOR LOYALTY POINTS
     *
     * @param location_id location id
     */
    public void getLoyaltyPointsDetails(String location_id) {
        JSONObject jsonObject = new JSONObject();
        // Without a customer id no request is sent, so the spinner gets no rows and the login
        // message is shown instead.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marks this request as pending, so onFailureRedirection rebuilds the spinner if it
            // fails.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "14";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id = location_id;
            dataManager.getLoyaltyPointsData(request);
        } else {
            // Show popup dialog for without login
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }

    }

    /**
     * Handles the three views registered in bindControls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // Pops only when the back stack has an entry, so the back text does nothing when
                // this fragment is the root.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.bGotIt_LoyaltyPoints:
                // Storing the flag keeps the overlay hidden on later visits through bindControls;
                // the tap-target prompt then points at the reward grid.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            default:
                break;
        }
    }

    /**
     * SHOW PROMPT
     */
    private void showListPrompt() {
        // Highlights the reward grid with a rectangular focal and background and two tutorial
        // texts; its state listener ignores every state change.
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
