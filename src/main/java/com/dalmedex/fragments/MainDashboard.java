/*
 * Shows a dashboard with a timed image slider of the restaurant's pictures and a list of its
 * locations, and sends the user on to a location's detail screen. On view creation it reads
 * restaurant details cached in AppInstance. If they are absent it asks DataManager for them, and
 * the answer comes back through onSuccessRedirection or onFailureRedirection. Static flags in
 * Constants.ConditionalConstant and the saved "location_id" preference decide whether a
 * bottom-navigation entry skips the list and opens one location directly. populateView fills the
 * slider and starts a Handler chain in which runnable1 reposts itself every 3000 ms; onPause stops
 * the chain and onResume restarts it.
 */
package com.dalmedex.fragments;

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

import com.dalmedex.R;
import com.dalmedex.activities.DashboardActivity;
import com.dalmedex.adapters.ImageSliderPagerAdapter;
import com.dalmedex.adapters.RestaurantAdapter;
import com.dalmedex.dataobject.AppInstance;
import com.dalmedex.helpers.ViewPagerCustomDuration;
import com.dalmedex.interfaces.CommonCallBackInteface;
import com.dalmedex.interfaces.RetrofitServiceRedirection;
import com.dalmedex.managers.DataManager;
import com.dalmedex.models.CartRequest;
import com.dalmedex.models.ImageModel;
import com.dalmedex.models.LocationModel;
import com.dalmedex.models.Restaurant;
import com.dalmedex.utils.Constants;
import com.dalmedex.utils.NetworkUtils;
import com.dalmedex.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Receives list clicks, slider page changes and DataManager results. onCallBackResult starts a
 * phone call for a location position; this fragment is passed as the callback argument when
 * RestaurantAdapter is built.
 */
public class MainDashboard extends Fragment implements View.OnClickListener , AdapterView.OnItemClickListener,
        RetrofitServiceRedirection,ViewPager.OnPageChangeListener,CommonCallBackInteface
{
    // declaring view objects
    private View mView;
    /**
     * Set from getActivity() in initData and used for resources, dialogs, toasts and the
     * permission checks.
     */
    private Context mContext;
    /**
     * Built with this fragment as its redirection target, so request results arrive at
     * onSuccessRedirection or onFailureRedirection.
     */
    private DataManager mDataManager;
    private ImageSliderPagerAdapter pagerAdapter;
    /**
     * Rebuilt by each populateView call from the cached location list. List positions therefore
     * match location indexes.
     */
    private RestaurantAdapter restaurantAdapter;
    private ImageView miv_menudrawer;
    private ImageView indicator1 ;
    private ImageView indicator2 ;
    private ImageView indicator3 ;
    private ListView mlv_restaurantList;
    private ImageView miv_location;
    private Utility mUtility;
    private TextView mtv_restaurant_name;
    private ViewPagerCustomDuration viewPager1;
    /**
     * Set in onAttach. initData calls it, which relies on onAttach running before onCreateView in
     * the Fragment lifecycle.
     */
    private DashboardActivity mDashboardActivity = null;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;
    /**
     * Index of the page the next slider run shows. initData resets it to 0, and runnable1 wraps it
     * back to 0 when it reaches iSliderImageSize.
     */
    private int imageIndex = 0;
    /**
     * Created in onCreateView on the main thread, so runnable1 runs there and may touch the
     * ViewPager.
     */
    private Handler handler;
    private Runnable runnable1;
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    /**
     * Stays 0 until populateView runs. onResume treats a value above 0 as a sign that the slider
     * has been set up. With no images populateView sets it to 1 for the placeholder page.
     */
    private int iSliderImageSize = 0;
    /**
     * Read from the "status_bar_visibility" preference, which the close button sets to "false".
     */
    private String mStatus; // for display and hide status bar
    private LinearLayout mStatusBarLayout;
    private ImageView mHideStatusBar;
    private TextView mtv_error_msg;
    private String oneSignal_UserId;
    /**
     * Set together with locationModel by saveLocationId_NavigateFuntionality and read by
     * showOnlinePopUp_NavigateToRestDetailsFrag, so the first must run before the second.
     */
    private Restaurant restaurant;
    private LocationModel locationModel;
    /**
     * Holds the position from onCallBackResult so that makeCall can use it after the asynchronous
     * permission grant in onRequestPermissionsResult.
     */
    private int callPosition;
    private FrameLayout mViewPagerFooterLayout;

    /**
     * Passes no argument bundle. Everything the fragment shows comes from AppInstance and shared
     * preferences.
     */
    public static MainDashboard newInstance() {
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    /**
     * This function is the callback function of the of this fragment
     * which attaches the activity to this fragment
     *
     * @param mActivity
     */
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // The cast throws ClassCastException if any other activity hosts this fragment. The
        // activity provides navigation, the drawer and the bottom bar.
        mDashboardActivity = (DashboardActivity) mActivity;
    }

    /**
     * This function is the call back function of the fragment class
     * which is called when the view(root view of fragment) is about to start drawing
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflating the R.layout.fragment_main_dashboard to the root view of the fragment
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        // initData must come first because bindControls uses the views and mUtility that initData
        // sets.
        initData();
        bindControls();
        handler = new Handler();
        // Each run shows page imageIndex and then queues the next run. Removing the one pending
        // post with removeCallbacks ends the chain.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                // Wraps the index. With 3 images the pages shown run 0, 1, 2 and then, when
                // imageIndex reaches 3, back to 0.
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                // The factor is set on every run, so each automatic move uses the slowed scroll,
                // and a manual swipe in between does not change that.
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;
                // Reposts itself after SLIDER_IMAGE_TIME_INTERVAL, which keeps the chain going.
                slideViewPagerImages();
            }
        };

        // When an order has been processed, all loading and navigation below is skipped. Only the
        // slider handler and runnable above are created.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED)
        {
            // Cached details are used as they are. The network request is made only when any level
            // down to restaurant is null.
            if (AppInstance.getRestaurantDetails != null &&
                    AppInstance.getRestaurantDetails.responseData != null &&
                    AppInstance.getRestaurantDetails.responseData.response != null &&
                    AppInstance.getRestaurantDetails.responseData.response.restaurant != null)
            {
                // This is the bottom-navigation entry. With exactly one location, it goes straight
                // to that location. With several, it goes to the one whose id matches the saved
                // location_id. If the saved id matches none, the view is populated so a location
                // can be chosen.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked)
                {
                    // A null location list only clears the flag. Nothing is populated or navigated
                    // in that case.
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)
                    {
                        // With exactly one location, index 0 is opened without showing the list.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1)
                        {
                            // The flag is cleared before navigating. Later view creations and
                            // populateView then take the normal path and do not open a location
                            // again.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else
                        {
                            // With no saved id there is nothing to match, so the list is shown for
                            // a choice.
                            if (!mUtility.getSharedValue("location_id", "").isEmpty())
                            {
                                for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++)
                                {
                                    // Compares ids without regard to case, the same way
                                    // saveLocationId_NavigateFuntionality does. The first match
                                    // wins.
                                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase
                                            (mUtility.getSharedValue("location_id", "")))
                                    {
                                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                        saveLocationId_NavigateFuntionality(i);
                                        break;
                                    }
                                }
                                // The flag is still set only if no location matched the saved id.
                                if (Constants.ConditionalConstant.ISBottomNavigationClicked)
                                {
                                    populateView();
                                }

                            } else
                            {
                                populateView();
                            }
                        }
                    } else
                    {
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                    }

                } else
                {
                    // Without the bottom-navigation flag, the cached data is simply shown.
                    populateView();
                }
            } else
            {
                if (NetworkUtils.isConnected(mContext))
                {
                    // A slow connection only adds a warning toast; the request is still made.
                    if (!NetworkUtils.isConnectedFast(mContext))
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
                    // Loads asynchronously. The view is filled later, in onSuccessRedirection.
                    getRestaurantDetails();
                } else
                {
                    // When offline, the slider footer and status bar are hidden and the layout's
                    // error text is shown. This matches the no-network case in
                    // onFailureRedirection.
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));

                    mViewPagerFooterLayout.setVisibility(View.GONE);
                    mStatusBarLayout.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);

                }
            }
        }
        // Runs on every path, including when IS_ORDER_PROCESSED skips all loading.
        mUtility.hideVirtualKeyboard();
        return mView;
    }


    /**
     * This function is used to initialise the view objects which are needed in the
     * fragment
     */
    private void initData()
    {
        // Resets the index so that a recreated view starts the slider at the first page.
        imageIndex = 0;
        //initializing view objects
        mContext = getActivity();
        mUtility = new Utility(mContext);
        //Initialising datamanager
        mDataManager = new DataManager(mContext, this);
        // initializing the viewPager
        viewPager1 = (ViewPagerCustomDuration) mView.findViewById(R.id.viewpager);
        // onPageSelected then updates the three indicator images, for both automatic and manual
        // page changes.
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

        // Makes the activity's bottom navigation visible whenever this dashboard view is built.
        mDashboardActivity.hideShowBottomNavigationView(true);

        String date = mUtility.getSharedValue("date", "");
        if (!date.isEmpty()) {
            date = date.replace("-", "").replace(":", "").replace(" ", "");
        }

        // The check that follows shows the bar for any stored value except "false", including the
        // default when nothing is stored. INVISIBLE keeps the layout space; the close button
        // instead uses GONE.
        mStatus = mUtility.getSharedValue("status_bar_visibility", "");
        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
            if (mStatus.equalsIgnoreCase("false")) {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }

        // The close icon is wired here rather than in bindControls. Its handler hides the bar and
        // saves the choice.
        mHideStatusBar.setOnClickListener(this);
    }


    /**
     * this method is used to bind the objects to the on click listner
     */
    private void bindControls() {
        // The preference is set when "Got it" is tapped, so the tutorial overlay shows only until
        // that first tap.
        if(mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen",false))
            reLayTutorial.setVisibility(View.GONE);

        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        // Item clicks open the location at the tapped position.
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);

    }

    /**
     * this is tutorial for first location
     */
    private void showListPrompt(){
        // Highlights the whole location list with a rectangular tap-target prompt. It is shown
        // after "Got it" and when populateView runs with the bottom-navigation flag still set.
        MaterialTapTargetPrompt.Builder menuPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1))

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal());
        menuPrompt.setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color));

        // The listener reacts to no state, so closing the prompt has no further effect.
        menuPrompt.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener(){
            @Override
            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

            }
        });
        menuPrompt.show();
    }

    /**
     * this method is used for calling getRestaurant details web service
     */
    private void getRestaurantDetails(){
        // The dialog stays up until onSuccessRedirection or onFailureRedirection hides it.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

        // The request carries fixed field values. The result is not returned here;
        // onSuccessRedirection reads it from AppInstance.getRestaurantDetails.
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "15";

        mDataManager.getRestaurantDetails(objReq);
    }



    // for change password

    public void changePasswordPopup(Context mContext) {

        // Uses the passed context for the dialog, not the mContext field it shadows.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.change_password_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  // to remove white space
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        mDialog.setCancelable(false);
        TextView btn_no = (TextView) mDialog.findViewById(R.id.tv_no);
        TextView btn_yes = (TextView) mDialog.findViewById(R.id.tv_changePassword);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Both buttons clear is_password_reset on the cached customer, so populateView
                // does not show this popup again while that login data stays cached.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");

                mDialog.dismiss();
                // Yes also opens ChangePasswordFragment through commitStack after dismissing the
                // dialog.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });


        mDialog.show();

    }

    /**
     * Restarts the slider that onPause stopped, but only once populateView has set
     * iSliderImageSize.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the slider removed in onPause, once populateView has set up the images.
        if (handler != null && runnable1 != null && iSliderImageSize > 0) {
            // Removes any pending run before posting, so at most one run is ever queued. Otherwise
            // two parallel chains would advance the pages twice as fast.
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }



    /**
     * this method slides the images on view pagers(timer) runnable
     */
    private void slideViewPagerImages() {
        // Posts one delayed run. Each run then posts the next, every 3000 ms.
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    /**
     * Stops the slider while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removing the single pending post ends the chain, because the runnable schedules its next
        // run only when it runs. onResume posts it again.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * This function passed the selected menu position
     * and change the image of the left images menu_selected
     * @param position int position of the selected slider page
     */
    public void setTab(int position) {
        // Resets all three indicators before marking the selected one. Pages 3 and above leave all
        // indicators normal, because only 0, 1 and 2 have one.
        indicator1.setImageResource(R.drawable.slider_nrml);
        indicator2.setImageResource(R.drawable.slider_nrml);
        indicator3.setImageResource(R.drawable.slider_nrml);
        btnAction(position);
    }

    /**
     * This function passed the selected page position
     * and marks the indicator of that position as selected
     * @param action int we get from 'setTab'
     */
    private void btnAction(int action) {
        // Maps page 0, 1 or 2 to indicator 1, 2 or 3. Other positions mark nothing.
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

    /**
     * The position indexes the same location list the adapter was built from.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        saveLocationId_NavigateFuntionality(position);
    }

    /**
     * Saves the chosen location and then navigates. IS_LOCATION_SETTING_RUNNABLE becomes true, and
     * the id is stored, when no location_id is saved yet or the saved one differs without regard
     * to case. It becomes false when the same location is picked again.
     */
    private void saveLocationId_NavigateFuntionality(int position)
    {
        // Sets the restaurant and locationModel fields that
        // showOnlinePopUp_NavigateToRestDetailsFrag reads next. The position must be a valid index
        // into the location list.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);
        if (mUtility.getSharedValue("location_id", "").isEmpty())
        {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else if (!mUtility.getSharedValue("location_id", "")
                .equalsIgnoreCase(mUtility.checkNullString(locationModel.id)))
        {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        }
        else
        {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;
        }
        // Always navigates, directly or after a confirmation popup, whichever branch ran above.
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }

    /**
     * this method is used for displaying popup for the online order functionality
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        // Yes opens the detail screen with the same arguments as the direct path. No only closes
        // the dialog.
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);

        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The restaurant logo is passed as the location image when design settings
                        // exist; otherwise an empty URL is passed.
                        String sLocationImageURL = "";
                        if (restaurant.designSetting != null) {
                            sLocationImageURL = restaurant.designSetting.logo;
                        }
                        RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone,
                                locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude,locationModel.name, locationModel.early_closing_status,locationModel.early_closing_message,
                                locationModel.online_ordering,locationModel.restaurant_business_hours_status,sLocationImageURL);

                        // The detail screen goes on the back stack, so Back returns to this
                        // dashboard.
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
    public void onClick(View view) {
        // One handler serves the "Got it" button, the status bar close icon, the menu icon and the
        // location icon.
        int iId = view.getId();
        switch (iId) {
            case R.id.bGotIt_MainFrag:
                //hiding the tutorial buttons
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                //showing the tutorial of the list items
                showListPrompt();
                break;
            case R.id.close:
                // Slides the bar down by its own height over 500 ms. Visibility is set to GONE
                // right after the animation starts.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                // Saved so that initData hides the bar on later view creations.
                mUtility.setSharedValue("status_bar_visibility", "false");
                // The pending slider run is removed first, so populateView, which rebuilds the
                // adapters, posts the only slider run.
                handler.removeCallbacks(runnable1);
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                        && AppInstance.getRestaurantDetails.responseData.response != null
                        && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                    // Rebuilds the slider and list only when cached details exist.
                    populateView();
                }
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.iv_location:

                // Location permission is requested at runtime only from API 23. Below that the map
                // opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissionsRequired = {Manifest.permission.ACCESS_FINE_LOCATION};

                    askForAllPermission(permissionsRequired);
                } else {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                            GoogleMapFragment.class.getSimpleName());
                }


                break;
            default:
                break;
        }
    }

    // Creates the permission popup if needed
    private void askForAllPermission(String[] permissionsRequired) {
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0])
                != PackageManager.PERMISSION_GRANTED) {

            // Check if we should show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissionsRequired[0])) {

                // Explains the need first when the system says a rationale should be shown. Grant
                // then asks again with code 8001.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= 23) {
                            // Fragment.requestPermissions on android.app.Fragment exists only from
                            // API 23, hence the check. The result comes back to this fragment's
                            // onRequestPermissionsResult.
                            requestPermissions(permissionsRequired, 8001);
                        }
                    }
                });
                builder.show();

            } else {
                // Show permission request popup
                if (Build.VERSION.SDK_INT >= 23) {
                    // Without a rationale the system dialog is shown directly.
                    requestPermissions(permissionsRequired, 8001);
                }
            }
        } else {
            // Permission has already been granted
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                    GoogleMapFragment.class.getSimpleName());
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 8001 is the code used by the location requests, and 8002 the code used by the phone call
        // requests, in this fragment.
        if (requestCode == 8001)
        {
            // An empty grantResults array, as the platform returns when a request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {

                // We can now safely use the API we requested access to
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
            }
            else
            {
                // After a denial the explanation is shown again only when the system still allows
                // a rationale. Otherwise nothing happens and the map is not opened.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION))
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= 23)
                            {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8001);
                            }
                        }
                    });
                    builder.show();

                }
            }
        } else if (requestCode == 8002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the position saved in onCallBackResult, since the request result arrives
                // later and apart from the tap.
                makeCall(callPosition);
            } else {
                // A denied call permission is handled like location: explain again if allowed,
                // otherwise do nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CALL_PHONE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Phone Call Permission");
                    builder.setMessage("This Application Requires Phone Call Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 8002);
                            }
                        }
                    });
                    builder.show();

                }
            }
        }
    }

    /**
     * This requires getRestaurantDetails through restaurant to be non-null, which its callers
     * check. With 1 image all indicators are hidden. With 2 images the third is hidden. With 3 or
     * more all stay visible.
     */
    private void populateView() {

        //checking if datais coming
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0) {
            //setting the counter
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();

            //adding the indicator of the image slider
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData
                    .size() == 1) {
                // With a single image no indicators show.
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);

            } else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData
                    .size() == 2) {
                // With two images only the third indicator is hidden. With three or more, all stay
                // as the layout set them.
                indicator3.setVisibility(View.GONE);
            }
        } else
        {

            // With no images the count becomes 1 and one ImageModel with an empty image is written
            // into the cached details. The adapter then has one page, and later calls see a list
            // of size 1.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<ImageModel>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }

        // Any exception while building the adapter is only logged. The slider then does not start,
        // but the list is still filled below.
        try
        {
            //setting adapter
            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            // Replacing the adapter resets the pager's pages with the current image list.
            viewPager1.setAdapter(pagerAdapter);

            // finally start sliding the image
            slideViewPagerImages();
        }
        catch (Exception ex)
        {
            Log.d("CRash report", ex.toString());
        }
        // calling adapter of the list view to show up the data in the ListView
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // The logo, or an empty string when design settings are absent, is given to every list
            // row. This fragment is given as the callback.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // Shows the change password popup only when the cached customer's is_password_reset equals
        // "1", without regard to case.
        if ((AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null &&
                AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null) &&
                (AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null) &&
                (AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1"))) {

            changePasswordPopup(mContext);
        }

        // Reaching here with the flag set means no location was opened directly, so the flag is
        // cleared and the list prompt shows which locations can be chosen.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }
    }

    @Override
    public void onSuccessRedirection(int methodName) {
        // Skipped when the fragment is no longer attached, since getResources and the views need
        // an attached fragment.
        if (isAdded()) {
            switch (methodName) {
                // Applies the routing from onCreateView to the freshly loaded details. Here an
                // empty location list is treated like a null one.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    if (AppInstance.getRestaurantDetails != null &&
                            AppInstance.getRestaurantDetails.responseData != null &&
                            AppInstance.getRestaurantDetails.responseData.response != null &&
                            AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {

                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null &&
                                    AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(0);
                                } else {
                                    if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                                        for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase
                                                    (mUtility.getSharedValue("location_id", ""))) {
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
                            populateView();
                        }
                    }
                    break;
            }
        }
    }


    /**
     * When online_ordering equals "2", without regard to case, a confirmation popup comes before
     * navigation. Otherwise the detail screen opens at once. This relies on restaurant and
     * locationModel set by saveLocationId_NavigateFuntionality.
     */
    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
            if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2"))
            {
                showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
            }
        else
        {
                // Builds the same detail fragment arguments as the Yes button in showOnlinePopUp.
                String sLocationImageURL = "";
                if (restaurant.designSetting != null) {
                    sLocationImageURL = restaurant.designSetting.logo;
                }
                RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone,
                        locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude,locationModel.name, locationModel.early_closing_status,locationModel.early_closing_message,
                        locationModel.online_ordering,locationModel.restaurant_business_hours_status,sLocationImageURL);
                mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());

        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The dialog is hidden before the isAdded check, so it closes even when the fragment has
        // been detached.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // The message is compared with three resource strings. The no-network case keeps the
            // layout's error text, while timeout and general failure put their message into the
            // error text.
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
            // Every failure also shows the raw message in a popup, whether or not it matched one
            // of the cases above.
            mUtility.errorPopup(mContext, errorMessage);
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * This function is the call back function of the view pager help in changing
     * the icon when user swaped the image in the view pager
     *
     * @param i int position of the selected page
     */
    @Override
    public void onPageSelected(int i) {
        // Updates the indicators for each page change, whether from a swipe or from the slider's
        // setCurrentItem.
        setTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCallBackResult(int position) {
        // Stored first so that onRequestPermissionsResult can place the call after an asynchronous
        // grant.
        callPosition = position;
        requestPhoneCallPermission(new String[]{Manifest.permission.CALL_PHONE},position);

    }

    /**
     * Mirrors askForAllPermission with code 8002. When permission is already held the call is made
     * at once for the given position.
     */
    private void requestPhoneCallPermission(String[] permission,int postion) {
        if (ActivityCompat.checkSelfPermission(mContext, permission[0])
                != PackageManager.PERMISSION_GRANTED) {

            // Check if we should show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission[0])) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(permission, 8002);

                        }

                    }
                });
                builder.show();

            } else {
                // Show permission request popup
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(permission,8002);
                }
            }

        } else {
            // Permission has already been granted
            makeCall(postion);
        }
    }

    /**
     * Places a direct call to the phone number of the location at position. ACTION_CALL needs the
     * CALL_PHONE permission, and a SecurityException from a missing grant is shown as a popup.
     */
    private void makeCall(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // No call starts when the details, the location list or that location's phone are
            // missing or empty.
            if (AppInstance.getRestaurantDetails != null
                    && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null
                    && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                // Builds a tel: URI from the stored phone text as it is.
                intent.setData(Uri.parse("tel:"
                        + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                mContext.startActivity(intent);
            }
        } catch (SecurityException e) {
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }
    }

}
