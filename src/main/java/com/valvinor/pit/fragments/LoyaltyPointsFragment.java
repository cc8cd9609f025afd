/*
 * Shows a signed-in customer's loyalty point totals and redeemable rewards for one restaurant
 * location inside DashboardActivity. When the view is created it reads the saved customer and
 * location ids and requests loyalty details through a DataManager that is given this fragment as
 * its callback. Results arrive in onSuccessRedirection or onFailureRedirection, which read the
 * response data from static fields on AppInstance rather than from parameters. The first result
 * fills the location spinner with a hint entry followed by location names and preselects the saved
 * location. Picking a location then requests that location's rewards, and the second result fills
 * the three counters and the rewards grid.
 */
package com.valvinor.pit.fragments;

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

import com.valvinor.pit.R;
import com.valvinor.pit.activities.DashboardActivity;
import com.valvinor.pit.adapters.LoyaltyPointsAdapter;
import com.valvinor.pit.dataobject.AppInstance;
import com.valvinor.pit.interfaces.LoyaltyPointsCallback;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.models.Location;
import com.valvinor.pit.models.Rewards;
import com.valvinor.pit.utils.Utility;
import com.valvinor.pit.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    /**
     * Set to 1 while the loyalty details request is outstanding and 0 otherwise.
     * onFailureRedirection uses it to decide whether the location spinner or the rewards area
     * should absorb a failure.
     */
    private int iWebserviceCall = 0;
    private DataManager dataManager;

    private TextView tvBack, mEarnedPoints, mAvailaiblePoints, mUsedPoints, mtv_error_msg, mLoyaltyHeader;
    /**
     * location_position holds the id string of the location chosen in the spinner, not an index.
     * actualLocationId is the location id saved in shared preferences and is used to preselect the
     * spinner.
     */
    String sCustomerId, location_position, actualLocationId;
    private Spinner mSelectLocation;
    private Button bGotIt;
    private ImageView miv_menu_drawer;
    LoyaltyPointsAdapter mLoyaltyPoints;
    FragmentManager mFragmentManager;
    /**
     * Available points as text, passed to LoyaltyPointsAdapter. It is "0" or a server value after
     * a result, and "" after a no-rewards failure.
     */
    String availaiblepoints;
    /*
     * 0 - From Menu (menu drawer shown)
     * otherwise - From Cart (back button shown)
     * */
    public static int isReturnCartListing = 0;
    private Utility mUtility;
    private Context mContext;
    private String mStatus;
    private RelativeLayout reLayTutorial;
    ExpandableHeightGridView redeemCards;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DashboardActivity and throws ClassCastException for
        // any other host; later code relies on it for the bottom navigation, the drawer and the
        // adapter.
        mDashboardActivity = (DashboardActivity) activity;
    }


    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        // Writes to the shared static rather than to fragment arguments, so a later newInstance
        // call changes the mode of any instance whose view is created afterwards.
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        initData();

            // The details request is sent before bindControls attaches the spinner listener and
            // click handlers, so those are in place only after this call returns.
            getLoyaltyPointsDetails(actualLocationId);

        bindControls();
        return mView;
    }

    private void initData() {
        // Resets the availability flag to true before each load; the first success branch shows
        // the no-points popup only when the flag has become false by then.
        AppInstance.isLoyaltyPointsAvailable = true;
        mUtility = new Utility(mContext);
        mFragmentManager = getFragmentManager();
        dataManager = new DataManager(mContext, this);
        // Both ids default to "" when nothing is saved. An empty customer id stops
        // getLoyaltyPointsDetails from sending any request.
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
        // Opened from the menu (0), the drawer icon is shown; for any other value the back label
        // is shown instead, and onClick pops the back stack from it.
        if (isReturnCartListing == 0) {

            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    public void loyaltyPointsPopup() {
        // A dialog that cannot be cancelled, so only its OK text closes it.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        final TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        CheckBox iv_checkbox = (CheckBox) mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores "false" under "status", which stops the first success
                // branch from showing this popup again. Unchecking writes nothing, so the choice
                // cannot be undone here.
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
        // The tutorial overlay stays visible until the "Got it" button has stored this flag.
        if (mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false))
            reLayTutorial.setVisibility(View.GONE);
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);

    }

    /**
     * Get Rewards Details from webservice
     *
     * @param location_position - id of the selected location
     */
    private void getRewardsList(String location_position) {
        // Does not touch iWebserviceCall, so a failure here reaches the rewards branch of
        // onFailureRedirection as long as the flag is 0. Both success and failure of the details
        // request reset it to 0.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "2";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.location_id = location_position;
        request.customer_id = sCustomerId;
        dataManager.getRewardsList(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the root view and host activity to the shared back-press helper every time the
        // fragment resumes.
        mUtility.backPressed(mView, mDashboardActivity);

    }

    /**
     * To Handle response error message
     *
     * @param errorMessage - error message received from webservice
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        // Results that arrive after the fragment is detached are dropped, because resources and
        // views are no longer usable then.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The loyalty details request failed. The spinner is still rebuilt from any location
            // list already cached in AppInstance, with the hint at position 0, so the screen keeps
            // a usable selector.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<String>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                    List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                    if (mLocationList != null && mLocationList.size() > 0)
                        for (int i = 0; i < mLocationList.size(); i++) {
                            locations.add(mLocationList.get(i).name);
                        }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectLocation.setAdapter(adapter);
                // Forces the hint entry. If the listener fires for position 0, it clears the
                // grid's adapter instead of requesting rewards.
                mSelectLocation.setSelection(0);
                mUtility.errorPopup(mContext, errorMessage);
                iWebserviceCall = 0;
            } else {
                // A no-rewards reply is treated as an empty state rather than an error. The grid
                // is hidden, the message view is shown and all three counters read 0, with no
                // popup.
                if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noRewardsFound))) {
                    redeemCards.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);
                    availaiblepoints = "";
                    mEarnedPoints.setText(String.valueOf(0));
                    mAvailaiblePoints.setText(String.valueOf(0));
                    mUsedPoints.setText(String.valueOf(0));

                } else {
                    mUtility.errorPopup(mContext, errorMessage);

                }
            }
            // Any failure hides the description header, whichever branch handled it.
            mLoyaltyHeader.setVisibility(View.GONE);

        }
    }

    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            // Selections are ignored unless a non-empty location list is cached. Otherwise the
            // spinner holds only the hint and there is no id to map the position to.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {

                List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                // Position 0 is the "select location" hint entry
                if (position > 0) {
                    // Spinner positions are shifted by one because of the hint entry. For example,
                    // position 3 maps to mLocationList index 2, and that location's id is sent
                    // with the rewards request.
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
     * To get response from webservice class
     *
     * @param taskID - taskID
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        // Results are ignored once the fragment is detached, and the progress dialog opened by
        // either request is hidden before the task id is examined.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 129:
                    // Handles the task that fills the location spinner. The flag is cleared first
                    // so that a later rewards failure is not mistaken for a details failure.
                    iWebserviceCall = 0;
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        availaiblepoints = "0";
                    } else {
                        mStatus = mUtility.getSharedValue("status", "");
                        // The popup appears only while the stored "status" reads "true"; once the
                        // dialog's checkbox stores "false", it no longer shows.
                        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
                            if (mStatus.equalsIgnoreCase("true")) {
                                loyaltyPointsPopup();
                            }
                        }

                    }
                    List<String> locations = new ArrayList<String>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    // Starts as an empty list so the preselect loop below runs zero times when no
                    // locations are cached.
                    List<Location> mLocationList = new ArrayList<>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null && AppInstance.getLoyaltyPoints.responseData.response != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
                        mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                        if (mLocationList != null && mLocationList.size() > 0)
                            for (int i = 0; i < mLocationList.size(); i++) {
                                locations.add(mLocationList.get(i).name);
                            }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, locations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSelectLocation.setAdapter(adapter);
                    // Selects the saved location by id, offset by one for the hint. For example, a
                    // match at list index 0 selects spinner position 1, which leads the listener
                    // to request that location's rewards. With no match, the spinner stays on the
                    // hint.
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }

                    break;
                // Handles the task that fills the rewards. A missing response hides the grid and
                // shows the error message view.
                case 130:

                    if (AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null && AppInstance.getRewardList.responseData.response != null) {
                        mtv_error_msg.setVisibility(View.GONE);
                        // The location's description becomes the header text, and the header is
                        // shown only when that text is non-empty.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }
                        // Missing point data shows 0 for all three counters and passes "0" as the
                        // available points to the adapter.
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getUsed_points()));
                        } else {
                            availaiblepoints = "0";
                            mEarnedPoints.setText(String.valueOf(0));
                            mAvailaiblePoints.setText(String.valueOf(0));
                            mUsedPoints.setText(String.valueOf(0));
                        }
                        if (AppInstance.getRewardList.responseData.response.getReward() != null && !AppInstance.getRewardList.responseData.response.getReward().isEmpty()) {
                            redeemCards.setVisibility(View.VISIBLE);
                            mtv_error_msg.setVisibility(View.GONE);
                            List<Rewards> redeemcardlist = AppInstance.getRewardList.responseData.response.getReward();
                            if (redeemcardlist != null && redeemcardlist.size() > 0) {
                                // The adapter receives the available points, the selected and
                                // saved location ids, the customer id and this fragment as
                                // LoyaltyPointsCallback. Through that callback it can push new
                                // totals into the counters via onResultPoints.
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


    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);

    }

    public void getLoyaltyPointsDetails(String location_id) {
        JSONObject lcsCartReq = new JSONObject();
        // Without a saved customer id the user is asked to log in, no request is sent and
        // iWebserviceCall stays 0.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marks the details call as outstanding so that onFailureRedirection rebuilds the
            // spinner if it fails.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "2";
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
            case R.id.bGotIt_LoyaltyPoints:
                // Saving the flag keeps the overlay hidden on later visits, because bindControls
                // checks it. Dismissing the overlay then shows a prompt pointing at the rewards
                // grid.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // With an empty back stack the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    private void showListPrompt() {
        // The prompt highlights the rewards grid with a rectangular focal area and background, and
        // its state-change listener takes no action.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(redeemCards)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons1))
                .setSecondaryText(mContext.getResources().getString(R.string.tutorial_redeem_view_coupons2))
                .setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color))
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                    }
                })
                .show();
    }
}
