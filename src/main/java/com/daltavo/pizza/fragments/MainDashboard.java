/*
 * Runs the app's main dashboard screen: an image slider that advances by itself, a list of
 * restaurant locations, and routes from a location to its detail screen, the map or a phone call.
 * Restaurant data is read from the shared AppInstance.getRestaurantDetails model; when that model
 * is empty it is fetched through DataManager, and onSuccessRedirection then repeats the location
 * choice made in onCreateView. Static flags in Constants.ConditionalConstant and the shared values
 * "location_id", "status_bar_visibility" and "Tutorial_Main_Dashboard_screen" carry state between
 * this fragment and other screens. The slider is a Handler runnable that posts itself again;
 * populateView starts it, onPause stops it and onResume restarts it. Location and call permissions
 * go through request codes 8001 and 8002, which onRequestPermissionsResult matches back to the map
 * or the call.
 */
package com.daltavo.pizza.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavo.pizza.R;
import com.daltavo.pizza.activities.DashboardActivity;
import com.daltavo.pizza.adapters.ImageSliderPagerAdapter;
import com.daltavo.pizza.adapters.RestaurantAdapter;
import com.daltavo.pizza.dataobject.AppInstance;
import com.daltavo.pizza.helpers.ViewPagerCustomDuration;
import com.daltavo.pizza.interfaces.CommonCallBackInteface;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.models.ImageModel;
import com.daltavo.pizza.models.LocationModel;
import com.daltavo.pizza.models.Restaurant;
import com.daltavo.pizza.utils.Constants;
import com.daltavo.pizza.utils.NetworkUtils;
import com.daltavo.pizza.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Acts as its own listener for clicks, list item taps and pager page changes. It is also the
 * DataManager response callback, passed in initData, and the CommonCallBackInteface given to
 * RestaurantAdapter, whose onCallBackResult receives the position of a location to phone.
 */
public class MainDashboard extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {

    /**
     * Root of the inflated layout; initData finds every view through it, so it must be assigned
     * before initData runs.
     */
    private View mView;
    private Context mContext;


    /**
     * Set in onAttach and used for the bottom navigation, the drawer and every fragment
     * transaction this screen starts.
     */
    private DashboardActivity mDashboardActivity = null;
    private LinearLayout mStatusBarLayout;

    private RestaurantAdapter restaurantAdapter;
    private ImageSliderPagerAdapter pagerAdapter;

    private Utility mUtility;
    private DataManager mDataManager;

    private ImageView mHideStatusBar, indicator1, indicator2, indicator3, miv_menudrawer, miv_location;
    private ListView mlv_restaurantList;
    private TextView mtv_restaurant_name, mtv_error_msg;
    /**
     * Saved "status_bar_visibility" value; the close button stores "false" here for later visits.
     */
    private String mStatus;
    private ViewPagerCustomDuration viewPager1;
    /**
     * Handler and runnable1 form the slider loop; both are created in onCreateView, which is why
     * onResume and onPause check them for null first.
     */
    private Handler handler;
    private Runnable runnable1;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;
    private FrameLayout mViewPagerFooterLayout;
    private String oneSignal_UserId;
    private LocationModel locationModel;
    /**
     * locationModel and restaurant are set together in saveLocationId_NavigateFuntionality and
     * then read by showOnlinePopUp_NavigateToRestDetailsFrag, so that method depends on being
     * called after them.
     */
    private Restaurant restaurant;

    /**
     * Location position of the last call request, kept so the 8002 permission result can still
     * call makeCall after the system dialog returns.
     */
    private int callPosition;

    public MainDashboard() {
    }

    /**
     * Next page the slider runnable will select; it wraps to 0 once it equals iSliderImageSize.
     */
    private int imageIndex = 0;

    /**
     * Delay in milliseconds between two slider steps, used for every postDelayed.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;

    /*Set Total number of Image Slider Images */
    private int iSliderImageSize = 0;

    /**
     * Takes no arguments; the fragment reads all its data from AppInstance and shared values.
     */
    public static MainDashboard newInstance() {
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a DashboardActivity; any other host throws ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation comes first because initData looks views up through mView, and bindControls
        // uses the views initData stores.
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        initData();
        bindControls();

        handler = new Handler();

        // With iSliderImageSize 3, the runs select pages 0, 1, 2, then imageIndex reaches 3, is
        // reset to 0 and the cycle repeats. The first run selects page 0, which the adapter
        // already shows.
        runnable1 = new Runnable() {
            @Override
            public void run() {

                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4.0);
                imageIndex++;
                // The runnable posts itself again, so it repeats every SLIDER_IMAGE_TIME_INTERVAL
                // until removeCallbacks in onPause clears it. The loop is started from
                // populateView and restarted in onResume.
                slideViewPagerImages();
            }
        };

              /*If order is not current proccessed*/
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {

             /*Check if String Json is already Converted to Model then No need to Convert it to again Model*/
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {

                       /*Means Prior Menu Tab is Cliked on Bottom Navigation View*/
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {

                    // With one location, the screen skips the list and opens that location at
                    // once; with several, it tries to reopen the saved location.
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {

                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {

                            // Clearing the flag before navigating means that coming back to this
                            // fragment takes the plain populateView branch instead of navigating
                            // again.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;

                            saveLocationId_NavigateFuntionality(0);

                        } else {

                            // Compares each location id, ignoring case, with the saved
                            // "location_id"; an empty saved value means no location was chosen
                            // yet, so the list is shown.
                            if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                                // If no location id matches the saved one, the view is populated
                                // so a location can be chosen.
                                for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {

                                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(
                                            mUtility.getSharedValue("location_id", ""))) {

                                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                        saveLocationId_NavigateFuntionality(i);
                                        break;

                                    }

                                }
                                // The flag is still set only when no id matched; populateView then
                                // shows the list, clears the flag and shows the list prompt.
                                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                                    populateView();
                                }
                            } else {
                                populateView();
                            }
                        }
                    } else {
                        // A missing location list only clears the flag; no view is populated on
                        // this path.
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                    }

                } else {
                    // Without the bottom navigation flag the cached data is simply shown.
                    populateView();
                }

            } else {
                 /*Connection Checking*/
                if (NetworkUtils.isConnected(mContext)) {

                    /*Showing Toast Regarding Network Connection*/
                    if (!NetworkUtils.isConnectedFast(mContext)) {
                        // A slow connection only warns; the request is still sent below.
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    // The request is asynchronous; its result arrives in onSuccessRedirection or
                    // onFailureRedirection.
                    getRestaurantDetails();

                } else {
                    //Hide Status Layout, Viewpager Footer Layout in case of Network Absent
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
                    // With no network, the footer and status bar are hidden and the error text is
                    // shown, which is the same layout onFailureRedirection uses for the noNetwork
                    // message.
                    mViewPagerFooterLayout.setVisibility(View.GONE);
                    mStatusBarLayout.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);
                }

            }
        }

        mUtility.hideVirtualKeyboard();

        return mView;

    }

    /**
     * Called from onCreateView right after inflation; it stores context, helpers and views, and
     * applies the saved status bar visibility.
     */
    private void initData() {

        imageIndex = 0;

        // onAttach has already run, so getActivity returns the host activity here.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this makes the fragment receive the network responses in onSuccessRedirection
        // and onFailureRedirection.
        mDataManager = new DataManager(mContext, this);
        viewPager1 = (ViewPagerCustomDuration) mView.findViewById(R.id.viewpager);
        // Page changes go to onPageSelected, which updates the three indicator dots.
        viewPager1.addOnPageChangeListener(this);
        indicator1 = (ImageView) mView.findViewById(R.id.img_indicator1);
        indicator2 = (ImageView) mView.findViewById(R.id.img_indicator2);
        indicator3 = (ImageView) mView.findViewById(R.id.img_indicator3);
        miv_menudrawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mlv_restaurantList = (ListView) mView.findViewById(R.id.lv_restaurantList);
        miv_location = (ImageView) mView.findViewById(R.id.iv_location);
        mtv_restaurant_name = (TextView) mView.findViewById(R.id.tv_restaurant_name);
        reLayTutorial = (RelativeLayout) mView.findViewById(R.id.reLayTutorial_MainFrag);
        bGotIt = (Button) mView.findViewById(R.id.bGotIt_MainFrag);

        mUtility.hideVirtualKeyboard();
        mViewPagerFooterLayout = (FrameLayout) mView.findViewById(R.id.viewPagerFooterLayout);
        mHideStatusBar = (ImageView) mView.findViewById(R.id.close);
        mStatusBarLayout = (LinearLayout) mView.findViewById(R.id.statusbarlayout);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        mDashboardActivity.hideShowBottomNavigationView(true);

        String date = mUtility.getSharedValue("date", "");
        if (!date.isEmpty()) {
            date = date.replace("-", "").replace(":", "").replace(" ", "");
        }

        // Only the value "false" hides the status bar, and then as INVISIBLE, which keeps its
        // space, while the close button uses GONE; any other value, empty included, shows it.
        mStatus = mUtility.getSharedValue("status_bar_visibility", "");

        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
            if (mStatus.equalsIgnoreCase("false")) {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }
        mHideStatusBar.setOnClickListener(this);
    }

    /**
     * Hides the tutorial overlay once "Tutorial_Main_Dashboard_screen" has been saved as true,
     * which the Got it button does, and registers the click listeners.
     */
    private void bindControls() {

        if (mUtility.getBooleanSharedValue(
                "Tutorial_Main_Dashboard_screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }

        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);

    }

    /**
     * Highlights the location list with a rectangular tap-target prompt. It runs after Got it and
     * from populateView when the bottom navigation flag is set; its state listener is empty, so
     * closing the prompt has no effect here.
     */
    private void showListPrompt() {

        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1))
                .setPromptBackground(
                        new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setBackgroundColour(
                        mContext.getResources().getColor(
                                R.color.prompt_layout_color))
                .setPromptStateChangeListener(
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(
                                    MaterialTapTargetPrompt prompt, int state) {
                            }
                        }).show();
    }

    /**
     * Opens a progress dialog that both DataManager callbacks close, then sends a CartRequest with
     * fixed fields.
     */
    private void getRestaurantDetails() {

        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "19";
        mDataManager.getRestaurantDetails(objReq);
    }

    /**
     * The parameter hides the mContext field. The dialog cannot be cancelled, so one of its two
     * buttons must be pressed; both set is_password_reset to "0" on the cached login model, so
     * populateView does not ask again while that model is kept.
     */
    public void changePasswordPopup(Context mContext) {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.change_password_popup);
        // A zero color is fully transparent, so only the popup layout's own background is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        TextView btn_no = (TextView) mDialog.findViewById(R.id.tv_no);
        TextView btn_yes = (TextView) mDialog.findViewById(R.id.tv_changePassword);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset is written before the change password screen opens, so the prompt does
                // not come back when the user returns.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                mDashboardActivity.commitStack(
                        ChangePasswordFragment.newInstance(),
                        ChangePasswordFragment.class.getSimpleName());

            }
        });
        mDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after populateView, so no slides are queued before restaurant
        // data is shown.
        if (handler != null && runnable1 != null && viewPager1 != null && viewPager1.getAdapter() != null)
            slideViewPagerImages();
    }

    private void slideViewPagerImages() {
        // Each call replaces any pending run of runnable1 with one delayed run. removeCallbacks in
        // onPause removes every pending post of it at once.
        handler.removeCallbacks(runnable1);
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Without this, the self-posting runnable would keep paging the slider while the fragment
        // is not visible.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Resets all three dots, then marks one. Positions above 2 leave all three unmarked, so with
     * more than three images the later pages show no selected dot.
     */
    public void setTab(int position) {
        indicator1.setImageResource(R.drawable.slider_nrml);
        indicator2.setImageResource(R.drawable.slider_nrml);
        indicator3.setImageResource(R.drawable.slider_nrml);

        btnAction(position);
    }

    private void btnAction(int action) {
        switch (action) {
            case 0:
                indicator1.setImageResource(R.drawable.slider_selected);
                break;
            case 1:
                indicator2.setImageResource(R.drawable.slider_selected);
                break;
            case 2:
                indicator3.setImageResource(R.drawable.slider_selected);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is also an index into restaurant.location, because populateView builds
        // RestaurantAdapter from that same list.
        saveLocationId_NavigateFuntionality(position);
    }

    /**
     * Saves the chosen location id and sets IS_LOCATION_SETTING_RUNNABLE to true when the id is
     * new or different, and to false when it equals the saved one. Example: with "5" saved,
     * tapping id "5" gives false and writes nothing; tapping "7" gives true and saves "7". It then
     * opens the location.
     */
    private void saveLocationId_NavigateFuntionality(int position) {

        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        // The position must be valid for the location list; each caller passes either a list
        // position or an index from the loop over that list.
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);

        /*Current Location ID is empty*/
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {

            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;

            // The id goes through checkNullString both before comparing and before saving, so the
            // saved and compared forms match.
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));

        } else {

            /*Check if Clicking Location ID and Saved Location ID is not Equal*/
            if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id))) {

                Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;

                mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));


                /*Check if Clicking Location ID and Saved Location ID is Equal*/
            } else {

                Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;

            }

        }

        // Reads the restaurant and locationModel fields set above.
        showOnlinePopUp_NavigateToRestDetailsFrag();

    }

    /**
     * The parameters hide the fields of the same names and are final so the button listener can
     * capture them. Yes opens the location's detail screen the same way the direct path does; No
     * does nothing and the user stays on the dashboard.
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String sLocationImageURL = "";
                // Without designSetting the detail screen gets an empty logo URL.
                if (restaurant.designSetting != null) {
                    sLocationImageURL = restaurant.designSetting.logo;
                }

                // The arguments are positional, so their order has to match
                // RestaurantDetailFragment.newInstance; the call in
                // showOnlinePopUp_NavigateToRestDetailsFrag passes the same list.
                RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
                mDashboardActivity.commitAndAddToBackStack(fragment,
                        RestaurantDetailFragment.class.getSimpleName());

            }
        });
        dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogObj.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Saving the flag lets bindControls hide the overlay on later visits; the list prompt
            // follows as the next step of the tutorial.
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue(
                        "Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);

                /* Tutorial List prompt */
                showListPrompt();

                break;
            case R.id.close:

                // Slides the bar down by its own height over 500 ms; fillAfter keeps it in the end
                // position, and GONE is set at once so the layout closes up immediately.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);

                // initData reads this value on later visits and starts the bar as INVISIBLE.
                mUtility.setSharedValue("status_bar_visibility", "false");

                // Rebuilds the slider and list. This also restarts the slider run.
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                        && AppInstance.getRestaurantDetails.responseData.response != null
                        && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                    populateView();
                }

                break;

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;

            case R.id.iv_location:

                // From API 23 location access is asked for at runtime; on older versions it is
                // granted at install time, so the map opens directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
                    askForAllPermission(PERMISSIONS);
                } else {

                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }
                break;
        }
    }

    /**
     * Only the first permission in the array is checked. When it is missing, a rationale dialog is
     * shown first if the system asks for one, and then request code 8001 is used; if it is already
     * granted, the map opens at once.
     */
    private void askForAllPermission(final String[] permissionsRequired) {
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])) {

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(mContext);

                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Fragment.requestPermissions exists only from API 23, so the version is
                        // checked again inside the listener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                    permissionsRequired,
                                    8001);
                        }
                    }
                });

                builder.show();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(
                            permissionsRequired,
                            8001);
                }
            }
        } else {
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());

        }
    }

    /**
     * Code 8001 answers the location request and opens the map; code 8002 answers the call request
     * and dials the stored callPosition. On denial, the rationale dialog is offered again only
     * while the system still allows asking; once that is no longer allowed, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8001) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());

            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(mContext);

                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        8001);
                            }
                        }
                    });
                    builder.show();
                }
            }
        } else if (requestCode == 8002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // callPosition was stored in onCallBackResult before the system dialog was shown.
                makeCall(callPosition);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(mContext);

                    builder.setTitle("Need Phone Call Permission");
                    builder.setMessage("This Application Requires Phone Call Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        8002);
                            }
                        }
                    });
                    builder.show();
                }
            }
        }

    }

    /**
     * Callers must make sure the restaurant model is non-null, because every access below starts
     * from it. It fills the slider, the location list and the name, may ask for a password change,
     * and shows the list prompt once for each bottom navigation visit.
     */
    private void populateView() {

       /*Slider Image Setting*/
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0) {

                  /*Total Slider Image*/
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();

            // One image hides all three dots and two images hide the third; three or more keep all
            // three.
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2) {
                indicator3.setVisibility(View.GONE);
            }

        } else {

                  /*Total Slider Image*/
            iSliderImageSize = 1;
            // With no images, a single placeholder ImageModel is added so the slider has exactly
            // one page and no dots.
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            // The placeholder is written into the shared model, so later calls find one image and
            // take the first branch.
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<ImageModel>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }

        try {
            // The adapter is rebuilt on every call, and slideViewPagerImages replaces any pending
            // slide, so repeated calls, such as the one from the close button, leave one loop
            // running.
            pagerAdapter = new ImageSliderPagerAdapter(mContext,
                    AppInstance.getRestaurantDetails.responseData.
                            response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            //Start the automatic image sliding
            slideViewPagerImages();
        } catch (Exception e) {
            // A failure here is only logged; the list and name below are still filled.
            Log.d("CRash report", e.toString());
        }

        /*Setting Restaurant List*/
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {

            // The logo falls back to an empty string, and this is passed as the callback that
            // receives call taps through onCallBackResult.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.
                    response.restaurant.location, AppInstance.getRestaurantDetails.responseData.
                    response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.
                    response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        /*Ask the logged in user to change the password when is_password_reset is 1*/
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1")) {
            // The popup appears on each populateView while is_password_reset is "1"; either of its
            // buttons sets it to "0".
            changePasswordPopup(mContext);
        }

        // Clearing the flag here limits the list prompt to one showing for each time the dashboard
        // is reached through bottom navigation.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            //Tutorial List prompt
            showListPrompt();
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {

        // isAdded stops the handler from using resources or views after the fragment has left its
        // activity.
        if (isAdded()) {
            switch (taskID) {

                // Only task 103 is handled; any other task id is ignored.
                case 103:

                    mUtility.hideVirtualKeyboard();
                    // Closes the progress dialog that getRestaurantDetails opened.
                    mUtility.hideProgressDialog();

                    /*Check if String Json is already Converted to Model then No need to Convert it to again Model*/
                    if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {

                       /*Means Prior Menu Tab is Cliked on Bottom Navigation View*/
                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {

                            // Unlike onCreateView, this path also needs a non-empty location list
                            // before choosing a location; a null or empty list only clears the
                            // flag.
                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {

                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {

                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;

                                    saveLocationId_NavigateFuntionality(0);

                                } else {

                                    if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                                        // A location whose id matches the saved one, ignoring
                                        // case, is opened directly, the same as in onCreateView.
                                        for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {

                                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(
                                                    mUtility.getSharedValue("location_id", ""))) {

                                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                                saveLocationId_NavigateFuntionality(i);
                                                break;

                                            }

                                        }
                                    } else {
                                        populateView();
                                    }
                                }

                            } else {
                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            }

                        } else {
                            // Without the bottom navigation flag, the freshly fetched data is
                            // simply shown.
                            populateView();
                        }

                    }

                    break;
            }
        }

    }

    /**
     * Uses the fields set by saveLocationId_NavigateFuntionality. An online_ordering value of "2"
     * asks for confirmation first; any other value, null included, opens the detail screen
     * directly.
     */
    private void showOnlinePopUp_NavigateToRestDetailsFrag() {

        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {

            String sLocationImageURL = "";
            if (restaurant.designSetting != null) {
                sLocationImageURL = restaurant.designSetting.logo;
            }
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(fragment,
                    RestaurantDetailFragment.class.getSimpleName());

        }
    }

    /**
     * The progress dialog is closed even when the fragment is no longer added; the view changes
     * and the popup happen only while it is added.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();

        if (isAdded()) {
            // Matches the error text against three known messages; each match hides the footer and
            // status bar and shows the error text, and the timeout and failure cases also replace
            // that text.
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noNetwork))) {
                mViewPagerFooterLayout.setVisibility(View.GONE);
                mStatusBarLayout.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
            }
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.time_out_mesg))) {
                mViewPagerFooterLayout.setVisibility(View.GONE);
                mStatusBarLayout.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                mtv_error_msg.setText(getResources().getString(R.string.time_out_mesg));
            }
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.failureMsg))) {
                mViewPagerFooterLayout.setVisibility(View.GONE);
                mStatusBarLayout.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                mtv_error_msg.setText(getResources().getString(R.string.failureMsg));
            }
            // Every error, known or not, is also shown in a popup.
            mUtility.errorPopup(mContext,
                    errorMessage);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected page is passed to setTab to update the dots.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCallBackResult(int functionType) {

        // functionType carries the location position from RestaurantAdapter; it is stored so the
        // permission result can still dial it.
        callPosition = functionType;
        String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};
        requestPhoneCallPermission(PERMISSIONS, functionType);

    }

    // Request Phone Call Permission Function

    private void requestPhoneCallPermission(final String[] permission, int postion) {
        // Mirrors askForAllPermission with code 8002: it shows a rationale dialog when needed,
        // then requests CALL_PHONE; if the permission is already granted, it dials at once.
        if (ActivityCompat.checkSelfPermission(mContext, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission[0])) {

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(mContext);

                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                    permission,
                                    8002);
                        }
                    }
                });

                builder.show();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(
                            permission,
                            8002);
                }
            }
        } else {
            // The parameter and callPosition hold the same position, set in onCallBackResult.
            makeCall(postion);
        }
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. Nothing happens when the restaurant model,
     * the location list or the phone number is missing or empty, and position must be a valid
     * index into the location list.
     */
    private void makeCall(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);

            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                // A phone value such as 5551234 becomes the URI tel:5551234.
                intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));

                mContext.startActivity(intent);
            }
        } catch (SecurityException e) {
            // A SecurityException from starting the call, when the permission is missing, becomes
            // an error popup instead of a crash.
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }
    }
}
