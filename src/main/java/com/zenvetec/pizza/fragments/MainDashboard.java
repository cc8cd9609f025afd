/*
 * Shows a restaurant's image slider and its list of locations, using the cached
 * AppInstance.getRestaurantDetails response or fetching it through DataManager when it is absent.
 * onCreateView binds the views and builds a Runnable that re-posts itself to advance the slider
 * every three seconds. It then fills the screen, jumps straight to one location's detail screen,
 * or starts a request whose result returns in onSuccessRedirection or onFailureRedirection.
 * Picking a location stores its id in shared preferences, sets
 * Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE and opens RestaurantDetailFragment;
 * when online_ordering is "2" a confirmation dialog comes first. The map icon and the list
 * adapter's call callback go through runtime permission checks whose results come back in
 * onRequestPermissionsResult under codes 8001 and 8002.
 */
package com.zenvetec.pizza.fragments;

import android.Manifest.permission;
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

import com.zenvetec.pizza.R;
import com.zenvetec.pizza.activities.DashboardActivity;
import com.zenvetec.pizza.adapters.ImageSliderPagerAdapter;
import com.zenvetec.pizza.adapters.RestaurantAdapter;
import com.zenvetec.pizza.dataobject.AppInstance;
import com.zenvetec.pizza.helpers.ViewPagerCustomDuration;
import com.zenvetec.pizza.interfaces.CommonCallBackInteface;
import com.zenvetec.pizza.interfaces.RetrofitServiceRedirection;
import com.zenvetec.pizza.managers.DataManager;
import com.zenvetec.pizza.models.CartRequest;
import com.zenvetec.pizza.models.ImageModel;
import com.zenvetec.pizza.models.LocationModel;
import com.zenvetec.pizza.models.Restaurant;
import com.zenvetec.pizza.utils.Constants;
import com.zenvetec.pizza.utils.NetworkUtils;
import com.zenvetec.pizza.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * This class is to display the list of the locations and the static images on View Pager.
 */
public class MainDashboard extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {

    /**
     * Root view inflated in onCreateView; initData finds every child view through it, so it must
     * be assigned before initData runs.
     */
    private View mView;
    /**
     * Slider whose page changes reach setTab through onPageSelected, because bindControls
     * registers this fragment as its page listener.
     */
    private ViewPagerCustomDuration viewPager1;
    /**
     * Only three dots exist, so slider positions above 2 leave every dot unselected.
     */
    private ImageView indicator1, indicator2, indicator3;
    private ImageView miv_menudrawer, miv_location, mHideStatusBar;
    private String mStatus;
    private ListView mlv_restaurantList;
    private LinearLayout mStatusBarLayout;
    private TextView mtv_restaurant_name, mtv_error_msg;
    private Context mContext;
    private DataManager mDataManager;
    /**
     * Set in onAttach by casting the host activity; a host that is not a DashboardActivity makes
     * that cast throw ClassCastException.
     */
    private DashboardActivity mDashboardActivity = null;
    private Utility mUtility;
    private ImageSliderPagerAdapter pagerAdapter;
    private RestaurantAdapter restaurantAdapter;
    /**
     * Page the next slider tick moves to; runnable1 wraps it back to 0 once it reaches
     * iSliderImageSize.
     */
    private int imageIndex = 0;
    /**
     * Slider tick that re-posts itself on each run, so the loop continues until
     * handler.removeCallbacks removes the pending post.
     */
    private Runnable runnable1;
    private Handler handler;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;
    /**
     * Location chosen by saveLocationId_NavigateFuntionality and read by
     * showOnlinePopUp_NavigateToRestDetailsFrag.
     */
    private LocationModel locationModel;
    private FrameLayout mViewPagerFooterLayout;
    /**
     * Delay in milliseconds between automatic slides, used by slideViewPagerImages.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    private String oneSignal_UserId;
    /**
     * Restaurant captured together with locationModel so the detail screen gets the restaurant
     * name and logo.
     */
    private Restaurant restaurant;
    /**
     * Number of slider pages, set in populateView; it stays 0 until populateView runs.
     */
    private int iSliderImageSize = 0;
    /**
     * Location index saved by onCallBackResult so the 8002 permission result can dial the same
     * location once the user grants access.
     */
    private int callPosition;


    // constructor of the class
    public MainDashboard() {

    }

    /**
     * This method creates the fragment
     */
    public static MainDashboard newInstance() {
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    /**
     * Initializing the fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later navigation calls such as commitAndAddToBackStack, toggleDrawerVisibility and
        // hideShowBottomNavigationView go through this reference, so onAttach must run before
        // onCreateView.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * A method to load the layout xml
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container,
                false);
        // initData must come first, because bindControls attaches listeners to the views that
        // initData looks up.
        initData();
        bindControls();

        handler = new Handler();
        // Each tick shows page imageIndex and then increments it. With three images the pages run
        // 0, 1, 2; at the fourth tick imageIndex equals 3, resets to 0 and the cycle repeats. The
        // first post is made only by populateView or onResume, after an adapter exists.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                if (imageIndex == iSliderImageSize)
                    imageIndex = 0;
                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;
                slideViewPagerImages();
            }
        };


        // When IS_ORDER_PROCESSED is set, the whole loading block is skipped and the slider and
        // list are left without adapters.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // A cached response with a restaurant is used as is, so no network request is made in
            // this branch.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                // When the user arrived through bottom navigation, the code tries to skip the list
                // and open a location directly.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
                        // With exactly one location, that location opens at once. The flag is
                        // cleared first, so the next time this view is created it does not
                        // auto-navigate again.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                            for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id
                                        .equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(i);
                                    break;
                                }
                            }
                            // No saved id matched, so the flag is still set. populateView then
                            // shows the list, clears the flag and displays the list tutorial
                            // prompt.
                            if (Constants.ConditionalConstant.ISBottomNavigationClicked)
                                populateView();
                        } else
                            populateView();
                    } else {
                        // With no location list, the flag is cleared before populateView, so no
                        // list prompt is shown.
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                        populateView();
                    }
                } else
                    populateView();
            } else {
                // Nothing is cached, so the data is fetched when a connection exists. A slow
                // connection only adds a warning toast; the request still goes out.
                if (NetworkUtils.isConnected(mContext)) {
                    if (!NetworkUtils.isConnectedFast(mContext))
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    getRestaurantDetails();
                } else {
                    // When offline, the slider footer and status bar are hidden and the error text
                    // is shown in their place.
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

    /**
     * Method to initialize the data....
     */
    private void initData() {
        imageIndex = 0;
        // The Context comes from the attached activity, which is why this must run after onAttach.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // This fragment is passed as the RetrofitServiceRedirection listener, so DataManager
        // results arrive in onSuccessRedirection and onFailureRedirection.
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
        mDashboardActivity.hideShowBottomNavigationView(true);

        String date = mUtility.getSharedValue("date", "");
        if (!date.isEmpty()) {
            String dateStamp = date.replace("-", "").replace(":", "").replace(" ", "");
        }

        // Holds the value saved by the close button in onClick. "false" (in any case) makes the
        // status bar INVISIBLE; any other value, including an empty one, shows it.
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
     * Method to bind the controls....
     */
    private void bindControls() {
        // The tutorial overlay stays hidden once "Got it" has been tapped, because onClick
        // persists this flag as true.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen", false))
            reLayTutorial.setVisibility(View.GONE);

        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        // This fragment's onPageSelected keeps the indicator dots in step with the current slider
        // page.
        viewPager1.addOnPageChangeListener(this);
        bGotIt.setOnClickListener(this);
    }

    /**
     * Method to show the prompt on ListView...
     */
    private void showListPrompt() {
        // Highlights the restaurant list with a rectangular tap-target prompt; the state listener
        // ignores every change. It is shown after "Got it" is tapped and from populateView when
        // the user entered through bottom navigation.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1))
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

    /**
     * Method to make an API call to fetch the restaurant details
     */
    private void getRestaurantDetails() {
        // This progress dialog is hidden again in onSuccessRedirection for task 103 or in
        // onFailureRedirection.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "13";
        // The call returns before the response arrives. onSuccessRedirection then reads the result
        // from AppInstance.getRestaurantDetails rather than from a parameter.
        mDataManager.getRestaurantDetails(objReq);
    }

    /**
     * Method to show the dialog asking the user to change the password
     */
    public void changePasswordPopup(Context mContext) {
        // The dialog is not cancelable, so it closes only through one of its two buttons. Both
        // buttons set is_password_reset to "0" on the cached customer, so populateView does not
        // show it again for the same login data.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.change_password_popup);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is
        // visible.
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
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                // The "change password" button also opens ChangePasswordFragment through the
                // activity's commitStack.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });
        mDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The slider restarts only once an adapter is set, that is after populateView has run.
        // Removing pending ticks first keeps two loops from running, which would halve the
        // interval.
        if (handler != null && runnable1 != null && viewPager1 != null && viewPager1.getAdapter() != null) {
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }

    /**
     * Method to slide the images automatically.....
     */
    private void slideViewPagerImages() {
        // Schedules one tick; runnable1 calls this again at the end of each run to keep the loop
        // going.
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slider loop while the fragment is not visible; onResume starts it again.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Method to set the view pager indicator
     * position of the image
     * set the indicator of view pager
     */
    public void setTab(int position) {

        // Every dot is reset before one is highlighted, so exactly one dot is selected for
        // positions 0 to 2 and none for higher positions.
        indicator1.setImageResource(R.drawable.slider_nrml);
        indicator2.setImageResource(R.drawable.slider_nrml);
        indicator3.setImageResource(R.drawable.slider_nrml);
        btnAction(position);

    }

    /**
     * Method to set the indicator on selection of page..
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
        }
    }


    /**
     * Method to handle the action when someone tap upon the restaurant location list .
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position is used directly as an index into restaurant.location. This works
        // because populateView builds RestaurantAdapter from that same list.
        saveLocationId_NavigateFuntionality(position);
    }

    /**
     * Save location ID AND navigate next screen.
     */
    private void saveLocationId_NavigateFuntionality(int position) {
        // The cached response is read without null checks; every caller reaches this only after
        // the response and its location list exist.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);

        // IS_LOCATION_SETTING_RUNNABLE becomes true when no id is saved yet or the saved id
        // differs (case-insensitively), and the new id is stored. For example, with "5" saved,
        // picking id "7" sets the flag and stores "7", while picking "5" again clears the flag.
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id))) {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;

        // Whether to confirm first or open the details directly is decided from the fields just
        // set.
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }


    /**
     * Shows the given message and opens the restaurant details when the user confirms.
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        // Yes builds the same RestaurantDetailFragment as the direct path in
        // showOnlinePopUp_NavigateToRestDetailsFrag; No only closes the dialog.
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);

        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty logo URL is passed when the restaurant has no designSetting.
                String sLocationImageURL = "";
                if (restaurant.designSetting != null)
                    sLocationImageURL = restaurant.designSetting.logo;

                RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name,
                        locationModel.phone, locationModel.getBusiness_hours_label(),
                        locationModel.latitude, locationModel.longitude, locationModel.name,
                        locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering,
                        locationModel.restaurant_business_hours_status, sLocationImageURL);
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

    /**
     * Method to perform the operation on the view click...
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.close:
                // Slides the status bar down by its own height over 500 ms, and setFillAfter keeps
                // it at the end position. Saving "false" makes initData hide the bar the next time
                // the view is created.
                TranslateAnimation animate = new TranslateAnimation(
                        0,
                        0,
                        0,
                        mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                mUtility.setSharedValue("status_bar_visibility", "false");
                // Fills the screen now if the data is cached but the slider still has no adapter.
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                        && AppInstance.getRestaurantDetails.responseData.response != null
                        && AppInstance.getRestaurantDetails.responseData.response.restaurant != null
                        && viewPager1.getAdapter() == null)
                    populateView();
                break;
            case R.id.iv_location:
                // From Android M on, location needs a runtime grant; on older versions it was
                // granted at install, so the map opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askForAllPermission(new String[]{permission.ACCESS_FINE_LOCATION});
                } else {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                            GoogleMapFragment.class.getSimpleName());
                }
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;


        }
    }

    private void askForAllPermission(final String[] permissionsRequired) {
        // Only the first entry of permissionsRequired is checked and used for the rationale.
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0])
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissionsRequired[0])) {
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
                // Request the permission.
                requestPermissions(permissionsRequired, 8001);
            }
        } else {
            // Permission already held, so the map screen opens without prompting.
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                    GoogleMapFragment.class.getSimpleName());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 8001 belongs to the location request. A grant opens the map. A denial that still
        // allows a rationale offers to ask again; a denial without a rationale does nothing.
        if (requestCode == 8001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                        GoogleMapFragment.class.getSimpleName());
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{permission.ACCESS_FINE_LOCATION}, 8001);
                            }
                        }
                    });
                    builder.show();
                }
            }
        } else if (requestCode == 8002) {
            // Code 8002 belongs to the call request. A grant dials the location saved in
            // callPosition by onCallBackResult; a denial follows the same rationale handling as
            // 8001.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall(callPosition);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permission.CALL_PHONE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Phone Call Permission");
                    builder.setMessage("This Application Requires Phone Call Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{permission.CALL_PHONE}, 8002);
                            }
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    private void populateView() {
        // With images, the dot count is matched: one image hides all three dots and two images
        // hide the third dot. Three or more images keep all dots, although only the first three
        // can be highlighted.
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0) {
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);

            } else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2) {
                indicator3.setVisibility(View.GONE);
            }
        } else {
            // With no images, one ImageModel with an empty image is added to the cached list. The
            // adapter then has one page and iSliderImageSize is 1, so the slider loop always stays
            // on page 0.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);

            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<>();

            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }

        // Any exception while building the adapter or starting the slider is only logged, and the
        // list and name are still filled below.
        try {
            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            slideViewPagerImages();
        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }


        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // The adapter receives this fragment as its CommonCallBackInteface, so its callback
            // lands in onCallBackResult with a location index.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location,
                    AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null
                            ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }


        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // The password popup appears only when a logged-in customer's is_password_reset equals
        // "1", ignoring case.
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null
                && AppInstance.loginDetails.responseData.response.getCustomer() != null)
            if (AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1"))
                changePasswordPopup(mContext);
        // A bottom-navigation entry that ended on the list clears the flag and shows the list
        // tutorial prompt once.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Results that arrive after the fragment has been detached are ignored.
        if (isAdded()) {
            switch (taskID) {
                // Only task 103 is handled; any other id does nothing.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                            && AppInstance.getRestaurantDetails.responseData.response != null
                            && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                        // Follows the same bottom-navigation branching as onCreateView, but also
                        // requires a non-empty location list before choosing a location.
                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null
                                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size()>0) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(0);
                                }else if (!mUtility.getSharedValue("location_id", "").isEmpty()){
                                    for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id
                                                .equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                            saveLocationId_NavigateFuntionality(i);
                                            break;
                                        }
                                    }
                                }else
                                    populateView();
                            } else
                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                        } else
                            populateView();
                    }
                    break;
            }
        }
    }

    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        // An online_ordering value of "2" (in any case) shows a confirmation dialog first; any
        // other value opens the detail screen at once.
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2"))
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        else {
            String sLocationImageURL = "";
            if (restaurant.designSetting != null)
                sLocationImageURL = restaurant.designSetting.logo;

            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name,
                    locationModel.phone, locationModel.getBusiness_hours_label(),
                    locationModel.latitude, locationModel.longitude, locationModel.name,
                    locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering,
                    locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(fragment,
                    RestaurantDetailFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The progress dialog is hidden before the isAdded check, so it is dismissed even when the
        // fragment is no longer attached.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // Each of the three known messages switches to the error layout. The no-network case
            // keeps the error text already in the layout, while the other two replace it. The
            // error popup is shown for every message.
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
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    /**
     * This method is called when the scroll view pager page is scrolled
     *
     * @param position             position of view pager's item
     * @param positionOffset       positionOffset is between 0 and 1 depends upon the x axis is increased or decreased
     * @param positionOffsetPixels position depends on the position of origin of the fragment
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * call back listener
     */
    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dots in step with the page, both on swipes and on automatic slides.
        setTab(position);
    }

    /**
     * call back listener when the page gets scrolled
     */
    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onCallBackResult(int functionType) {
        // The callback value is treated as a location index and saved for use after a later
        // permission grant.
        callPosition = functionType;
        requestPhoneCallPermission(new String[]{permission.CALL_PHONE}, functionType);
    }

    private void requestPhoneCallPermission(final String[] permission, final int postion) {
        // As in askForAllPermission, only the first permission is checked. A rationale dialog or a
        // direct request uses code 8002; if permission is already held, the call is placed at
        // once.
        if (ActivityCompat.checkSelfPermission(mContext, permission[0])
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(permission, 8002);
                    }
                });
                builder.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request the permission.
                requestPermissions(permission, 8002);
            }
        } else {
            makeCall(postion);
        }
    }

    private void makeCall(int position) {
        try{
            // ACTION_CALL starts the call without a dialer confirmation, so it needs CALL_PHONE; a
            // SecurityException is caught and shown as a popup.
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The call is placed only when the location at position has a non-empty phone;
            // otherwise the method does nothing.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null
                    && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                intent.setData(Uri.parse("tel:" +AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                mContext.startActivity(intent); }
        }catch (SecurityException e){
            mUtility.errorPopup(mContext,"You don't have permission for call");
        }

    }

}
