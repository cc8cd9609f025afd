/*
 * Shows a restaurant dashboard with four main parts: an auto-scrolling image slider with up to
 * three page indicators, a list of the restaurant's locations, a status bar the user can hide, and
 * a first-run tutorial overlay. Restaurant data is read from the shared
 * AppInstance.getRestaurantDetails. When that holds nothing, onCreateView asks DataManager for it,
 * and the answer comes back through onSuccessRedirection or onFailureRedirection. The success path
 * leads to populateView and the failure path to an error state. populateView fills the pager and
 * list and starts a Handler loop in which runnable1 and slideViewPagerImages keep re-posting each
 * other, and onPause stops that loop. Picking a location saves its id and opens
 * RestaurantDetailFragment; map and phone actions first pass runtime permission requests 8001 and
 * 8002.
 */
package com.midatra.food.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import com.midatra.food.R;
import com.midatra.food.activities.DashboardActivity;
import com.midatra.food.adapters.ImageSliderPagerAdapter;
import com.midatra.food.adapters.RestaurantAdapter;
import com.midatra.food.dataobject.AppInstance;
import com.midatra.food.helpers.ViewPagerCustomDuration;
import com.midatra.food.interfaces.CommonCallBackInteface;
import com.midatra.food.interfaces.RetrofitServiceRedirection;
import com.midatra.food.managers.DataManager;
import com.midatra.food.models.CartRequest;
import com.midatra.food.models.ImageModel;
import com.midatra.food.models.LocationModel;
import com.midatra.food.models.Restaurant;
import com.midatra.food.utils.Constants;
import com.midatra.food.utils.NetworkUtils;
import com.midatra.food.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * The fragment is its own listener for view clicks, list item clicks, pager page changes,
 * DataManager results and the adapter's callback, so every event reaches one of the methods below.
 */
public class MainDashboard extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {
    private View mView;
    private Context mContext;
    private Utility mUtility;
    private DataManager mDataManager;

    private ViewPagerCustomDuration viewPager1;

    private Handler handler;
    private Runnable runnable1;

    private ImageView miv_menudrawer;
    private ImageView miv_location;
    private ImageView indicator1, indicator2, indicator3;

    private ListView mlv_restaurantList;

    private ImageSliderPagerAdapter pagerAdapter;
    private RestaurantAdapter restaurantAdapter;

    private RelativeLayout reLayTutorial;
    private Button bGotIt;
    private TextView mtv_restaurant_name, mtv_error_msg;

    /**
     * Set in onAttach and used for all navigation, the drawer and the bottom navigation; the cast
     * there throws ClassCastException if the host activity is not a DashboardActivity.
     */
    private DashboardActivity mDashboardActivity = null;

    /**
     * Index of the page the next run of runnable1 will show; it wraps back to 0 once it reaches
     * iSliderImageSize.
     */
    private int imageIndex = 0;
    /**
     * Delay in milliseconds between two automatic pager moves.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    /**
     * mStatus holds the stored "status_bar_visibility" value read in initData.
     */
    private String oneSignal_UserId, mStatus;
    private LinearLayout mStatusBarLayout;
    private ImageView mHideStatusBar;
    private FrameLayout mViewPagerFooterLayout;

    /**
     * restaurant and locationModel are set by saveLocationId_NavigateFuntionality and then read by
     * showOnlinePopUp_NavigateToRestDetailsFrag, so they always describe the location chosen most
     * recently.
     */
    private Restaurant restaurant;
    private LocationModel locationModel;
    /**
     * Location index kept across the CALL_PHONE permission request, so onRequestPermissionsResult
     * can pass it to makeCall after the user grants it.
     */
    private int callPosition;
    /**
     * Number of slider pages; it stays 0 until populateView runs, which is why onResume does not
     * restart the autoscroll before the data is shown.
     */
    private int iSliderImageSize = 0;

    public MainDashboard() {

    }

    /**
     * Returns a fragment with no arguments bundle; everything it shows comes from AppInstance and
     * shared preferences.
     */
    public static MainDashboard newInstance() {

        MainDashboard mainDashboardFragment = new MainDashboard();

        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept here because onCreateView, and initData inside it, already
        // call into it.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before bindControls because bindControls sets listeners on the views
        // that initData looks up.
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        initData();
        bindControls();

        // handler and runnable1 are created before the branch below because populateView, which
        // may run within this same call, posts runnable1 through handler.
        handler = new Handler();
        runnable1 = new Runnable() {

            @Override
            public void run() {
                // With three images, runs show pages 0, 1 and 2, and the fourth run finds
                // imageIndex 3 equal to the size and starts again at page 0.
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                // Passes a factor of 4 to the custom pager so that automatic moves scroll more
                // slowly than a plain page change.
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;
                // Each run posts the next one, which keeps the slider moving until
                // handler.removeCallbacks is called.
                slideViewPagerImages();
            }
        };

        // When the order-processed flag is set, nothing is loaded or shown here, and the views
        // keep their layout defaults.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // Cached restaurant details are used directly, without another network request.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                // On arrival from the bottom navigation, the screen may skip the list and open a
                // location's details right away.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
                        // With a single location there is nothing to choose, so that location is
                        // opened at once.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            // The flag is cleared before navigating so that a later populateView
                            // does not show the list prompt and a later onCreateView does not
                            // navigate again.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                            for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(i);
                                    break;
                                }
                            }
                            // The flag is still set only if no location matched the stored id, so
                            // the list is shown instead.
                            if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                                populateView();
                            }
                        } else {
                            populateView();
                        }
                    } else {
                        // With no location list, the flag is cleared and the view is left
                        // unpopulated.
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                    }
                } else {
                    populateView();
                }
            } else {
                // No cached details: fetch them if a network is present, and let
                // onSuccessRedirection or onFailureRedirection continue the flow.
                if (NetworkUtils.isConnected(mContext)) {
                    // A slow connection only adds a warning toast; the request is still sent.
                    if (!NetworkUtils.isConnectedFast(mContext)) {
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    getRestaurantDetails();
                } else {
                    // Offline: hide the slider footer and status bar and show the error text
                    // instead.
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
                    mViewPagerFooterLayout.setVisibility(View.GONE);
                    mStatusBarLayout.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);
                }
            }
        }
        mUtility.hideVirtualKeyboard();
        return mView;
    }

    private void initData() {
        imageIndex = 0;
        // The host activity serves as context for Utility and DataManager, and DataManager reports
        // its results back to this fragment.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        viewPager1 = (ViewPagerCustomDuration) mView.findViewById(R.id.viewpager);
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

        // The bottom navigation is made visible each time this screen's view is built.
        mDashboardActivity.hideShowBottomNavigationView(true);
        String date = mUtility.getSharedValue("date", "");
        if (!date.isEmpty()) {
            date = date.replace("-", "").replace(":", "").replace(" ", "");
        }
        mStatus = mUtility.getSharedValue("status_bar_visibility", "");

        // The stored value "false" (ignoring case) makes the status bar INVISIBLE; any other
        // value, including an empty one when nothing was saved, shows it.
        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
            if (mStatus.equalsIgnoreCase("false")) {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }
        mHideStatusBar.setOnClickListener(this);
    }

    private void bindControls() {
        // The tutorial overlay stays visible until "Got it" has been pressed once; that press
        // saves this flag.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menudrawer.setOnClickListener(this);
        // Page changes drive the indicator images through onPageSelected and setTab.
        viewPager1.addOnPageChangeListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);
    }

    /**
     * Highlights the location list with a rectangular tap-target prompt; it runs after the
     * tutorial is dismissed, or from populateView after arrival from the bottom navigation.
     */
    private void showListPrompt() {
        MaterialTapTargetPrompt.Builder objMaterialTapTargetPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1))
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal());

        // The prompt background takes its colour from the app's resources rather than the library
        // default.
        objMaterialTapTargetPrompt.setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color));

        objMaterialTapTargetPrompt.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

            }
        })
                .show();
    }

    private void getRestaurantDetails() {
        // The progress dialog shown here is hidden by either onSuccessRedirection or
        // onFailureRedirection.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        // The request carries a fixed auth token and restaurant id, so the details always concern
        // that one restaurant.
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "10";
        mDataManager.getRestaurantDetails(objReq);
    }

    public void changePasswordPopup(Context mContext) {

        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);

        mDialog.setContentView(R.layout.change_password_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        TextView btn_no = (TextView) mDialog.findViewById(R.id.tv_no);
        TextView btn_yes = (TextView) mDialog.findViewById(R.id.tv_changePassword);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                // Both buttons set is_password_reset to "0", and populateView only shows this
                // popup when that value is "1", so it appears once per login details.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                // Only the confirming button goes on to the change-password screen.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });

        mDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the autoscroll removed in onPause, once populateView has set up the images.
        if (handler != null && runnable1 != null && iSliderImageSize > 0) {
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }

    /**
     * This method and the runnable itself post the autoscroll; onResume restarts it after
     * onPause has removed it.
     */
    private void slideViewPagerImages() {
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending run stops the loop while the fragment is paused; onResume posts it
        // again.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * All three indicators are reset before one is highlighted, so at most one shows as selected.
     * Pages past index 2 leave all three in the normal state.
     */
    public void setTab(int position) {

        indicator1.setImageResource(R.drawable.slider_nrml);
        indicator2.setImageResource(R.drawable.slider_nrml);
        indicator3.setImageResource(R.drawable.slider_nrml);
        btnAction(position);

    }

    /**
     * Maps page 0, 1 or 2 to the first, second or third indicator; any other value changes
     * nothing.
     */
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
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position indexes the location list directly, because the adapter in populateView is
        // built on that same list.
        saveLocationId_NavigateFuntionality(position);
    }

    private void saveLocationId_NavigateFuntionality(int position) {
        // The caller must pass a valid index; get throws if position is outside the location list.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);

        // IS_LOCATION_SETTING_RUNNABLE is true when the id is new or changed. For example, with
        // "4" stored, picking "7" saves "7" and sets true, while picking "4" again only sets
        // false.
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else {
            if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id))) {
                Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
                mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
            } else {
                Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;
            }
        }


        // Navigation happens whether or not the stored id changed.
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }

    /**
     * The Yes button builds the same RestaurantDetailFragment as the direct path in
     * showOnlinePopUp_NavigateToRestDetailsFrag; No only closes the dialog.
     */
    private void showOnlinePopUp(String msg, Restaurant restaurant, LocationModel locationModel) {
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String sLocationImageURL = "";
                        // Without design settings, an empty logo URL is passed.
                        if (restaurant.designSetting != null) {
                            sLocationImageURL = restaurant.designSetting.logo;
                        }
                        RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
                        mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());
                    }
                });
        dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        dialogObj.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first press saves the tutorial flag, removes the overlay and moves straight on
            // to the list prompt.
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.close:
                // The bar slides down by its own height over 500 ms; fillAfter keeps it in the end
                // position.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                // Saving "false" makes initData hide the bar the next time the view is built.
                mUtility.setSharedValue("status_bar_visibility", "false");
                // When details are loaded, populateView runs again, rebuilding the slider and the
                // list and restarting the autoscroll.
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                    populateView();
                }
                break;
            case R.id.iv_location:
                // From Android M on, the map opens only after the fine-location runtime
                // permission; earlier versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String requestingPermission[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                    askForAllPermission(requestingPermission);
                } else {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }
                break;
            case R.id.iv_menu_drawer:
                // The drawer is owned by the activity, so the fragment only asks it to toggle.
                mDashboardActivity.toggleDrawerVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first requested permission is checked. If it is already granted, the map opens at
     * once; otherwise the result arrives in onRequestPermissionsResult with code 8001.
     */
    private void askForAllPermission(final String[] permissionsRequired) {
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, an explanation dialog comes first, and only
            // its Grant button sends the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(permissionsRequired, 8001);

                    }
                });
                builder.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsRequired, 8001);
            }

        } else {
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 8001 is the location request from askForAllPermission; on a grant the map opens.
        if (requestCode == 8001) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
            } else {
                // On denial, the rationale dialog appears again only while the system still allows
                // a rationale; otherwise nothing more happens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8001);

                        }
                    });
                    builder.show();
                }
            }
        } else if (requestCode == 8002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall(callPosition);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Phone Call Permission");
                    builder.setMessage("This Application Requires Phone Call Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 8002);

                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Needs AppInstance.getRestaurantDetails down to restaurant to be non-null; every caller
     * checks this first.
     */
    private void populateView() {

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0) {
            // One image hides all indicators, two images hide the third, and three or more keep
            // all three.
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2) {
                indicator3.setVisibility(View.GONE);
            }
        } else {
            // With no images, one placeholder ImageModel with an empty image is added to the
            // shared restaurant data, so the adapter has a page and iSliderImageSize is 1.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }

        try {
            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            // Any pending run is removed before posting, so repeated calls, such as the one from
            // the status bar close button, leave only one loop running.
            if (handler != null) {
                handler.removeCallbacks(runnable1);
            }
            slideViewPagerImages();
        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            String sLogo = "";
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null) {
                sLogo = AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo;
            }
            // The adapter gets the shared logo and this fragment as callback, which reports taps
            // through onCallBackResult.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, sLogo, this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // The change-password popup appears only when is_password_reset is exactly "1", ignoring
        // case.
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null
                && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null
                && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null
                && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1")) {
            changePasswordPopup(mContext);
        }

        // Reaching the list from the bottom navigation shows the list prompt once and clears the
        // flag.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Results can arrive after the fragment has left its activity, when resource and view
        // calls would fail, so they are ignored then.
        if (!isAdded()) {
            return;
        }

        switch (taskID) {
            // Only task 103 is handled, and it follows onCreateView's cached-details logic. The
            // difference is that here the location list must also be non-empty before any
            // automatic navigation.
            case 103:
                mUtility.hideVirtualKeyboard();
                mUtility.hideProgressDialog();
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                    if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {
                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                saveLocationId_NavigateFuntionality(0);
                            } else if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                                for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                        saveLocationId_NavigateFuntionality(i);
                                        break;
                                    }
                                }
                            } else {
                                populateView();
                            }
                        } else {
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                        }
                    } else {
                        populateView();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        // An online_ordering value of "2" asks for confirmation before opening the details; any
        // other value, including null, opens them directly.
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {
            String sLocationImageURL = "";
            if (restaurant.designSetting != null) {
                sLocationImageURL = restaurant.designSetting.logo;
            }
            // The details screen receives the location's fields one by one, plus the restaurant
            // name and the logo URL found just above.
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The progress dialog is hidden before the isAdded check, so it closes even when the
        // fragment is gone.
        mUtility.hideProgressDialog();
        if (!isAdded()) {
            return;
        } else {
            // Each known message hides the slider footer and status bar. The no-network case keeps
            // the error text from the layout, while timeout and generic failure write their own
            // message into it.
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
        }

        // The popup is shown for every message, including ones that match none of the known
        // resources.
        mUtility.errorPopup(mContext, errorMessage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicators in step with both automatic and manual page changes.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCallBackResult(int functionType) {
        // The adapter's value is treated as a location index, saved for use after the permission
        // result, and passed on for the call.
        callPosition = functionType;
        requestPhoneCallPermission(new String[]{Manifest.permission.CALL_PHONE}, functionType);
    }

    private void requestPhoneCallPermission(final String[] permissionsRequired, final int postion) {
        // As in askForAllPermission, only the first permission is checked; without it the request
        // goes out with code 8002.
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(permissionsRequired, 8002);
                    }
                });
                builder.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsRequired, 8002);
            }

        } else {
            // Permission is already held, so the call is placed at once.
            makeCall(postion);
        }
    }

    private void makeCall(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // position must index an existing location, since only SecurityException is caught. No
            // call is started when that location's phone is null or empty.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                // ACTION_CALL with a tel: URI dials the number directly instead of opening the
                // dialer.
                intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                mContext.startActivity(intent);
            }
        } catch (SecurityException e) {
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }
    }
}
