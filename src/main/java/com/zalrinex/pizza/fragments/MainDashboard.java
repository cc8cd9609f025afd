/*
 * Shows the restaurant dashboard: an auto-advancing image slider with up to three page indicators,
 * the restaurant name, and a list of its locations. Restaurant data is read from the shared
 * AppInstance.getRestaurantDetails. When it is missing, it is fetched through DataManager, and the
 * result returns through onSuccessRedirection (task 103) or onFailureRedirection. Picking a
 * location stores its id in shared preferences, sets IS_LOCATION_SETTING_RUNNABLE, and opens
 * RestaurantDetailFragment, either from a list tap or automatically when the bottom-navigation
 * flag is set. The location icon and phone calls from list rows first pass runtime permission
 * requests, answered in onRequestPermissionsResult.
 */
package com.zalrinex.pizza.fragments;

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

import com.zalrinex.pizza.R;
import com.zalrinex.pizza.activities.DashboardActivity;
import com.zalrinex.pizza.adapters.ImageSliderPagerAdapter;
import com.zalrinex.pizza.adapters.RestaurantAdapter;
import com.zalrinex.pizza.dataobject.AppInstance;
import com.zalrinex.pizza.helpers.ViewPagerCustomDuration;
import com.zalrinex.pizza.interfaces.CommonCallBackInteface;
import com.zalrinex.pizza.interfaces.RetrofitServiceRedirection;
import com.zalrinex.pizza.managers.DataManager;
import com.zalrinex.pizza.models.CartRequest;
import com.zalrinex.pizza.models.ImageModel;
import com.zalrinex.pizza.models.LocationModel;
import com.zalrinex.pizza.models.Restaurant;
import com.zalrinex.pizza.utils.Constants;
import com.zalrinex.pizza.utils.NetworkUtils;
import com.zalrinex.pizza.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * This screen is used to show navigation of all dashboard screens
 */
public class MainDashboard extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {

    /**
     * Set in onAttach and used by initData during onCreateView, so onAttach must run first. The
     * cast fails with ClassCastException if the host activity is not a DashboardActivity.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView;
    private Utility mUtility;
    private Context mContext;
    private ImageView indicator1, indicator2, indicator3;
    private ViewPagerCustomDuration viewPager1;
    private ImageSliderPagerAdapter pagerAdapter;
    private ListView mlv_restaurantList;
    private ImageView miv_menudrawer, miv_location;
    private TextView mtv_restaurant_name, mtv_error_msg;
    private LinearLayout mStatusBarLayout;
    private FrameLayout mViewPagerFooterLayout;
    private ImageView mHideStatusBar;
    private DataManager mDataManager;
    private String oneSignal_UserId, mStatus;
    /**
     * The restaurant and location chosen by saveLocationId_NavigateFuntionality.
     * showOnlinePopUp_NavigateToRestDetailsFrag reads both, so they must be set before it is
     * called.
     */
    private Restaurant restaurant;
    private LocationModel locationModel;
    /**
     * Index of the page the slider runnable shows next. It wraps to 0 when it reaches
     * iSliderImageSize.
     */
    private int imageIndex = 0;
    /**
     * Location position saved by onCallBackResult, so the call can still be placed when the phone
     * permission result (code 8002) arrives later.
     */
    private int callPosition;
    /**
     * Delay in milliseconds between two slider steps.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    /**
     * Number of slider pages. It stays 0 until populateView runs, and onResume uses that to tell
     * whether the slider has been set up.
     */
    private int iSliderImageSize = 0;

    /**
     * Created in onCreateView on the main thread, so runnable1 runs on the UI thread and may touch
     * the pager directly.
     */
    private Handler handler;
    private Runnable runnable1;
    private RelativeLayout reLayTutorial;
    private RestaurantAdapter restaurantAdapter;
    private Button bGotIt;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public MainDashboard() {
    }

    public static MainDashboard newInstance() {
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before initData, because initData looks up every view inside mView.
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        initData();
        bindControls();
        handler = new android.os.Handler();
        runnable1 = new Runnable() {
            public void run() {

                // With 3 images, successive ticks show pages 0, 1 and 2. When imageIndex then
                // reaches 3, it resets and page 0 is shown again.
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }

                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;
                // Re-queues itself, so each tick schedules the next one.
                slideViewPagerImages();
            }
        };
        // When an order has just been processed, nothing here is populated; only the slider
        // runnable is prepared.
        if(!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // Restaurant details already cached from an earlier load are reused. Otherwise they
            // are fetched below.
            if ((AppInstance.getRestaurantDetails != null) && (AppInstance.getRestaurantDetails.responseData != null) && (AppInstance.getRestaurantDetails.responseData.response != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null)) {
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {//Check & get locationModel if bottom navigation bar clicked on.
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {//If Location not null
                        // With a single location, no list choice is needed. The flag is cleared
                        // and that location opens directly, without populateView running.
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {//If location List has only 1 record.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else {//If Location List has more than 1 record then
                            // With several locations, the one matching the saved location_id is
                            // opened. Clearing the flag before navigating is how the check after
                            // the loop tells that a match was found.
                            if (!mUtility.getSharedValue("location_id", "").isEmpty()) {//If Location ID exist
                                for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                        saveLocationId_NavigateFuntionality(i);
                                        break;
                                    }
                                }
                                // The flag is still set, so no location matched. populateView
                                // clears it and shows the list prompt so the user can choose.
                                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {//If no location matches the saved ID
                                    populateView();
                                }
                            } else {//IF Location ID not exist
                                populateView();
                            }
                        }
                    } else {
                        // No location list at all: only the flag is cleared and nothing is
                        // populated.
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                    }
                } else {//IF locationModel not requirement then normal execution of script.
                    populateView();
                }
            } else {
                // A slow connection only triggers a warning toast; the fetch still goes ahead.
                if (NetworkUtils.isConnected(mContext)) {
                    if (!NetworkUtils.isConnectedFast(mContext)) {
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    getRestaurantDetails();
                } else {
                    // Offline: the slider footer and status bar are hidden and the error text is
                    // shown instead.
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
     * initialises the varibles of form resources
     */
    private void initData() {
        // Reset so that a re-created view starts the slider again from the first page.
        imageIndex = 0;
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // This fragment is passed in as the RetrofitServiceRedirection that receives request
        // results.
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
        if (!date.isEmpty())
            date = date.replace("-", "").replace(":", "").replace(" ", "");
        // The status bar is hidden only when the stored value is "false", which the close button
        // writes. Any other value shows it.
        mStatus = mUtility.getSharedValue("status_bar_visibility", "");
        if (!mStatus.equalsIgnoreCase("")||mStatus!=null) {
            if (mStatus.equalsIgnoreCase("false")) {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }

        mHideStatusBar.setOnClickListener(this);
    }

    /**
     * binds all the controls with listeners
     */
    private void bindControls() {
        // The tutorial overlay stays visible until the "Got it" button stores this flag as true.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);
        viewPager1.addOnPageChangeListener(this);
    }


    /**
     * Highlights the restaurant list with a rectangular tap-target prompt. It is shown after the
     * tutorial is dismissed, and from populateView when the bottom-navigation flag is set.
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
     * The progress dialog shown here is hidden in onSuccessRedirection or onFailureRedirection.
     * The request carries a fixed auth token and restaurant id.
     */
    private void getRestaurantDetails() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "12";
        mDataManager.getRestaurantDetails(objReq);
    }

    /**
     * A dialog that cannot be cancelled, shown by populateView when the cached customer's
     * is_password_reset is "1". Both buttons set it to "0" so the dialog does not reappear on the
     * next populateView. "Yes" also opens ChangePasswordFragment through commitStack.
     */
    public void changePasswordPopup(Context mContext) {
        final Dialog mDialog;
        mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.change_password_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                // The cached flag is reset before navigating, so returning to this screen does not
                // show the popup again.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(),
                        ChangePasswordFragment.class.getSimpleName());
            }
        });
        mDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the slider removed in onPause, once populateView has set up the images.
        if (handler != null && runnable1 != null && iSliderImageSize > 0) {
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }

    private void slideViewPagerImages() {
        // Any pending run is removed before the next one is queued, so only one chain is active.
        // Because the runnable re-posts itself, the chain keeps going until removeCallbacks clears it.
        handler.removeCallbacks(runnable1);
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes every pending post of runnable1, which stops the slider chain. onResume
        // posts it again.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resets all three indicators, then highlights the one for the position. Only positions 0 to 2
     * have an indicator, so a larger position leaves all three unselected.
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

    /**
     * The position indexes the restaurant's location list directly, since RestaurantAdapter is
     * built from that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*
        * Here we check location id is exist or not, if exist then compare.
        * if it is same then no need to set current click location id. else
        * set current click location id
        * */
        saveLocationId_NavigateFuntionality(position);

    }

    /**
     * Compares the stored location_id with the chosen location's id and sets
     * IS_LOCATION_SETTING_RUNNABLE to true when none was stored or it differs, storing the new id.
     * If they match, the flag becomes false. Example: stored "5" and chosen "7" stores "7" and
     * sets true; chosen "5" sets false. It then navigates. It requires the cached details chain to
     * be non-null and the position to be within the location list.
     */
    private void saveLocationId_NavigateFuntionality(int position) {
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            //Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE is used to know location was nto save before isEmpty() == true.
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id))) {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;
        }
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }

    /**
     * "Yes" opens RestaurantDetailFragment with the same arguments as the direct path in
     * showOnlinePopUp_NavigateToRestDetailsFrag. "No" only closes the dialog. The restaurant and
     * location are passed in as final parameters so the listener can capture them.
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {

        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                        // Falls back to an empty logo URL when the restaurant has no
                        // designSetting.
                        String sLocationImageURL = "";
                        if (restaurant.designSetting != null) {
                            sLocationImageURL = restaurant.designSetting.logo;
                        }


                        RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(
                                locationModel.id,
                                restaurant.name,
                                locationModel.phone,
                                locationModel.getBusiness_hours_label(),
                                locationModel.latitude,
                                locationModel.longitude,
                                locationModel.name,
                                locationModel.early_closing_status,
                                locationModel.early_closing_message,
                                locationModel.online_ordering,
                                locationModel.restaurant_business_hours_status,
                                sLocationImageURL
                        );
                        mDashboardActivity.commitAndAddToBackStack(fragment,
                                RestaurantDetailFragment.class.getSimpleName());
                    }
                });


        dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                });

        dialogObj.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks the tutorial as seen, so bindControls hides it on later views, then moves
            // straight on to the list prompt.
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.close:
                // Slides the status bar down by its own height over 500 ms, and fillAfter keeps it
                // at the end position. Storing "false" makes initData hide it on the next view
                // creation.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                mUtility.setSharedValue("status_bar_visibility", "false");
                // populateView is re-run only when restaurant details are cached, because it
                // dereferences that chain without checks.
                if ((AppInstance.getRestaurantDetails != null) && (AppInstance.getRestaurantDetails.responseData != null) && (AppInstance.getRestaurantDetails.responseData.response != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null))
                    populateView();
                break;
            case R.id.iv_location:
                // On API 23 and above, location permission is requested at runtime. Below that it
                // is granted at install, so the map opens directly.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    askForAllPermission(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                            GoogleMapFragment.class.getSimpleName());
                }
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            default:
                break;
        }
    }

    //Check if Permission not granted then ask for permission.
    private void askForAllPermission(final String[] final_permission) {
        // Checks only the first permission in the array. If granted, the map opens. If a rationale
        // should be shown, a dialog asks first and its "Grant" button makes the request. Otherwise
        // the request is made directly. The answer arrives in onRequestPermissionsResult with code
        // 8001.
        if (ActivityCompat.checkSelfPermission(mContext, final_permission[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), final_permission[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            requestPermissions(final_permission, 8001);
                        }
                    }
                });
                builder.show();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(final_permission, 8001);
            }
        } else {
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                    GoogleMapFragment.class.getSimpleName());
        }

    }

    /*As per system call for request After return Request data run on below function*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantReults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantReults);
        // An empty result array, as when the request is interrupted, is ignored. This also keeps
        // grantReults[0] in range below.
        if (grantReults.length == 0) return;
        // Code 8001 comes from the location requests and 8002 from the phone-call requests made in
        // this fragment.
        if (requestCode == 8001) {
            if (grantReults[0] == PackageManager.PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(),
                        GoogleMapFragment.class.getSimpleName());
            } else {
                // On denial, the user is asked again only while the system still allows a
                // rationale. Otherwise nothing further happens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 8001);
                            }
                        }
                    });
                    builder.show();
                }
            }
        } else if (requestCode == 8002) {
            if (grantReults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses callPosition, because the position from the original callback is no longer
                // at hand here.
                makeCall(callPosition);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CALL_PHONE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Phone Call Permission");
                    builder.setMessage("This Application Requires Phone Call Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 8002);
                            }
                        }
                    });
                    builder.show();

                }
            }
        }

    }


    /**
     * Expects the cached restaurant chain to be non-null. It sets iSliderImageSize and hides
     * indicators beyond the image count; for example, 2 images hide indicator3 and the slider
     * cycles pages 0 and 1. It then builds the pager and location list, sets the name, may show
     * the password popup, and consumes the bottom-navigation flag.
     */
    private void populateView() {
        if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0)) {
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1)) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2)) {
                indicator3.setVisibility(View.GONE);
            }
        } else {
            // With no images, one placeholder with an empty image path is put into the shared
            // cached data, so the pager still has one page. Later calls then find one image and
            // take the first branch.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<>();
            ImageModel obj = new ImageModel();
            obj.image = "";

            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }

        // Errors while building the pager are only logged, so the location list and name below are
        // still filled in.
        try {
            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            slideViewPagerImages();

        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // This fragment is passed as the adapter's CommonCallBackInteface, through which
            // onCallBackResult later receives a location position.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location,
                    AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }


        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }
        /**Check If Login is Successfull- Is Password is Reset
          *If Is Password Is Reset Show this Popup
         */
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null) {
            if (AppInstance.loginDetails.responseData.response.getCustomer() != null)
                if( AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null ){
                    if (AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1"))
                        changePasswordPopup(mContext);

                }
        }
       /* * If Bottom Navigation Bar Clicked
        * Then Show Tool tip to Select Restaurant.
        * */
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            // Cleared before showing the prompt, so the prompt appears only once per
            // bottom-navigation click.
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }
    }


    @Override
    public void onSuccessRedirection(int taskId) {
        // A response may arrive after the fragment is detached. Then nothing runs, including
        // hiding the progress dialog.
        if (isAdded()) {
            switch (taskId) {
                // 103 is the only task id handled here; it is the restaurant-details result.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    //region If Restaurant Details not null then Show UI.
                    if ((AppInstance.getRestaurantDetails != null) && (AppInstance.getRestaurantDetails.responseData != null) && (AppInstance.getRestaurantDetails.responseData.response != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null)) {

                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {//Check & getLocationModel if bottom navigation bar clicked on.
                            // Same location-choosing steps as in onCreateView, except that an
                            // empty location list is treated like a missing one and only clears
                            // the flag.
                            if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0)) {//If Location not null or empty
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {//If location List has only 1 record.
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(0);
                                } else {//If Location List has more than 1 record then
                                    if (!mUtility.getSharedValue("location_id", "").isEmpty()) {//If Location ID exist
                                        for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                                saveLocationId_NavigateFuntionality(i);
                                                break;
                                            }
                                        }
                                    } else {//IF Location ID not exist
                                        populateView();
                                    }
                                }
                            } else {
                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            }
                        } else {//IF locationModel not requirement then normal execution of script.
                            populateView();
                        }
                    }
                    //endregion
                    break;
            }
        }
    }

    /**
     * When the chosen location's online_ordering equals "2", a confirmation dialog comes first.
     * Otherwise the detail screen opens at once. It relies on restaurant and locationModel having
     * been set by saveLocationId_NavigateFuntionality.
     */
    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        if ((locationModel != null) && (locationModel.online_ordering != null) && (locationModel.online_ordering.equalsIgnoreCase("2"))) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {
            String sLocationImageURL = "";
            if (restaurant.designSetting != null) {
                sLocationImageURL = restaurant.designSetting.logo;
            }
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(
                    locationModel.id,
                    restaurant.name,
                    locationModel.phone,
                    locationModel.getBusiness_hours_label(),
                    locationModel.latitude,
                    locationModel.longitude,
                    locationModel.name,
                    locationModel.early_closing_status,
                    locationModel.early_closing_message,
                    locationModel.online_ordering,
                    locationModel.restaurant_business_hours_status,
                    sLocationImageURL
            );
            mDashboardActivity.commitAndAddToBackStack(fragment,
                    RestaurantDetailFragment.class.getSimpleName());
        }
    }


    @Override
    public void onFailureRedirection(String errorMessage) {
        // Hidden before the isAdded check, so the dialog closes even if the fragment has been
        // detached.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // The message is matched against three string resources. The no-network case keeps the
            // error view's existing text, while timeout and generic failure put their own message
            // into it.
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
            // Every failure message is shown in a popup, including ones that match none of the
            // three cases above.
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dots in step with both automatic and manual page changes.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCallBackResult(int functionType) {
        // functionType is the position of the location to call
        callPosition = functionType;
        // The position is stored in callPosition first, so the call can be placed after an
        // asynchronous permission grant.
        requestPhoneCallPermission(new String[]{android.Manifest.permission.CALL_PHONE}, functionType);
    }

    /**
     * Same flow as askForAllPermission but with code 8002. If permission is already granted, it
     * calls at once. Otherwise it asks, possibly after a rationale dialog, and the call happens in
     * onRequestPermissionsResult.
     */
    private void requestPhoneCallPermission(final String[] intent, int postion) {
        if (ActivityCompat.checkSelfPermission(mContext, intent[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), intent[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            requestPermissions(intent, 8002);
                        }
                    }
                });
                builder.show();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(intent, 8002);
            }
        } else {
            makeCall(postion);
        }
    }

    /**
     * ACTION_CALL dials without user confirmation, which is why CALL_PHONE is requested first.
     * Nothing happens if any part of the cached chain is null or the location's phone is null or
     * empty. The position must be within the location list.
     */
    private void makeCall(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            if ((AppInstance.getRestaurantDetails != null) && (AppInstance.getRestaurantDetails.responseData != null) && (AppInstance.getRestaurantDetails.responseData.response != null)) {
                if ((AppInstance.getRestaurantDetails.responseData.response.restaurant != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)) {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                        intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                        mContext.startActivity(intent);
                    }
                }
            }
        } catch (SecurityException e) {
            // A SecurityException, thrown when the permission is missing at call time, is turned
            // into an error popup instead of a crash.
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }
    }

}
