/*
 * Shows a signed-in customer's loyalty points and redeemable rewards per location inside
 * DashboardActivity. onCreateView reads the customer and location ids from shared values and asks
 * DataManager for loyalty details; DataManager answers through onSuccessRedirection or
 * onFailureRedirection, and the response data is read from the shared AppInstance fields rather
 * than passed in. Task 129 fills the location spinner and preselects the stored location; picking
 * a location sends a rewards request, and task 130 fills the point counts and the reward grid
 * through LoyaltyPointsAdapter, which reports later point changes back through onResultPoints. A
 * tutorial overlay and a tap-target prompt guide first use.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.adapters.LoyaltyPointsAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.interfaces.LoyaltyPointsCallback;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.models.Location;
import com.norvira.place.models.Rewards;
import com.norvira.place.utils.Utility;
import com.norvira.place.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Acts as the DataManager response listener, the adapter's points callback and the click handler
 * for the drawer icon, back text and tutorial button.
 */
public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {

    private TextView mtv_error_msg;
    private Spinner mSelectLocation;
    private Utility mUtility;
    ExpandableHeightGridView redeemCards;
    private TextView mEarnedPoints, mAvailaiblePoints, mUsedPoints;
    private ImageView miv_menu_drawer;
    private Context mContext;
    FragmentManager mFragmentManager;
    private DataManager dataManager;
    String sCustomerId;
    /**
     * Location id stored in shared values; used to preselect the spinner entry and handed to every
     * adapter built here.
     */
    String actualLocationId;
    LoyaltyPointsAdapter mLoyaltyPoints;
    /**
     * Despite its name, holds the id of the location picked in the spinner, not a spinner index;
     * it is sent with the rewards request and passed to the adapter.
     */
    String location_position;
    /**
     * Available points as text from the last rewards response, or "0" / "" after the no-points and
     * no-rewards cases; the adapter receives this value when it is built.
     */
    String availaiblepoints;
    private TextView tvBack;
    /**
     * Static, so it is shared by every instance: the value passed to the most recent newInstance
     * call decides whether the next view shows the back text (non-zero) or the drawer icon (0).
     */
    public static int isReturnCartListing = 0;

    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    private TextView mLoyaltyHeader;
    private String mStatus;
    /**
     * Set to 1 while the loyalty details request is pending, so onFailureRedirection can tell its
     * failure apart from a rewards failure; reset to 0 once either callback handles it.
     */
    private int iWebserviceCall = 0;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // the dashboard reference is needed for the drawer, bottom navigation and adapter.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        // Stores the flag in the static field rather than in arguments, so it is not carried with
        // this particular instance.
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        // initData must come first: it creates mUtility and dataManager and reads sCustomerId and
        // actualLocationId, all of which the details request uses.
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        bindControls();
        return mView;
    }

    private void initData() {
        // Set to true before the details request; case 129 shows the no-points popup only if the
        // flag is false by the time the response is handled.
        AppInstance.isLoyaltyPointsAvailable = true;
        mUtility = new Utility(mContext);
        mFragmentManager = getFragmentManager();
        dataManager = new DataManager(mContext, this);
        // Both ids default to an empty string when nothing is stored; an empty customer id stops
        // the details request in getLoyaltyPointsDetails.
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
        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        // 0 means the screen was opened as a top-level page, so the drawer icon is shown; any
        // other value shows the back text, which pops the back stack in onClick.
        if (isReturnCartListing == 0) {
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown from case 129 only while the stored "status" value is "true"; checking the box writes
     * "false", so the popup stops appearing on later loads. Unchecking writes nothing back.
     */
    public void loyaltyPointsPopup() {

        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so the OK text is the only way to close it.
        mDialog.setCancelable(false);
        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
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

        // Once the tutorial button has been pressed the stored flag is true and the overlay is
        // hidden; otherwise it keeps the visibility set in the layout.
        if (mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }

        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Does nothing until a loyalty details response with at least one location is cached,
            // so selections on an empty spinner are ignored.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null &&
                    AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                // position 0 is the "select location" hint
                if (position > 0) {
                    // Spinner entries are shifted by one against the list: with locations [A, B]
                    // the spinner holds [hint, A, B], so position 2 maps to index 1 and sends B's
                    // id.
                    location_position = mLocationList.get(position - 1).id;
                    getRewardsList(location_position);
                } else {
                    // Choosing the hint clears the grid but leaves the point counts showing their
                    // last values.
                    redeemCards.setAdapter(null);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void getRewardsList(String location_position) {
        // The progress dialog is hidden again in whichever callback handles the response.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "32";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        // iWebserviceCall is not set here, so a failure of this request falls to the no-rewards or
        // generic branch of onFailureRedirection.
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
        // Skips all work once the fragment is detached, since getResources and the views cannot be
        // used then.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The details request failed: the spinner is rebuilt from any location list still
            // cached in AppInstance, so an earlier response can keep the locations selectable.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<>();

                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null &&
                        AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                    List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    if (mLocationList != null && mLocationList.size() > 0) {
                        for (int i = 0; i < mLocationList.size(); i++) {
                            locations.add(mLocationList.get(i).name);
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, locations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(adapter);
                // Selecting the hint clears the reward grid through the spinner listener when
                // cached locations exist.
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

        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // loyalty points details
                case 129:

                    // Cleared so that a later failure is not treated as a failure of the details
                    // request.
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        // With no loyalty points the available count becomes "0", but the spinner
                        // is still filled below.
                        availaiblepoints = "0";
                    } else {
                        mStatus = mUtility.getSharedValue("status", "");
                        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
                            if (mStatus.equalsIgnoreCase("true")) {
                                loyaltyPointsPopup();
                            }
                        }
                    }

                    List<String> locations = new ArrayList<>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    List<Location> mLocationList = new ArrayList<>();
                    // The hint entry is always present, so with no cached locations the spinner
                    // holds only the hint.
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null &&
                            AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0) {
                            for (int i = 0; i < mLocationList.size(); i++) {
                                locations.add(mLocationList.get(i).name);
                            }
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, locations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSelectLocation.setAdapter(adapter);
                    // preselect the stored location, offset by the hint entry
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }

                    break;
                // rewards list
                case 130:
                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // A null description is turned into an empty string, which hides the
                        // header.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            // Available points are read before the adapter is built, because the
                            // adapter receives this value when it is created.
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getUsed_points()));
                        } else {
                            // With no points object all three counts show "0".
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
                                // The fragment is passed as the adapter's LoyaltyPointsCallback,
                                // so point changes made in the grid come back through
                                // onResultPoints.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        }else{
                            // An empty or missing reward list hides the grid and shows the error
                            // text; the counts set above stay.
                            redeemCards.setVisibility(View.GONE);
                            mtv_error_msg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A missing rewards response shows the error text and hides the grid, but
                        // leaves the counts as they were.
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
        JSONObject jsonObject = new JSONObject();
        // Without a stored customer id no request is sent and iWebserviceCall stays unchanged; the
        // user only sees the login message.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marks the pending request as the details call for onFailureRedirection; case 129 and
            // the failure branch reset it.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "32";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            // Sent with the stored location id; onCreateView passes actualLocationId read in
            // initData.
            request.location_id = location_id;
            dataManager.getLoyaltyPointsData(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bGotIt_LoyaltyPoints:
                // Stored as true so bindControls hides the overlay on every later visit; the
                // prompt over the reward grid follows straight away.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // Pops only when the back stack has an entry, so pressing back on an empty stack
                // does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }


    private void showListPrompt() {
        // Highlights the reward grid with a rectangular focal area and background, using the two
        // tutorial strings as its text.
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
