/*
 * Shows the restaurant's home screen: an auto-advancing image slider, a list of the restaurant's
 * locations, and a status bar strip the user can dismiss. Restaurant data comes from the shared
 * AppInstance.getRestaurantDetails. If that data is absent, DataManager fetches it and reports
 * back through onSuccessRedirection or onFailureRedirection, which repeat the branching done in
 * onCreateView. The static flags in Constants.ConditionalConstant steer that branching. When
 * ISBottomNavigationClicked is set, the screen can open a location directly instead of showing the
 * list. Tapping a location stores its id in shared preferences and pushes a
 * RestaurantDetailFragment through the host DashboardActivity. Map and phone-call actions first
 * pass through runtime permission requests.
 */
package com.valvotia.restaurant.fragments;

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

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.ImageSliderPagerAdapter;
import com.valvotia.restaurant.adapters.RestaurantAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.helpers.ViewPagerCustomDuration;
import com.valvotia.restaurant.interfaces.CommonCallBackInteface;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.models.ImageModel;
import com.valvotia.restaurant.models.LocationModel;
import com.valvotia.restaurant.models.Restaurant;
import com.valvotia.restaurant.utils.Constants;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Acts as its own listener for view clicks, list item clicks, pager page changes, DataManager
 * results and the call-button callback from RestaurantAdapter.
 */
public class MainDashboard extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface
{

    private View mView;
    /**
     * Set in onAttach and used for all navigation, so every other method relies on onAttach having
     * run first.
     */
    private DashboardActivity mDashboardActivity = null;
    private RestaurantAdapter restaurantAdapter;
    private ImageSliderPagerAdapter pagerAdapter;
    private ViewPagerCustomDuration viewPager1;
    // viewpager tab count
    private int imageIndex = 0;

    // View pager time interval set by app
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    /**
     * Created in onCreateView on the main thread, so runnable1 runs on the UI thread and may touch
     * the pager directly.
     */
    private Handler handler;
    /**
     * A self-rescheduling slider step; it stops only when its pending post is removed.
     */
    private Runnable runnable1;

    /**
     * There are exactly three page indicators, so only pages 0 to 2 can be marked as selected.
     */
    private ImageView indicator1, indicator2, indicator3, miv_menudrawer, miv_location;

    private ListView mlv_restaurantList;
    private DataManager mDataManager;
    private Context mContext;
    private Utility mUtility;
    private TextView mtv_restaurant_name;
    /**
     * Set by saveLocationId_NavigateFuntionality together with restaurant. Both are then read by
     * showOnlinePopUp_NavigateToRestDetailsFrag.
     */
    private LocationModel locationModel;
    private Restaurant restaurant;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;
    /**
     * Holds the persisted "status_bar_visibility" preference read in initData.
     */
    private String mStatus,oneSignal_UserId;
    private ImageView mHideStatusBar;
    private LinearLayout mStatusBarLayout;
    private TextView mtv_error_msg;
    private FrameLayout mViewPagerFooterLayout;
    /**
     * callPosition keeps the tapped location index across the asynchronous CALL_PHONE permission
     * request. iSliderImageSize is the page count the slider wraps at, and it stays 0 until
     * populateView runs.
     */
    private int callPosition,iSliderImageSize=0;

    public MainDashboard()
    {
    }

    public static MainDashboard newInstance()
    {

        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a DashboardActivity.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        // initData must run before bindControls, because bindControls attaches listeners to the
        // views that initData looks up.
        initData();
        bindControls();
        // The handler and runnable are created before the branching below, because populateView
        // calls slideViewPagerImages, which posts through them.
        handler = new Handler();
        runnable1 = new Runnable()
        {
            public void run()
            {
                // imageIndex is the next page to show. With 3 images, the runs show pages 0, 1 and
                // 2, leaving imageIndex at 3. The next run resets it to 0, so the slider loops.
                if (imageIndex == iSliderImageSize)
                {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;
                // Each run posts the next one, which keeps the slider going at
                // SLIDER_IMAGE_TIME_INTERVAL, 3000 ms apart.
                slideViewPagerImages();
            }
        };
        // When this flag is set, nothing is populated or fetched here.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED)
        {
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null &&
                    AppInstance.getRestaurantDetails.responseData.response != null &&
                    AppInstance.getRestaurantDetails.responseData.response.restaurant != null)
            {
                // With the bottom-navigation flag set, the screen tries to skip the list and open
                // a location directly.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked)
                {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)
                    {
                        // A single location is opened at once. The flag is cleared first so that
                        // it does not stay set for the next visit.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1)
                        {
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        }
                        else if (!mUtility.getSharedValue("location_id", "").isEmpty())
                        {
                            // Looks for the location whose id matches the stored "location_id",
                            // ignoring case. On a match it clears the flag and opens that
                            // location.
                            for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++)
                            {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", "")))
                                {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(i);
                                    break;
                                }
                            }
                            // The flag is still set only when no location matched, so the list is
                            // shown instead. populateView then clears the flag and shows the list
                            // prompt.
                            if (Constants.ConditionalConstant.ISBottomNavigationClicked)
                            {
                                populateView();
                            }
                        }
                        else
                        {
                            populateView();
                        }
                    }
                    else
                    {
                        // With no location list there is nothing to open or show, so only the flag
                        // is cleared.
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                    }

                }
                else
                {

                    populateView();
                    // populate view and set Adapter

                }


            }
            else
            {
                // Call API
                if (NetworkUtils.isConnected(mContext))
                {
                    // A slow connection only triggers a toast; the fetch still goes ahead.
                    if (!NetworkUtils.isConnectedFast(mContext))
                    {
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);

                    }
                    getRestaurantDetails();
                }
                else
                {
                    // Offline, the slider footer and status bar are hidden and the error text is
                    // shown in their place. No retry is scheduled.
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

    private void initData()
    {
        imageIndex = 0;
        // The hosting activity serves as the context for Utility, DataManager, dialogs and
        // adapters.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        viewPager1 = (ViewPagerCustomDuration) mView.findViewById(R.id.viewpager);
        viewPager1.addOnPageChangeListener(this);
        indicator1 = (ImageView) mView.findViewById(R.id.img_indicator1);
        indicator2 = (ImageView) mView.findViewById(R.id.img_indicator2);
        indicator3 = (ImageView) mView.findViewById(R.id.img_indicator3);
        miv_menudrawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mlv_restaurantList = (ListView) mView.findViewById(R.id.lv_restaurantList);
        miv_location = (ImageView) mView.findViewById(R.id.iv_location);
        mtv_restaurant_name = (TextView) mView.findViewById(R.id.tv_restaurant_name);
        reLayTutorial = (RelativeLayout)mView.findViewById(R.id.reLayTutorial_MainFrag);
        bGotIt = (Button)mView.findViewById(R.id.bGotIt_MainFrag);
        mUtility.hideVirtualKeyboard();
        mViewPagerFooterLayout = (FrameLayout)mView.findViewById(R.id.viewPagerFooterLayout);
        mHideStatusBar = (ImageView)mView.findViewById(R.id.close);
        mStatusBarLayout = (LinearLayout)mView.findViewById(R.id.statusbarlayout);
        mtv_error_msg = (TextView)mView.findViewById(R.id.tv_error_msg);
        // Makes the host activity show its bottom navigation while this screen is displayed.
        mDashboardActivity.hideShowBottomNavigationView(true);
        String date = mUtility.getSharedValue("date","");
        if(!date.isEmpty())
        {
            date = date.replace("-","");
            date = date.replace(":","");
            date = date.replace(" ","");
        }
       
        // Only the stored value "false", ignoring case, hides the status bar; any other value
        // shows it. The close button in onClick writes "false".
        mStatus = mUtility.getSharedValue("status_bar_visibility","");
        if(!mStatus.equalsIgnoreCase("") || mStatus != null)
        {
            if (mStatus.equalsIgnoreCase("false"))
            {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }
        mHideStatusBar.setOnClickListener(this);

    }

    private void bindControls()
    {
        // Once "Got it" has been tapped, this preference keeps the tutorial overlay hidden on
        // every later visit.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen",false))
        {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);

    }

    private void showListPrompt()
    {
        // Highlights the whole location list with a rectangular prompt. The state-change listener
        // does nothing.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1))
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
                {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
                    {

                    }
                })
                .show();
    }

    private void getRestaurantDetails()
    {

        //Show Progress dialog to the user.

        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        // The result does not come back from this call. DataManager reports it through
        // onSuccessRedirection or onFailureRedirection, where the progress dialog is hidden.
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "21";

        mDataManager.getRestaurantDetails(objReq);
    }

    public void changePasswordPopup(Context mContext)
    {
        final Dialog mDialog;
        // The dialog window is made transparent so that only the custom layout's own background
        // shows.
        mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.change_password_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog cannot be cancelled, so the user must tap one of its two buttons to close it.
        mDialog.setCancelable(false);

        TextView btn_no = (TextView) mDialog.findViewById(R.id.tv_no);
        TextView btn_yes = (TextView) mDialog.findViewById(R.id.tv_changePassword);

        btn_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                // Clearing is_password_reset in the shared login data stops populateView from
                // showing this popup again.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                // Both buttons clear the flag, but only "change password" opens
                // ChangePasswordFragment.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });
        mDialog.show();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts the slider removed in onPause, once populateView has set up the images.
        if (handler != null && runnable1 != null && iSliderImageSize > 0)
        {
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }

    private void slideViewPagerImages() {
        // Removing any pending post first means repeated calls, from populateView and onResume,
        // never leave two slider loops running.
        handler.removeCallbacks(runnable1);
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the pending post ends the slider loop, since each run schedules the next one
        // itself. onResume posts it again.
        if (handler != null && runnable1 != null)
        {
            handler.removeCallbacks(runnable1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void setTab(int position)
    {

        // All indicators are reset to the normal image, and then at most one is marked as
        // selected.
        indicator1.setImageResource(R.drawable.slider_nrml);
        indicator2.setImageResource(R.drawable.slider_nrml);
        indicator3.setImageResource(R.drawable.slider_nrml);
        btnAction(position);
    }


    private void btnAction(int action) {

        // Pages beyond index 2 match no case, so no indicator is selected for them.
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

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // The list position is used directly as an index into the restaurant's location list,
        // which is the list the adapter was built from.
        saveLocationId_NavigateFuntionality(position);
    }

    private void saveLocationId_NavigateFuntionality(int position)
    {
        // These fields are read later by showOnlinePopUp_NavigateToRestDetailsFrag, so they must
        // be set before it is called below.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);

        // IS_LOCATION_SETTING_RUNNABLE becomes true when no location was stored or the chosen one
        // differs from it. In either case the new id is saved.
        if (mUtility.getSharedValue("location_id", "").isEmpty())
        {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        }
        else
        {
            if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id)))
            {
                Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
                mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
            }
            else
            {
                // Choosing the location that is already stored leaves the preference unchanged and
                // clears the flag.
                Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;
            }
        }
        // Navigation always follows, whether or not the stored location changed.
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }

    /**
     * User defined method to open Popup to show the information.
     *
     * @param msg            Message
     * @param restaurant    restaurant Object
     * @param locationModel locationModel Object
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        // Instantiate the Builder class
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        // Sets the message to be displayed
        dialogObj.setMessage(msg);
        // Set Yes Button on the Dialog
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    // "Yes" opens the location's detail screen with the same arguments as the
                    // direct path in showOnlinePopUp_NavigateToRestDetailsFrag.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String sLocationImageURL = "";

                        // Without design settings, the detail screen gets an empty logo URL.
                        if (restaurant.designSetting != null) {
                            sLocationImageURL = restaurant.designSetting.logo;
                        }

                        // RestaurantDetailFragment object pass the parameter and setData
                        RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone,
                                locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name,
                                locationModel.early_closing_status, locationModel.early_closing_message,
                                locationModel.online_ordering,
                                locationModel.restaurant_business_hours_status, sLocationImageURL);
                        // The detail fragment is added to the back stack, so pressing back returns
                        // to this dashboard.
                        mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());


                    }
                });
        dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    // "No" only closes the dialog and leaves the user on the list.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogObj.show();
    }

    @Override
    public void onClick(View v)
    {
        // Handles the menu drawer, the tutorial "Got it" button, the location icon and the status
        // bar close button.
        switch (v.getId())
        {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen",true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.iv_location:
                // From Android M onward, location permission must be granted at runtime before the
                // map opens. Older versions open the map directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                    askForAllPermission(permissionsRequired);
                }
                else
                {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }
                break;
            case R.id.close:
                // Slides the status bar down by its own height over 500 ms. setFillAfter keeps it
                // at the end position.
                TranslateAnimation animate = new TranslateAnimation(0,0,0,mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                // Persisting "false" makes initData hide the status bar on every later visit.
                mUtility.setSharedValue("status_bar_visibility","false");
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null &&
                        AppInstance.getRestaurantDetails.responseData.response != null &&
                        AppInstance.getRestaurantDetails.responseData.response.restaurant != null)
                {
                    // Repopulates when details are present, which rebuilds the slider and list
                    // adapters and restarts the slider.
                    populateView();
                }
                break;
            default:
                break;
        }
    }


    private void askForAllPermission(final String[] permissionsRequired) {
        // Only the first entry of permissionsRequired is checked, though the whole array is
        // requested.
        int permissionCheck = ActivityCompat.checkSelfPermission(mContext,
                permissionsRequired[0]);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // If the user has denied the permission before, an explanation dialog comes first. Its
            // "Grant" button makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])) {


                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 8001 routes the answer to the location branch of
                            // onRequestPermissionsResult.
                            requestPermissions(permissionsRequired, 8001);
                        }
                    }
                });
                builder.show();
            } else {
                // just request the permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsRequired, 8001);
                }
            }
        }

        else
        {
                // With the permission already held, the map opens without any request.
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 8001 answers the location request from this fragment. Code 8002 answers the
        // phone-call request from requestPhoneCallPermission.
        if (requestCode == 8001)
        {
            // An empty grantResults array, which can occur when the request is interrupted, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());

            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // A denial where the system still allows a rationale shows the explanation again
                // and offers another request. A permanent denial does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This Application Requires Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8001);
                        }
                    }
                });

            builder.show();
            }
        }
        else if(requestCode == 8002)
        {
            // On a granted phone permission, the call goes to the location saved in callPosition
            // before the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {

                makeCall(callPosition);

            }
            else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE))
            {
                // As with location, a denial that still allows a rationale offers one more
                // CALL_PHONE request.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This Application Requires Phone Call Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 8002);
                        }
                    }
                });

                builder.show();
            }
        }
    }

    private void populateView()
    {
        // View pager 1 start
        if(AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0)
        {
            // The slider wraps after this many pages. With one image all indicators are hidden,
            // with two the third is hidden, and with more than three only the first three pages
            // get an indicator.
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1)
            {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            }
            else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2)
            {
                indicator3.setVisibility(View.GONE);
            }
        }else
        {
            // With no images, a single placeholder entry with an empty image is written into the
            // shared restaurant data. The slider then has exactly one page, and later calls take
            // the non-empty branch.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData =new ArrayList<ImageModel>();
            ImageModel obj = new ImageModel();
            obj.image="";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }
        try
        {
            // A new adapter is created on every call, and setting it moves the pager back to its
            // first page.
            pagerAdapter = new ImageSliderPagerAdapter(mContext,AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);


            // Start sliding the images automatically
            slideViewPagerImages();
        }catch (Exception e)
        {
            // A failure while building the slider is only logged, so the list and name below are
            // still filled in.
            Log.d("CRash report", e.toString());
        }
        // View pager 1 end
        // restaurant location populate data
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)
        {
            // The adapter gets this fragment as its callback, which is how call buttons reach
            // onCallBackResult. A missing design setting passes an empty logo.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null)
        {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // If then is_password_reset returns as 1. Then call a popup

        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null &&
                AppInstance.loginDetails.responseData.response != null &&
                AppInstance.loginDetails.responseData.response.getCustomer() != null &&
                AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null &&
                AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1"))
        {
            // The popup appears only when the shared login data marks is_password_reset as "1",
            // ignoring case.
            changePasswordPopup(mContext);
        }

        // Reaching here with the bottom-navigation flag set means no location was opened
        // automatically. The flag is cleared and the list prompt is shown.
        if(Constants.ConditionalConstant.ISBottomNavigationClicked)
        {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }

    }
    //------------------INTERFACE-----------------------

    @Override
    public void onSuccessRedirection(int taskID)
    {
        // Results can arrive after the fragment is detached. Returning early avoids using
        // getResources and the views then.
        if (!isAdded())
        {
            return;
        }
        switch (taskID)
        {
            // Only task id 103 is handled; other ids are ignored. It repeats the onCreateView
            // branching, now on the fetched data.
            case 103:
                mUtility.hideVirtualKeyboard();
                mUtility.hideProgressDialog();

                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null &&
                        AppInstance.getRestaurantDetails.responseData.response != null &&
                        AppInstance.getRestaurantDetails.responseData.response.restaurant != null)
                {
                    // The same bottom-navigation handling as in onCreateView: one location opens
                    // at once, and otherwise the stored "location_id" is matched.
                    if (Constants.ConditionalConstant.ISBottomNavigationClicked)
                    {
                        // An empty location list is treated like a missing one, and only the flag
                        // is cleared.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0)
                        {
                            if(AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1)
                            {
                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                saveLocationId_NavigateFuntionality(0);
                            }
                            else if (!mUtility.getSharedValue("location_id", "").isEmpty())
                            {

                                // A case-insensitive id match clears the flag and opens that
                                // location.
                                for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++)
                                {
                                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", "")))
                                    {
                                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                        saveLocationId_NavigateFuntionality(i);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // With several locations and no stored id, the list is shown.
                                // populateView then clears the flag and shows the prompt.
                                populateView();
                            }
                        }
                        else
                        {
                            // No locations: the flag is cleared so that later visits do not try to
                            // open a location.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                        }
                    }
                    else
                    {
                        // populate view and set Adapter
                        populateView();
                    }

                }
                break;
            default:
                break;
        }
    }


    private void showOnlinePopUp_NavigateToRestDetailsFrag()
    {
        // if online ordering is not available.
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2"))
        {
            // An online_ordering value of "2", ignoring case, asks the user to confirm before
            // opening the detail screen. Other values, or a null value, open it directly.
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);

        } else
        {

            // An empty logo URL is passed when the restaurant has no design settings.
            String sLocationImageURL = "";

            if (restaurant.designSetting != null)
            {
                sLocationImageURL = restaurant.designSetting.logo;
            }


            // RestaurantDetailFragment object pass the parameter and setData
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(),
                    locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message,
                    locationModel.online_ordering,
                    locationModel.restaurant_business_hours_status, sLocationImageURL);
            // Added to the back stack so that back returns to this dashboard.
            mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());


        }
    }

    @Override
    public void onFailureRedirection(String errorMessage)
    {
        // The progress dialog is hidden before the isAdded check, so it is dismissed even when the
        // fragment is gone.
        mUtility.hideProgressDialog();
        if (!isAdded())
        {
            return;
        }
        // Each known message, such as no network, timeout or generic failure, swaps the slider
        // footer and status bar for the error text. The no-network case keeps the layout's own
        // text.
        if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.noNetwork)))
        {
            mViewPagerFooterLayout.setVisibility(View.GONE);
            mStatusBarLayout.setVisibility(View.GONE);
            mtv_error_msg.setVisibility(View.VISIBLE);
        }
        // The timeout and failure cases also write their message into the error view.
        if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.time_out_mesg)))
        {
            mViewPagerFooterLayout.setVisibility(View.GONE);
            mStatusBarLayout.setVisibility(View.GONE);
            mtv_error_msg.setVisibility(View.VISIBLE);
            mtv_error_msg.setText(getResources().getString(R.string.time_out_mesg));
        }
        // The branches are not exclusive, so each matching check runs its own updates.
        if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.failureMsg)))
        {
            mViewPagerFooterLayout.setVisibility(View.GONE);
            mStatusBarLayout.setVisibility(View.GONE);
            mtv_error_msg.setVisibility(View.VISIBLE);
            mtv_error_msg.setText(getResources().getString(R.string.failureMsg));
        }
        // The error popup is shown for every failure, whether or not the message matched one of
        // the cases above.
        mUtility.errorPopup(mContext, errorMessage);
    }


    //-----------------------------------------

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the indicators in step with both swipes and automatic slides, since setCurrentItem
        // also triggers this callback.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //CALL BACK  fro Restaurant Adapter
    @Override
    public void onCallBackResult(int functionType)
    {
        // functionType is the location index reported by RestaurantAdapter. It is stored so that
        // onRequestPermissionsResult can place the call after the user answers.
        callPosition = functionType;
        String[] permission ={Manifest.permission.CALL_PHONE};
        requestPhoneCallPermission(permission, functionType);
    }

    private void requestPhoneCallPermission(final String[] permission, final int postion) {
        // Like askForAllPermission, this checks only the first permission and uses a rationale
        // dialog before asking again. Request code 8002 routes the answer back here.
        int permissionCheck = ActivityCompat.checkSelfPermission(mContext,
                permission[0]);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // When the permission is already granted, the call is placed at once, in the trailing
            // else.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission[0])) {


                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permission, 8002);
                        }
                    }
                });
                builder.show();
            } else {
                // just request the permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permission, 8002);
                }
            }
        }

        else makeCall(postion);
    }

    private void makeCall(int position)
    {

        try
        {

            // ACTION_CALL dials without further confirmation and needs CALL_PHONE, which is why
            // the permission flow comes first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            // A call starts only when the location at this index has a non-empty phone number.
            // Otherwise the method does nothing.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null &&
                    AppInstance.getRestaurantDetails.responseData.response.restaurant != null &&
                    AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null &&
                    AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null &&
                    !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty())
            {
                // Set the data for intent
                intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                // Uses mContext, which is the hosting activity, to start the call.
                mContext.startActivity(intent);
            }

        } catch (SecurityException e)
        {
            // A SecurityException, raised when CALL_PHONE is not held, is reported to the user
            // instead of crashing the screen.
            mUtility.errorPopup(mContext,"You don't have permission for call");
        }

    }
}
