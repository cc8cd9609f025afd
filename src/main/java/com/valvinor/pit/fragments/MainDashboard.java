/*
 * Shows a restaurant's image slider, its list of locations and its name, all read from the
 * restaurant details cached in AppInstance; when nothing is cached it requests the details through
 * DataManager and continues in onSuccessRedirection or onFailureRedirection. Choosing a location
 * stores its id as the shared value "location_id" and opens RestaurantDetailFragment. A location
 * is chosen by a tap, or automatically when the static bottom-navigation flag is set and there is
 * one location or a saved id matches. A Handler-driven runnable advances the slider every 3000 ms;
 * onPause stops it and onResume restarts it. Location and phone-call permission requests share one
 * result handler and are told apart by the request codes 8001 and 8002.
 */
package com.valvinor.pit.fragments;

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

import com.valvinor.pit.R;
import com.valvinor.pit.activities.DashboardActivity;
import com.valvinor.pit.adapters.ImageSliderPagerAdapter;
import com.valvinor.pit.adapters.RestaurantAdapter;
import com.valvinor.pit.dataobject.AppInstance;
import com.valvinor.pit.helpers.ViewPagerCustomDuration;
import com.valvinor.pit.interfaces.CommonCallBackInteface;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.models.ImageModel;
import com.valvinor.pit.models.LocationModel;
import com.valvinor.pit.models.Restaurant;
import com.valvinor.pit.utils.Constants;
import com.valvinor.pit.utils.NetworkUtils;
import com.valvinor.pit.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * MainDashboard = shows the restaurant's locations; with a single location it
 * redirects straight to RestaurantDetailFragment. Calls the API for the
 * restaurant details when none are cached.
 */

public class MainDashboard extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RetrofitServiceRedirection,
        ViewPager.OnPageChangeListener, CommonCallBackInteface {
    /**
     * Root view inflated in onCreateView; initData looks up every child view inside it, so it must
     * be assigned before initData runs.
     */
    private View mView;
    private Context mContext;
    /**
     * Built with this fragment as its second argument; getRestaurantDetails sends the details
     * request through it.
     */
    private DataManager mDataManager;
    /**
     * Set in onAttach by casting the host activity, so this fragment can only be attached to a
     * DashboardActivity; a different host throws ClassCastException there.
     */
    private DashboardActivity mDashboardActivity = null;
    /**
     * Slider pager; this fragment listens to its page changes so that onPageSelected can move the
     * highlighted indicator dot.
     */
    private ViewPagerCustomDuration viewPager1;
    private ListView mlv_restaurantList;
    private ImageView miv_menudrawer, miv_location;
    private TextView mtv_restaurant_name, mtv_error_msg;
    private RestaurantAdapter restaurantAdapter;
    /**
     * Advances the slider by one page and then posts itself again, so a single post keeps the loop
     * running until handler.removeCallbacks is called.
     */
    private Runnable runnable1;
    private ImageSliderPagerAdapter pagerAdapter;
    private String oneSignal_UserId;
    private Utility mUtility;
    private FrameLayout mViewPagerFooterLayout;
    private LinearLayout mStatusBarLayout;
    private ImageView mHideStatusBar;
    /**
     * Saved "status_bar_visibility" value; only "false" (in any case) hides the status bar layout
     * when the view is built.
     */
    private String mStatus;
    /**
     * Exactly three indicator dots exist, so setTab can highlight pages 0 to 2 only.
     */
    private ImageView indicator1, indicator2, indicator3;
    /**
     * Index of the page the next runnable tick will show; it wraps to 0 once it reaches
     * iSliderImageSize.
     */
    private int imageIndex = 0;
    private Handler handler;
    /**
     * Delay in milliseconds between two slider ticks.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;
    /**
     * Restaurant and location picked by the last call to saveLocationId_NavigateFuntionality;
     * showOnlinePopUp_NavigateToRestDetailsFrag takes no arguments and reads these fields instead.
     */
    private Restaurant restaurant;
    private LocationModel locationModel;

    /**
     * Number of slider pages, set by populateView; it stays 0 until then, which keeps onResume
     * from starting the slider before any images exist.
     */
    private int iSliderImageSize = 0;
    /**
     * Takes no arguments; everything the fragment shows comes from the static AppInstance cache.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        // initData must run before bindControls, which sets listeners on the views initData looks
        // up.
        initData();
        bindControls();
        // A Handler created with no Looper argument binds to the current thread; onCreateView runs
        // on the main thread, so each tick can touch the ViewPager.
        handler = new Handler();
        // Worked example with 3 images: imageIndex starts at 0, so the ticks show pages 0, 1, 2;
        // on the next tick imageIndex is 3, equals iSliderImageSize and wraps to 0. The first tick
        // shows page 0, which is already on screen.
        runnable1 = new Runnable() {
            public void run() {
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4);
                imageIndex++;
                // Reposting here is what makes the loop continuous; anyone starting the loop again
                // must remove the pending post first, or two loops run and pages change twice as
                // often.
                slideViewPagerImages();
            }
        };
        // While an order is being processed, nothing is loaded or populated here; the slider
        // runnable is still created above.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // Cached details are used as they are; the API is called only when some level of the
            // response chain is null.
            if (AppInstance.getRestaurantDetails != null
                    && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                // With the bottom-navigation flag set, the fragment tries to skip the list. One
                // location opens that location directly. Several locations open the one whose id
                // matches the saved "location_id", compared ignoring case. With no saved id, or no
                // match, the list is populated instead.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            // The static flag is cleared before navigating so that a later
                            // onCreateView or populateView does not redirect again or show the
                            // list prompt.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else if (!mUtility.getSharedValue("location_id", "")
                                .isEmpty()) {
                            for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location
                                    .size(); i++) {
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location
                                        .get(i).id
                                        .equalsIgnoreCase(mUtility
                                                .getSharedValue("location_id", ""))) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(i);
                                    break;
                                }
                            }
                            // The flag is still true here only if no location id matched the saved
                            // value.
                            if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                                populateView();
                            }
                        } else {
                            populateView();
                        }
                    } else {
                        // With no location list there is nothing to choose or show; the flag is
                        // cleared and the view is left unpopulated.
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                    }
                } else {
                    populateView();
                }
            } else {
                // A slow but working connection only gets a warning toast; the request is still
                // sent.
                if (NetworkUtils.isConnected(mContext)) {
                    if (!NetworkUtils.isConnectedFast(mContext)) {
                        mUtility.showToast(mContext, mContext
                                .getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    getRestaurantDetails();
                } else {
                    // Offline, the slider footer and the status bar are hidden so that only the
                    // error text remains visible.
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
        // getActivity() is non-null here because onAttach has already run before onCreateView.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        viewPager1 = (ViewPagerCustomDuration) mView
                .findViewById(R.id.viewpager);
        // Registering this fragment links page changes to setTab through onPageSelected, including
        // page changes made by the runnable's setCurrentItem calls.
        viewPager1.addOnPageChangeListener(this);
        indicator1 = (ImageView) mView.findViewById(R.id.img_indicator1);
        indicator2 = (ImageView) mView.findViewById(R.id.img_indicator2);
        indicator3 = (ImageView) mView.findViewById(R.id.img_indicator3);
        miv_menudrawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mlv_restaurantList = (ListView) mView
                .findViewById(R.id.lv_restaurantList);
        miv_location = (ImageView) mView.findViewById(R.id.iv_location);
        mtv_restaurant_name = (TextView) mView
                .findViewById(R.id.tv_restaurant_name);
        reLayTutorial = (RelativeLayout) mView
                .findViewById(R.id.reLayTutorial_MainFrag);
        bGotIt = (Button) mView.findViewById(R.id.bGotIt_MainFrag);
        mUtility.hideVirtualKeyboard();
        mViewPagerFooterLayout = (FrameLayout) mView.findViewById(R.id.viewPagerFooterLayout);
        mHideStatusBar = (ImageView) mView.findViewById(R.id.close);
        mStatusBarLayout = (LinearLayout) mView.findViewById(R.id.statusbarlayout);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);

        mDashboardActivity.hideShowBottomNavigationView(true);
        String date = mUtility.getSharedValue("date", "");
        if (date.isEmpty()) {
        } else {
            date = date.replace("-", "");
            date = date.replace(":", "");
            date = date.replace(" ", "");
        }

        // Only a stored "false" hides the bar, as INVISIBLE so that it keeps its space in the
        // layout; an empty or any other value shows it. The close button stores "false", so a
        // closed bar stays hidden on later visits.
        mStatus = mUtility.getSharedValue("status_bar_visibility", "");
        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
            if (mStatus.equalsIgnoreCase("false")) {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }

        // The close button's listener is set here, while the other click listeners are set in
        // bindControls.
        mHideStatusBar.setOnClickListener(this);
    }

    private void bindControls() {
        // The tutorial overlay is hidden only after the Got it button has stored true under
        // "Tutorial_Main_Dashboard_screen"; until then it keeps the visibility the layout gives
        // it.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen",
                false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);
    }

    private void showListPrompt() {
        // Highlights the location list with a rectangular MaterialTapTargetPrompt and the tutorial
        // text. It runs after Got it is tapped, and from populateView while the bottom-navigation
        // flag is still set. The state listener does nothing.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(mlv_restaurantList)
                .setPrimaryText(
                        mContext.getResources().getString(
                                R.string.tutorial_see_rest_menu1))
                .setPromptBackground(new RectanglePromptBackground())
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
     * Requests the restaurant details from the API.
     */

    private void getRestaurantDetails() {
        // The progress dialog opened here is closed in onSuccessRedirection for task 103 or in
        // onFailureRedirection.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        // The request always carries the literal authtoken and restaurant_id values assigned
        // below.
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "2";
        mDataManager.getRestaurantDetails(objReq);
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons. Both buttons
     * set the cached customer's is_password_reset to "0", and populateView opens this popup only
     * when that value is "1". The parameter shadows the mContext field.
     */
    public void changePasswordPopup(Context mContext) {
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
                // Resetting the flag here keeps the popup from coming back each time populateView
                // runs while the same login details stay cached.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                // Only the change-password button leaves this screen; it opens
                // ChangePasswordFragment through commitStack.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });
        mDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider is restarted only once populateView has set iSliderImageSize above 0. Pending
        // posts are removed first so that this resume, which follows onCreateView's own post,
        // leaves a single loop running.
        if (handler != null && runnable1 != null && iSliderImageSize > 0) {
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }

    /**
     * Schedules one tick and does not clear earlier posts; callers that may already have a tick
     * pending remove it first, as onResume and the close click do.
     */
    private void slideViewPagerImages() {
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending tick stops the loop while the fragment is not visible; runnable1
        // stays set, so onResume can start it again.
        if (handler != null && runnable1 != null) {
            handler.removeCallbacks(runnable1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resets all three dots to the normal image and then highlights one. Position 1, for example,
     * highlights indicator2, and a position of 3 or more leaves every dot normal.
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list position equals the index in the cached location list because populateView
        // builds the adapter from that same list.
        saveLocationId_NavigateFuntionality(position);
    }


    /**
     * Records the chosen location and sets IS_LOCATION_SETTING_RUNNABLE. If nothing is saved, the
     * id is stored and the flag becomes true. If "12" is saved and "12" is picked again, the flag
     * becomes false and nothing is stored. If "12" is saved and "15" is picked, "15" overwrites it
     * and the flag becomes true. Ids are compared ignoring case.
     */
    private void saveLocationId_NavigateFuntionality(int position) {
        // Both fields must be set before showOnlinePopUp_NavigateToRestDetailsFrag runs, because
        // it reads them.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);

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
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }

    /**
     * A yes/no dialog; yes opens RestaurantDetailFragment with the same arguments as the direct
     * path, and no closes the dialog and leaves the list on screen.
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String sLocationImageURL = "";
                // With no design settings the logo URL stays empty.
                if (restaurant.designSetting != null) {
                    sLocationImageURL = restaurant.designSetting.logo;
                }
                // The argument order must follow RestaurantDetailFragment.newInstance's parameter
                // order, because several of its parameters are Strings and a swap would not be a
                // compile error.
                RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label()

                        , locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status,sLocationImageURL);
                mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());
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
            // Storing true makes bindControls hide the overlay on later visits; the list prompt
            // then points at the location list.
            case R.id.bGotIt_MainFrag:
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen",
                        true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.close:
                // Slides the status bar down by its own height over 500 ms, and fillAfter keeps it
                // at the end position. The view is then set GONE and "false" is stored so that
                // initData hides it next time.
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
                // populateView below posts a new tick, so the pending one is removed first to keep
                // a single slider loop.
                handler.removeCallbacks(runnable1);
                // populateView reads the cached restaurant details directly, so it runs only once
                // they are loaded.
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
                // From API 23 (M) location permission is granted at run time and must be checked;
                // on older versions it is granted at install, so the map opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askForAllPermission(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }
                break;
        }
    }

    /**
     * Only the first permission in the array is checked. If it is granted, the map opens at once.
     * Otherwise a rationale dialog comes first when Android asks for one, and the request goes out
     * with code 8001, whose result arrives in onRequestPermissionsResult.
     */
    private void askForAllPermission(final String[] permissionsRequired) {
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0])
                != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Fragment.requestPermissions exists only from API 23, hence the version
                        // check inside the callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                    permissionsRequired,
                                    8001);
                        }
                    }
                });
                builder.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        permissionsRequired,
                        8001);
            }
        } else {
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
        }
    }


    /**
     * Location position to dial; onCallBackResult sets it before asking for CALL_PHONE so that the
     * 8002 result can call makeCall for the same location.
     */
    private int callPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers an empty result array when a permission request is interrupted;
        // returning here avoids reading grantResults[0].
        if (grantResults.length == 0) {
            return;
        }
        // 8001 is the location request. If it is granted, the map opens. If it is denied and
        // Android still allows a rationale, the dialog asks again. If it is denied and no
        // rationale is allowed, as after the user picks "don't ask again", nothing happens.
        if (requestCode == 8001) {
            if (grantResults[0] == PackageManager
                    .PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{android.Manifest
                                                .permission.ACCESS_FINE_LOCATION},
                                        8001);
                            }
                        }
                    });
                    builder.show();
                }
            }
        } else if (requestCode == 8002) {
            if (grantResults[0] == PackageManager
                    .PERMISSION_GRANTED) {
                makeCall(callPosition);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.CALL_PHONE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Need Phone Call Permission");
                    builder.setMessage("This Application Requires Phone Call Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{android.Manifest.permission.CALL_PHONE},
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
     * Fills the image slider, the location list and the restaurant name from the restaurant details.
     */


    private void populateView() {
        // Worked example: with 1 image all three dots are hidden; with 2 only the third is hidden;
        // with 3 or more all stay, and only the first three pages get a dot.
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0) {
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else if (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2) {
                indicator3.setVisibility(View.GONE);
            }
        } else {
            // With no images, one ImageModel with an empty image is put into the cached restaurant
            // itself, so later calls find a one-item list and the slider shows a single page.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }
        // Any exception while building or setting the adapter is only logged, and the slider loop
        // is then never started.
        try {

            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            // Starts the loop without clearing pending ticks; callers that may already have one
            // pending remove it before calling populateView.
            slideViewPagerImages();
        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // This fragment is passed to the adapter as its CommonCallBackInteface;
            // onCallBackResult treats the value it receives as a location position to dial. With
            // no design settings the adapter gets an empty logo URL.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // The change-password popup opens only when the cached customer's is_password_reset equals
        // "1", ignoring case; every link in the login chain is null-checked first.
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null
                && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null
                && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1")) {
            changePasswordPopup(mContext);
        }
        // The flag is still set here only when no automatic navigation took place, so the user is
        // shown the list prompt instead and the flag is cleared.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }

    }


    @Override
    public void onSuccessRedirection(int taskID) {
        // The result can arrive after this fragment has been detached, when getResources and the
        // view fields can no longer be used; isAdded() skips such results.
        if (isAdded()) {
            switch (taskID) {
                // Task 103 is the only task handled; it applies the same location choice as
                // onCreateView to the newly cached details, except that an empty location list is
                // treated like a null one.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                            && AppInstance.getRestaurantDetails.responseData.response != null
                            && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                            if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null
                                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {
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
    }

    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        // The stored location decides the path: an online_ordering value of "2", ignoring case,
        // shows the onlineOrderingNotAvailable2 question first, and any other value, including
        // null, opens the detail screen directly.
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {
            String sLocationImageURL = "";
            if (restaurant.designSetting != null) {
                sLocationImageURL = restaurant.designSetting.logo;
            }
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label()

                    , locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());

        }

    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The progress dialog is hidden before the isAdded check so that it closes even if the
        // fragment is gone.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // The three known messages each swap the slider and status bar for the error text. For
            // noNetwork the text keeps its existing content; for the other two it is set to the
            // message. Every message, known or not, is also shown in an error popup.
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.noNetwork))) {
                mViewPagerFooterLayout.setVisibility(View.GONE);
                mStatusBarLayout.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
            }
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.time_out_mesg))){
                mViewPagerFooterLayout.setVisibility(View.GONE);
                mStatusBarLayout.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                mtv_error_msg.setText(getResources().getString(R.string.time_out_mesg));
            }
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.failureMsg))){
                mViewPagerFooterLayout.setVisibility(View.GONE);
                mStatusBarLayout.setVisibility(View.GONE);
                mtv_error_msg.setVisibility(View.VISIBLE);
                mtv_error_msg.setText(getResources().getString(R.string.failureMsg));
            }
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fires for swipes and for the runnable's setCurrentItem calls, so the highlighted dot
        // follows the automatic slides too.
        setTab(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCallBackResult(int functionType) {
        // The value received is kept as a location index, because the permission result may arrive
        // later and must dial the same location.
        this.callPosition = functionType;
        requestPhoneCallPermission(new String[]{android.Manifest.permission.CALL_PHONE}, functionType);
    }

    private void requestPhoneCallPermission(final String[] permission, final int postion) {

        // Same flow as askForAllPermission, using request code 8002; when the permission is
        // already granted the call is placed at once.
        if (ActivityCompat.checkSelfPermission(mContext, permission[0])
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        permission,
                        8002);
            }
        } else {
            makeCall(postion);
        }

    }

    private void makeCall(int position) {
        try {
            // ACTION_CALL dials without further user confirmation and needs CALL_PHONE. If the
            // permission is missing, the SecurityException is caught and shown as a popup.
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The call is placed only if the chosen location has a non-empty phone number;
            // otherwise nothing happens.
            if (AppInstance.getRestaurantDetails != null
                    && AppInstance.getRestaurantDetails.responseData != null
                    && AppInstance.getRestaurantDetails.responseData.response != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null
                    && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {

                intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                mContext.startActivity(intent);
            }
        } catch (SecurityException e) {
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }

    }
}
