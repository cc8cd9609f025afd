/*
 * Shows a customer's loyalty points and the rewards they can redeem at a chosen restaurant
 * location, inside DashboardActivity. onCreateView reads the stored customer and location ids and
 * requests loyalty details through DataManager. The success callback fills a location spinner from
 * AppInstance.getLoyaltyPoints and preselects the stored location. Picking a spinner entry
 * requests that location's rewards, which come back through the same callback and are read from
 * AppInstance.getRewardList to fill the three point counters and the reward grid. Failures arrive
 * in onFailureRedirection, where iWebserviceCall separates a failed details request from a failed
 * rewards request, and shared preference flags gate a one-time tutorial overlay and an info popup.
 */
package com.zalrinex.pizza.fragments;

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

import com.zalrinex.pizza.R;
import com.zalrinex.pizza.activities.DashboardActivity;
import com.zalrinex.pizza.adapters.LoyaltyPointsAdapter;
import com.zalrinex.pizza.dataobject.AppInstance;
import com.zalrinex.pizza.interfaces.LoyaltyPointsCallback;
import com.zalrinex.pizza.interfaces.RetrofitServiceRedirection;
import com.zalrinex.pizza.managers.DataManager;
import com.zalrinex.pizza.models.CartRequest;
import com.zalrinex.pizza.models.Location;
import com.zalrinex.pizza.models.Rewards;
import com.zalrinex.pizza.utils.Utility;
import com.zalrinex.pizza.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Serves as DataManager's result listener, as the reward adapter's points callback and as the
 * click listener for the drawer icon, the back text and the tutorial button.
 */
public class LoyaltyPointsFragment extends Fragment implements RetrofitServiceRedirection, LoyaltyPointsCallback, View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private final String TAG = LoyaltyPointsFragment.class.getSimpleName();
    private Utility mUtility;
    private ImageView miv_menu_drawer;
    private DataManager dataManager;
    ExpandableHeightGridView redeemCards;
    private TextView mEarnedPoints, mAvailaiblePoints, tvBack, mLoyaltyHeader, mUsedPoints, mtv_error_msg;
    private Spinner mSelectLocation;
    LoyaltyPointsAdapter mLoyaltyPoints;
    private Context mContext;
    FragmentManager mFragmentManager;
    /**
     * Static, so every instance shares it: newInstance writes it and initData reads it. A later
     * newInstance call therefore changes it for an already created fragment too, which takes
     * effect the next time initData runs.
     */
    public static int isReturnCartListing = 0;
    /**
     * Set to 1 by getLoyaltyPointsDetails and reset to 0 when that request succeeds or fails; a
     * rewards request leaves it as it is, which lets onFailureRedirection tell the two requests
     * apart.
     */
    private int iWebserviceCall = 0;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;

    /**
     * location_position holds the id, not the spinner index, of the chosen location;
     * availaiblepoints is the available balance as text, handed to each new rewards adapter.
     */
    String sCustomerId, actualLocationId, location_position, availaiblepoints;
    private String mStatus;

    // Fragment Override Methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to DashboardActivity, so attaching this fragment to any other activity
        // throws ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static LoyaltyPointsFragment newInstance(int iFromFragment) {
        LoyaltyPointsFragment myLoyaltyPointsFragment = new LoyaltyPointsFragment();
        // The value goes into the shared static field, not into fragment arguments, so it is not
        // kept with this instance.
        isReturnCartListing = iFromFragment;
        return myLoyaltyPointsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, LoyaltyPointsFragment.class.getSimpleName());
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_loyaltypoints, container, false);
        // initData must run first because it creates mUtility and dataManager and reads
        // sCustomerId and actualLocationId, which the request on the next line needs.
        initData();
        getLoyaltyPointsDetails(actualLocationId);
        bindControls();
        return mView;
    }

    /**
     * Method to init views and data
     */
    private void initData() {
        // Reset to true every time the view is built, so the "no loyalty points" branch in the
        // details callback runs only if the flag is cleared after this point.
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
        // Tints the spinner's background drawable light grey; SRC_IN keeps the drawable's shape
        // and replaces its colour.
        mSelectLocation.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        // 0 shows the drawer icon and hides the back text; any other value, for example 1, does
        // the reverse.
        if (isReturnCartListing == 0) {
            tvBack.setVisibility(View.GONE);
            miv_menu_drawer.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to open Loyalty Points popup
     */

    public void loyaltyPointsPopup()
    {
        // Uses the platform dialog theme with a transparent window background, so only the popup
        // layout's own shapes are visible.
        final Dialog mDialog =new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.loyalty_points_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so back presses and outside taps are ignored and only the OK text closes
        // it.
        mDialog.setCancelable(false);
        final TextView btn_ok=(TextView)mDialog.findViewById(R.id.tv_ok);
        CheckBox iv_checkbox=(CheckBox)mDialog.findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking the box writes "false"; unticking it writes nothing. The details
                // callback opens this popup only while "status" equals "true", so once ticked the
                // popup stops appearing on later loads.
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
    /**
     * Method to bind controls
     */
    public void bindControls() {
        // Once the tutorial flag is stored as true, the overlay is hidden; while it is unset or
        // false, the overlay keeps the visibility set in the layout.
        if (mUtility.getBooleanSharedValue("Tutorial_Loyalty_Points_Screen", false))
            reLayTutorial.setVisibility(View.GONE);
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mSelectLocation.setOnItemSelectedListener(onItemSelectListenerLocations);
        redeemCards.setExpanded(true);
        bGotIt.setOnClickListener(this);
    }

    /**
     * Item selected listener for restaurant locations spiiner
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerLocations = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner entries are mapped through the cached loyalty details, so a selection does
            // nothing when that cache is null or holds no locations.
            if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                    && AppInstance.getLoyaltyPoints.responseData.response != null &&
                    AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null && AppInstance.getLoyaltyPoints.responseData.response.getLocations().size() > 0) {
                List<Location> mLocationList = AppInstance.getLoyaltyPoints.responseData.response.getLocations();
                // Position 0 is the "select location" placeholder, so the list index is shifted by
                // one: position 3 picks mLocationList.get(2).
                if (position > 0) {
                    location_position = mLocationList.get(position - 1).id;
                    getRewardsList(location_position);
                } else {
                    // Choosing the placeholder clears the reward grid without sending a request.
                    redeemCards.setAdapter(null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Method to get the rewards list
     */
    private void getRewardsList(String location_position) {
        // The progress dialog opened here is closed in either callback, but only while the
        // fragment is still added.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "12";
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        // The spinner's chosen location id goes into the request, while customer_id comes from the
        // value cached in initData.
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
        // Callbacks that arrive after the fragment is detached are ignored entirely, including
        // hiding the progress dialog.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            // The details request failed: the spinner is rebuilt from whatever loyalty details are
            // still cached in AppInstance, or holds just the placeholder when none are.
            if (iWebserviceCall == 1) {
                ArrayList<String> locations = new ArrayList<>();
                locations.add(getResources().getString(R.string.selectlocation));
                if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                        && AppInstance.getLoyaltyPoints.responseData.response != null &&
                        AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                        !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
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
                // Selecting the placeholder leaves the reward grid empty instead of fetching
                // rewards for a location.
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
                // Loyalty points details
                case 129:
                    // Clears the flag so that a later failure is treated as a rewards failure.
                    iWebserviceCall = 0;
                    // When the flag is false an error popup is shown and the balance is set to
                    // "0", but the spinner is still built below.
                    if (!AppInstance.isLoyaltyPointsAvailable) {
                        mUtility.errorPopup(mContext, getResources().getString(R.string.noLoyaltyPoints));
                        availaiblepoints="0";
                    } else {
                        mStatus=mUtility.getSharedValue("status","");
                        if((!mStatus.equalsIgnoreCase("")||mStatus!=null)){
                            // Opens the info popup only when the stored "status" text equals
                            // "true", ignoring case.
                            if(mStatus.equalsIgnoreCase("true"))
                                loyaltyPointsPopup();
                        }
                    }

                    // The placeholder is added first, so spinner position i + 1 matches location
                    // index i.
                    List<String> locations = new ArrayList<>();
                    locations.add(getResources().getString(R.string.selectlocation));
                    List<Location> mLocationList = new ArrayList<>();
                    if (AppInstance.getLoyaltyPoints != null && AppInstance.getLoyaltyPoints.responseData != null
                            && AppInstance.getLoyaltyPoints.responseData.response != null &&
                            AppInstance.getLoyaltyPoints.responseData.response.getLocations() != null &&
                            !AppInstance.getLoyaltyPoints.responseData.response.getLocations().isEmpty()) {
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
                    // Preselects the location stored in preferences: if actualLocationId matches
                    // the location at index 1, the spinner moves to position 2, and the selection
                    // listener then requests that location's rewards. When nothing matches, the
                    // spinner stays on the placeholder.
                    for (int i = 0; i < mLocationList.size(); i++) {
                        if (actualLocationId.equals(mLocationList.get(i).id)) {
                            mSelectLocation.setSelection(i + 1);
                            break;
                        }
                    }
                    break;
                // Rewards list
                case 130:
                    // Without a cached rewards response, the grid is hidden and the inline error
                    // message is shown.
                    if(AppInstance.getRewardList != null && AppInstance.getRewardList.responseData != null &&
                            AppInstance.getRewardList.responseData.response != null)
                    {
                        mtv_error_msg.setVisibility(View.GONE);
                        // The header shows only when the description is non-empty after
                        // checkNullString.
                        String loyaltyHeader = mUtility.checkNullString(AppInstance.getRewardList.responseData.response.description);
                        if (!loyaltyHeader.isEmpty()) {
                            mLoyaltyHeader.setVisibility(View.VISIBLE);
                            mLoyaltyHeader.setText(loyaltyHeader);
                        } else {
                            mLoyaltyHeader.setVisibility(View.GONE);
                        }
                        // When the response has no points object, all three counters and the
                        // balance passed to the adapter become "0".
                        if (AppInstance.getRewardList.responseData.response.getPoints() != null) {
                            availaiblepoints = mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getAvailable_points());
                            mEarnedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getEarned_points()));
                            mAvailaiblePoints.setText(availaiblepoints);
                            mUsedPoints.setText(mUtility.checkNullInt(AppInstance.getRewardList.responseData.response.getPoints().getUsed_points()));
                        }
                        else
                        {
                            availaiblepoints = "0";
                            mEarnedPoints.setText("0");
                            mAvailaiblePoints.setText("0");
                            mUsedPoints.setText("0");
                        }
                        // A missing or empty reward list hides the grid and shows the inline
                        // message, even when the points above were filled in.
                        if (AppInstance.getRewardList.responseData.response.getReward() != null && !AppInstance.getRewardList.responseData.response.getReward().isEmpty()) {
                            redeemCards.setVisibility(View.VISIBLE);
                            mtv_error_msg.setVisibility(View.GONE);

                            List<Rewards> redeemcardlist = AppInstance.getRewardList.responseData.response.getReward();
                            if (redeemcardlist != null && redeemcardlist.size() > 0) {
                                // The adapter receives the chosen location id, the current balance
                                // and this fragment as its callback, so it can update the counters
                                // through onResultPoints.
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                            } else {
                                mLoyaltyPoints = new LoyaltyPointsAdapter(mContext, redeemcardlist, location_position, availaiblepoints, this, sCustomerId, mDashboardActivity, actualLocationId);
                                redeemCards.setAdapter(mLoyaltyPoints);
                                mLoyaltyPoints.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            redeemCards.setVisibility(View.GONE);
                            mtv_error_msg.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        redeemCards.setVisibility(View.GONE);
                        mtv_error_msg.setVisibility(View.VISIBLE);

                    }
                    break;
                default:
                    break;

            }
        }
    }
    /**
     * Called back through LoyaltyPointsCallback; overwrites the three counters with the given text
     * but leaves availaiblepoints, and the balance held by the current adapter, unchanged.
     */
    @Override
    public void onResultPoints(String earned_points, String availaible_points, String used_points) {
        mEarnedPoints.setText(earned_points);
        mAvailaiblePoints.setText(availaible_points);
        mUsedPoints.setText(used_points);

    }

    /**
     * Method to get loyalty points details
     */

    public void getLoyaltyPointsDetails(String location_id) {
        new JSONObject();
        // Without a stored customer id, no request is sent and a popup asks the user to log in;
        // the spinner then stays empty and no progress dialog is shown.
        if (!sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            // Marked before the call, so a failure reported by DataManager is handled as a details
            // failure.
            iWebserviceCall = 1;
            CartRequest request = new CartRequest();

            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "12";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = sCustomerId;
            request.location_id = location_id;
            dataManager.getLoyaltyPointsData(request);
        } else
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bGotIt_LoyaltyPoints:
                // Storing the flag makes bindControls hide the overlay on every later visit, and
                // the tap target prompt then points at the reward grid.
                mUtility.setBooleanSharedValue("Tutorial_Loyalty_Points_Screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tvBack:
                // With an empty back stack the back text does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

    private void showListPrompt() {
        // Highlights the reward grid with a rectangular focal area and background, using the two
        // tutorial strings as headline and detail; the state listener does nothing.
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
    }}
