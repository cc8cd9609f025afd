/*
 * Runs a restaurant dashboard screen with an auto-advancing image slider, a list of the
 * restaurant's locations and the restaurant name, all built from the restaurant-details result
 * cached in AppInstance. On view creation the fragment reuses that cached result or asks
 * DataManager to fetch it. The fetch result comes back through onSuccessRedirection or
 * onFailureRedirection, and both the cached and fetched paths end in populateView or in a jump
 * straight to one location's detail screen. One Handler re-posts one Runnable every 3 seconds to
 * move the slider; onPause removes it and onResume posts it again. Choosing a location saves its
 * id in shared preferences and opens RestaurantDetailFragment, sometimes after a yes/no dialog,
 * while the map and call actions go through runtime permission requests 8001 and 8002.
 */
package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.ImageSliderPagerAdapter;
import com.prisavan.ground.adapters.RestaurantAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.helpers.ViewPagerCustomDuration;
import com.prisavan.ground.interfaces.CommonCallBackInteface;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.ImageModel;
import com.prisavan.ground.models.LocationModel;
import com.prisavan.ground.models.Restaurant;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import static com.prisavan.ground.utils.Constants.ConditionalConstant.ISBottomNavigationClicked;
import static com.prisavan.ground.utils.Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE;
import static com.prisavan.ground.utils.Constants.ConditionalConstant.IS_ORDER_PROCESSED;

/**
 * The fragment is its own listener for clicks, list items, pager pages and network results.
 * populateView also passes it to RestaurantAdapter, and onCallBackResult then receives from the
 * adapter the position of the location to phone.
 */
public class MainDashboard extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {
    /**
     * Set in onAttach and used for every navigation, the drawer toggle and the bottom navigation
     * bar, so no method that uses it may run before the fragment is attached.
     */
    private DashboardActivity mDashboardActivity = null;
    private Context mContext;
    private View mView;
    private Runnable runnable1;
    private Handler handler;
    private Button bGotIt;

    private ListView mlv_restaurantList;

    private DataManager mDataManager;
    private RestaurantAdapter restaurantAdapter;
    private ImageSliderPagerAdapter pagerAdapter;

    private ViewPagerCustomDuration viewPager1;
    private ImageView indicator1, indicator2, indicator3;

    private ImageView miv_menudrawer;
    private ImageView miv_location;

    private TextView mtv_restaurant_name;
    /**
     * Page the slider runnable shows on its next run. initData resets it to 0, and it wraps back
     * to 0 once it reaches iSliderImageSize.
     */
    private int imageIndex = 0;

    private Utility mUtility;
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    private String mStatus;
    private ImageView mHideStatusBar;
    private LinearLayout mStatusBarLayout;


    /**
     * Filled by saveLocationId_NavigateFuntionality and read straight away by
     * showOnlinePopUp_NavigateToRestDetailsFrag, which reads the pair from these fields instead of
     * taking parameters.
     */
    private LocationModel locationModel;
    private Restaurant restaurant;
    private RelativeLayout reLayTutorial;

    private String oneSignal_UserId;
    private FrameLayout mViewPagerFooterLayout;
    private TextView mtv_error_msg;

    /**
     * Position saved by onCallBackResult so that a later grant of request 8002 in
     * onRequestPermissionsResult can phone the same location.
     */
    private int callPosition;


    /**
     * Stays 0 until populateView runs, which keeps onResume from starting the slider before any
     * adapter is set. After that it holds the image count, or 1 when a placeholder image is used.
     */
    private int iSliderImageSize = 0;

    public MainDashboard() {
    }

    public static MainDashboard newInstance() {
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a DashboardActivity; any other host makes this cast throw
        // ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);

        // initData must run before bindControls, because bindControls attaches listeners to views
        // that initData looks up.
        initData();
        bindControls();

        handler = new Handler();
        // Each run shows page imageIndex, advances the index and posts itself again. With 3 images
        // the pages go 0, 1, 2, 0 and so on. The first run shows page 0, which is already on
        // screen, so the first visible move comes on the second run.
        runnable1 = new Runnable() {
            @Override
            public void run() {

                // Wraps before the page is set, so the index handed to setCurrentItem is always
                // below iSliderImageSize.
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;

                // The loop keeps itself going by re-posting; only removeCallbacks in onPause or
                // onResume stops it.
                slideViewPagerImages();

            }
        };

        // When IS_ORDER_PROCESSED is set, nothing is fetched or populated, and the slider runnable
        // above is created but never posted.
        if (!IS_ORDER_PROCESSED) {
            // Data is fetched only when the cached result is missing at some level of this chain.
            // Otherwise the result cached from an earlier visit is shown again without a network
            // call.
            if (AppInstance.getRestaurantDetails == null || AppInstance.getRestaurantDetails.responseData == null || AppInstance.getRestaurantDetails.responseData.response == null || AppInstance.getRestaurantDetails.responseData.response.restaurant == null) {

                if (NetworkUtils.isConnected(mContext)) {
                    // A slow connection only triggers a warning toast; the request is still sent.
                    if (!NetworkUtils.isConnectedFast(mContext))
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    getRestaurantDetails(); // will get  data from api
                } else {
                    // With no connection no request is made, and the slider footer and status bar
                    // give way to the error text view.
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
                    mViewPagerFooterLayout.setVisibility(View.GONE);
                    mStatusBarLayout.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);

                }

            } else {
                // After bottom navigation, a single location opens directly. With several
                // locations, the one matching the saved location_id (ignoring case) opens. With no
                // saved id, or one that matches nothing, the list is shown. Without a location
                // list the flag is cleared and the view is populated.
                if (ISBottomNavigationClicked) {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                            for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                    ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(i);
                                    break;
                                }
                            }
                            if (ISBottomNavigationClicked) {
                                populateView();
                            }
                        } else {
                            populateView();
                        }
                    } else {
                        ISBottomNavigationClicked = false;
                        populateView();
                    }
                } else {
                    populateView();
                }

            }
        }
        mUtility.hideVirtualKeyboard();
        return mView;
    }

    private void initData() {
        imageIndex = 0;
        // getActivity() is the context for every helper built below, and showToast, dialogs and
        // resources all go through it.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this registers the fragment as the callback target, so the results of
        // mDataManager requests reach onSuccessRedirection or onFailureRedirection.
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
        // Makes the activity's bottom navigation visible each time this view is built.
        mDashboardActivity.hideShowBottomNavigationView(true);
        String str_date = mUtility.getSharedValue("date", "");
        if (!str_date.isEmpty()) {
            str_date = str_date.replace("-", "");
            str_date = str_date.replace(":", "");
            str_date = str_date.replace(" ", "");
        }


        // The status bar stays hidden only when the stored value is "false", which the close
        // button saves. Any other stored value, including none, shows it.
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

    private void bindControls() {
        // The tutorial overlay shows until the "Got it" button stores this flag as true.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);
        // Page changes, whether swiped or made by the runnable, reach onPageSelected, which keeps
        // the dot indicators in step.
        viewPager1.addOnPageChangeListener(this);

    }

    /**
     * Puts a rectangular tap-target prompt over the location list. It is shown after the tutorial
     * is dismissed and from populateView when bottom navigation led here; the state listener takes
     * no action.
     */
    private void showListPrompt() {
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1))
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

    /**
     * @use Get Restaurant Details API calling
     */
    private void getRestaurantDetails() {
        // The progress dialog shown here is hidden in onSuccessRedirection and in
        // onFailureRedirection, so each request ends in one of them to close it.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "14";
        mDataManager.getRestaurantDetails(objReq);
    }


    /**
     * The dialog cannot be cancelled, so the user has to choose a button. Both buttons reset the
     * shared customer flag, which stops populateView from showing the dialog again while that
     * login result is kept.
     */
    public void changePasswordPopup(final Context mContext) {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.change_password_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        TextView btn_no = (TextView) mDialog.findViewById(R.id.tv_no);
        TextView btn_yes = (TextView) mDialog.findViewById(R.id.tv_changePassword);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Setting the flag to "0" is what stops the dialog coming back on the next
                // populateView.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                // Only "yes" moves on, replacing this screen with ChangePasswordFragment through
                // the activity's commitStack.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });
        mDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the slider removed in onPause, once populateView has set up the images.
        if (handler != null && runnable1 != null && iSliderImageSize > 0) {
            // Removing first leaves exactly one pending post, so a resume can never double the
            // slide speed.
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }


    }

    private void slideViewPagerImages() {

        // The delay is in milliseconds, so each slide waits 3 seconds.
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slider while the fragment is not in the foreground, so the runnable does not
        // keep running against a hidden pager.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    /**
     * The function to be invoked to select view pager  indicator /tab
     */
    public void setTab(int indicatorIndex) {

        // All three dots are reset first so that only the dot set by btnAction shows as selected.
        indicator1.setImageResource(R.drawable.slider_nrml);
        indicator2.setImageResource(R.drawable.slider_nrml);
        indicator3.setImageResource(R.drawable.slider_nrml);

        btnAction(indicatorIndex);


    }

    /**
     * @param indicatorIndex view pager selected element
     */
    private void btnAction(int indicatorIndex) {
        // Only positions 0 to 2 have a dot. For a fourth image at position 3, no case matches and
        // every dot stays unselected.
        switch (indicatorIndex) {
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

        // The list adapter is built on the same location list, so the clicked position is also the
        // index into that list.
        saveLocationId_NavigateFuntionality(position);
    }

    private void saveLocationId_NavigateFuntionality(int position) {
        // Reads from the cached result, which must already be loaded; both callers run only after
        // that is true.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);
        // IS_LOCATION_SETTING_RUNNABLE is true only when the saved id changes. For example, with
        // "A12" saved, picking "a12" leaves it false, while picking "B7" saves "B7" and sets it
        // true. The first pick ever, with nothing saved, also sets it true.
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id))) {
            IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else
            IS_LOCATION_SETTING_RUNNABLE = false;


        // Navigation always follows, whether or not the saved id changed.
        showOnlinePopUp_NavigateToRestDetailsFrag();


    }


    /**
     * Online message showing DialogBox
     */
    private void showOnlinePopUp(String message, final Restaurant restaurant, final LocationModel locationModel) {

        // "Yes" opens the location's detail screen with the same arguments as the direct path in
        // showOnlinePopUp_NavigateToRestDetailsFrag; "No" only closes the dialog and leaves the
        // user on the dashboard.
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(message);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                String sLocationImageURL = "";
                // Without a design setting the logo URL stays empty for the detail screen.
                if (restaurant.designSetting != null) {
                    sLocationImageURL = restaurant.designSetting.logo;
                }
                RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
                mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());

            }
        });

        dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            }
        });

        dialogObj.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;

            case R.id.close:
                // Slides the bar down by its own height over 500 ms. setFillAfter keeps the moved
                // position when the animation ends, and the visibility becomes GONE at once.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                // Saved so that initData keeps the bar hidden the next time this view is built.
                mUtility.setSharedValue("status_bar_visibility", "false");
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();

                break;
            case R.id.iv_location:
                // Runtime permissions exist only from API 23, so older devices open the map
                // without asking.
                if (Build.VERSION.SDK_INT >= 23) {
                    askForAllPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

                } else {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }
                break;

        }

    }

    /**
     * @use allow selected permissions
     */
    private void askForAllPermission(final String[] permissionsRequired) {

        // Only the first permission in the array is checked or explained, and the map opens right
        // away when that permission is already held.
        if (ActivityCompat.checkSelfPermission(mContext,
                permissionsRequired[0])
                != PackageManager.PERMISSION_GRANTED) {


            // A rationale dialog appears only when Android says to show one, and its "Grant"
            // button then sends the same request 8001.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(permissionsRequired, 8001);
                        }
                    }
                });
                builder.show();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(permissionsRequired, 8001);
                }
            }
        } else {
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());

        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 8001 is the location permission that leads to the map; 8002 is the phone
        // permission that leads to makeCall.
        if (requestCode == 8001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
            } else {
                // After a denial the rationale dialog can offer the request again. When Android
                // says no rationale is needed, nothing happens and the map does not open.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8001);
                            }
                        }
                    });
                    builder.show();
                }
            }


        } else if (requestCode == 8002) {
            // On a grant the saved callPosition is used, because the permission result does not
            // carry the position.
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

    private void populateView() {

        // One image hides every dot and two images hide the third. Three or more keep all three
        // dots, with pages past the third matching none.
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0) {
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2) {
                indicator3.setVisibility(View.GONE);
            }
        } else {
            // With no images the slider gets one placeholder entry and no dots, so the adapter and
            // the runnable still have a page to show.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            // This writes into the shared cached result, so later visits find a one-item list and
            // take the branch above.
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }

        // Any exception from building the adapter or starting the slider is logged and skipped, so
        // the location list and the name below still fill in.
        try {
            pagerAdapter = new ImageSliderPagerAdapter(mContext,
                    AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            slideViewPagerImages();
        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }


        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // The restaurant logo goes to the adapter, or an empty string when there is no design
            // setting. This fragment also goes in as the callback target for call requests from
            // list rows.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", MainDashboard.this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }


        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // The forced password-change dialog opens only when the cached login marks
        // is_password_reset as "1", ignoring case; any null link in the chain skips it.
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1")) {
            changePasswordPopup(mContext);
        }
        // Reaching populateView with the bottom-navigation flag still set means no single location
        // was opened automatically. The flag is cleared and the list prompt guides the user to
        // pick one.
        if (ISBottomNavigationClicked) {
            ISBottomNavigationClicked = false;
            showListPrompt();
        }


    }

    @Override
    public void onSuccessRedirection(int taskID) {

        // Results that arrive after the fragment is detached are dropped, because the code below
        // needs resources and views of an attached fragment.
        if (isAdded()) {
            switch (taskID) {
                // Only task 103 is handled; any other task id has no effect here.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                        if (ISBottomNavigationClicked) {
                            // This is the same location choice as in onCreateView, except that an
                            // empty location list counts here like a missing one: the flag is
                            // cleared and the view is populated.
                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                                    ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(0);
                                } else {
                                    if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                                        for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                                ISBottomNavigationClicked = false;
                                                saveLocationId_NavigateFuntionality(i);
                                                break;
                                            }
                                        }
                                        if (ISBottomNavigationClicked) {
                                            populateView();
                                        }
                                    } else {
                                        populateView();
                                    }
                                }
                            } else {
                                ISBottomNavigationClicked = false;
                                populateView();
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
    }

    private void showOnlinePopUp_NavigateToRestDetailsFrag() {

        // Only online_ordering equal to "2", ignoring case, asks first with the "not available"
        // message. Any other value, including null, opens the detail screen directly.
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {
            String sLocationImageURL = "";
            if (restaurant.designSetting != null) {
                sLocationImageURL = restaurant.designSetting.logo;
            }
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The progress dialog is hidden even when the fragment is no longer attached, so it cannot
        // stay on screen.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // For the no-network message the error view keeps the text set in its layout. The two
            // checks below also replace that text with the matching message.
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
            // The popup appears for every failure while the fragment is attached, including
            // messages that match none of the three checks above.
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with the visible page for both swipes and automatic slides.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCallBackResult(int functionType) {

        // The adapter sends a location position here as functionType. It is saved first so that an
        // asynchronous permission grant can still find it.
        callPosition = functionType;
        requestPhoneCallPermission(new String[]{Manifest.permission.CALL_PHONE}, functionType);
    }

    private void requestPhoneCallPermission(final String permission[], final int postion) {

        // The call happens right away when CALL_PHONE is already held. Otherwise request 8002 is
        // sent, directly or after a rationale dialog, and its result is handled in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(mContext,
                permission[0])
                != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission[0])) {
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
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(permission, 8002);
                }
            }
        } else {
            makeCall(postion);
        }
    }

    /**
     * ACTION_CALL dials immediately and needs CALL_PHONE. A SecurityException here means the
     * permission is not held, and an error popup is shown instead. No call is made when the phone
     * number is missing or empty.
     */
    private void makeCall(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // Every link down to the chosen location's phone must be present and the phone must be
            // non-empty; otherwise makeCall returns without dialing.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                mContext.startActivity(intent);

            }
        } catch (SecurityException e) {
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }
    }


}
