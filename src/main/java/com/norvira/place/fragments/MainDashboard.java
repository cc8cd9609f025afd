/*
 * Shows a restaurant dashboard: an auto-advancing image slider with page indicators, a list of the
 * restaurant's locations and a status bar that can be dismissed, all built from the details held
 * in AppInstance.getRestaurantDetails. onCreateView inflates the layout, runs initData and
 * bindControls, and then either reuses details already loaded or asks DataManager for them; the
 * answer arrives in onSuccessRedirection or onFailureRedirection. populateView fills the pager and
 * list, and picking a location goes through saveLocationId_NavigateFuntionality, which stores the
 * location id in shared values and opens RestaurantDetailFragment, sometimes after a yes/no popup.
 * Static flags in Constants.ConditionalConstant are read and written here and shared with other
 * screens. Location and phone-call permissions are requested with codes 8001 and 8002 and resolved
 * in onRequestPermissionsResult.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.adapters.ImageSliderPagerAdapter;
import com.norvira.place.adapters.RestaurantAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.helpers.ViewPagerCustomDuration;
import com.norvira.place.interfaces.CommonCallBackInteface;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.models.ImageModel;
import com.norvira.place.models.LocationModel;
import com.norvira.place.models.Restaurant;
import com.norvira.place.utils.Constants;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Acts as its own listener for view clicks, list item clicks, DataManager results, pager page
 * changes and CommonCallBackInteface, whose onCallBackResult starts a phone call for a list
 * position.
 */
public class MainDashboard extends Fragment  implements View.OnClickListener, AdapterView.OnItemClickListener, RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {

    private Context mContext;
    /**
     * Set in onAttach and used for every screen change and for the drawer and bottom navigation
     * calls.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView;
    private Utility mUtility;
    private DataManager mDataManager;
    private ViewPagerCustomDuration viewPager1;
    private ImageView indicator1, indicator2, indicator3, miv_menudrawer, miv_location;
    private int imageIndex = 0;
    private ListView mlv_restaurantList;
    private RestaurantAdapter restaurantAdapter;
    private TextView mtv_restaurant_name;
    private String oneSignal_UserId;
    private Handler handler;
    private Runnable runnable1;
    /**
     * Delay in milliseconds between two slider ticks, so 3000 moves the pager every three seconds.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    private ImageSliderPagerAdapter pagerAdapter;
    /**
     * Page count the slider wraps at. It stays 0 until populateView runs, and onResume checks it
     * so the slider is not restarted before any adapter is set.
     */
    private int iSliderImageSize = 0;
    /**
     * restaurant and locationModel hold the last selection made by
     * saveLocationId_NavigateFuntionality and are read by
     * showOnlinePopUp_NavigateToRestDetailsFrag right after.
     */
    private Restaurant restaurant;
    private LocationModel locationModel;
    private RelativeLayout reLayTutorial;
    private Button bGotIt;

    private FrameLayout mViewPagerFooterLayout;
    private ImageView mHideStatusBar;
    private LinearLayout mStatusBarLayout;
    /**
     * Stored "status_bar_visibility" value read in initData.
     */
    private String mStatus;
    private TextView mtv_error_msg;
    /**
     * List position saved by onCallBackResult so that, after the user grants the phone permission
     * under code 8002, makeCall dials the same location.
     */
    private int callPosition;

    /**
     * @returns MainDashboard fragment.
     */
    public static MainDashboard newInstance() {
        // No arguments are set on the instance, so the fragment takes all its data from
        // AppInstance and shared values.
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity, and every
        // navigation call depends on this reference.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        // initData must run first, since bindControls and the branches below use the views and
        // mUtility it sets.
        initData();
        bindControls();

        // The slider loop posts itself again after every tick, so exactly one pending post keeps
        // the pager moving every SLIDER_IMAGE_TIME_INTERVAL ms. imageIndex is the page shown on
        // the next tick. With three images the pages run 0, 1, 2, 0, and so on. populateView
        // starts the loop, onPause removes it and onResume posts it again.
        handler = new Handler();
        runnable1 = new Runnable() {
            public void run() {
                // The index wraps once it reaches the page count, so with a single image every
                // tick reselects page 0.
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);

                viewPager1.setScrollDurationFactor(4);

                imageIndex++;
                // Posts this runnable again, which keeps the loop going until onPause or the close
                // button removes it.
                slideViewPagerImages();
            }
        };

        // While IS_ORDER_PROCESSED is true, nothing is loaded or shown here, so the list and
        // slider stay empty.
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // Details already cached in AppInstance are reused with no network request.
            if ((AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null)) {
                // With ISBottomNavigationClicked set, the dashboard tries to open a location's
                // details instead of showing the list. A single location opens index 0. With
                // several, the location whose id matches the saved location_id (compared
                // case-insensitively) is opened. With none saved, the list is shown. If the saved
                // id matches no location, nothing is opened and the list is shown.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                    if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null)) {
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            // The flag is cleared before navigating so that returning to this
                            // screen does not open the details again.
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            saveLocationId_NavigateFuntionality(0);
                        } else {
                            if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                                for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                        saveLocationId_NavigateFuntionality(i);
                                        break;
                                    }
                                }
                                // The flag is still true only when the loop found no matching id.
                                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                                    populateView();
                                }
                            } else {
                                populateView();
                            }
                        }
                    } else
                        Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                } else
                    populateView();
            } else {
                // No cached details, so they are requested if a connection exists.
                if (NetworkUtils.isConnected(mContext)) {
                    // A slow connection only raises a warning toast and the request is still sent.
                    if (!NetworkUtils.isConnectedFast(mContext)) {
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    getRestaurantDetails();
                } else {
                    // Offline: the slider footer and status bar are hidden and the error text is
                    // shown, with no retry from here.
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
     * Initialization of class members
     */
    private void initData() {
        // Reset on every view creation so a recreated view starts the slider at page 0.
        imageIndex = 0;
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this as RetrofitServiceRedirection routes request results to
        // onSuccessRedirection and onFailureRedirection.
        mDataManager = new DataManager(mContext, this);
        viewPager1 = (ViewPagerCustomDuration) mView.findViewById(R.id.viewpager);
        // Page changes reach onPageSelected, which updates the three indicator dots.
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
            String currentDate = date;
            date = currentDate.replace("-", "");
            date = date.replace(":", "");
            date = date.replace(" ", "");
        }

        mStatus = mUtility.getSharedValue("status_bar_visibility", "");
        if (!mStatus.equalsIgnoreCase("") || mStatus != null) {
            // The value "false" hides the bar with INVISIBLE, which keeps its layout space, and
            // any other stored value shows it.
            if (mStatus.equalsIgnoreCase("false")) {
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mStatusBarLayout.setVisibility(View.VISIBLE);
            }
        }
        mHideStatusBar.setOnClickListener(this);
    }

    /**
     * Binding of click listeners
     */
    private void bindControls() {
        // The overlay is hidden once the user has pressed Got it on an earlier visit, since
        // onClick stores this flag.
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);
    }

    /**
     * Highlights the location list with a rectangular prompt. It is shown after Got it and from
     * populateView when the bottom navigation flag is still set, and its state listener does
     * nothing.
     */
    private void showListPrompt() {
        new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(mlv_restaurantList).setPrimaryText(mContext.getResources().getString(R.string.tutorial_see_rest_menu1)).setPromptBackground(new RectanglePromptBackground()).setPromptFocal(new RectanglePromptFocal()).setBackgroundColour(mContext.getResources().getColor(R.color.prompt_layout_color))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    }
                }).show();
    }

    /**
     * This method will invoke api to get list of restaurants.
     */
    private void getRestaurantDetails() {
        // The progress dialog is hidden by onFailureRedirection, or by onSuccessRedirection when
        // it handles task 103.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "32";
        // The call returns at once and the result comes back through the redirection callbacks,
        // which read the details from AppInstance.getRestaurantDetails.
        mDataManager.getRestaurantDetails(objReq);
    }


    /**
     * Non-cancelable dialog shown by populateView when the customer's is_password_reset is "1".
     * Both buttons set it to "0" so the popup does not come back, and only the change-password
     * button opens ChangePasswordFragment.
     */
    public void changePasswordPopup(final Context mContext) {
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
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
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
            // Removing before posting keeps at most one pending post; two would make the slider
            // advance twice per interval.
            handler.removeCallbacks(runnable1);
            slideViewPagerImages();
        }
    }

    private void slideViewPagerImages() {
        // Each call queues one tick after SLIDER_IMAGE_TIME_INTERVAL ms, so callers must not post
        // while a tick is already pending.
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && runnable1 != null) {
            // Stops the slider while the fragment is not in front.
            handler.removeCallbacks(runnable1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears all three dots and then marks one. Positions above 2 leave all dots cleared, so with
     * four images page 3 shows no selected dot.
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

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built from the location list, so the row position is also the location
        // index.
        saveLocationId_NavigateFuntionality(position);
    }


    /**
     * Stores the selected location id and opens its details.
     *
     * @param position index of the selected location
     */
    private void saveLocationId_NavigateFuntionality(int position) {

        // Requires loaded details and a valid index; callers pass a list row or an index found in
        // the location list.
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);
        // IS_LOCATION_SETTING_RUNNABLE becomes true when the stored id is empty or different, and
        // false when the same id is picked again. The comparison ignores case, so a stored "A7"
        // and a chosen "a7" count as the same.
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

        // Navigation happens after the id is stored, so the next screen can already read the new
        // location_id.
        showOnlinePopUp_NavigateToRestDetailsFrag();

    }

    /**
     * Shows a yes/no popup; "yes" opens the restaurant details screen.
     *
     * @param msg           message shown in the popup
     * @param restaurant    selected restaurant
     * @param locationModel selected location
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {

        // The yes button builds the same RestaurantDetailFragment as the direct path in
        // showOnlinePopUp_NavigateToRestDetailsFrag, and the no button only closes the dialog.
        AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(
                mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String sLocationImageURL = "";
                        // Uses the restaurant logo as the location image when design settings
                        // exist, otherwise an empty string.
                        if (restaurant.designSetting != null) {
                            sLocationImageURL = restaurant.designSetting.logo;
                        }
                        RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
                        // Added to the back stack so Back returns to this dashboard.
                        mDashboardActivity.commitAndAddToBackStack(restaurantDetailFragment, RestaurantDetailFragment.class.getSimpleName());
                    }
                }
        );

        dialogObj.setNegativeButton(
                mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialogObj.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bGotIt_MainFrag:
                // Storing the flag keeps the tutorial overlay hidden on later visits, as
                // bindControls checks it.
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;
            case R.id.close:
                // The bar slides down by its own height over 500 ms, and fillAfter holds the end
                // position. Storing "false" keeps it hidden on later visits. populateView is then
                // run again once the details are loaded, which also posts the slider runnable again.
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
                // Removed before populateView posts the runnable again, so only one tick stays
                // pending.
                handler.removeCallbacks(runnable1);
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                        && AppInstance.getRestaurantDetails.responseData.response != null
                        && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                    populateView();
                }
                break;

            case R.id.iv_menu_drawer:
                // The drawer is owned by the activity, which opens or closes it.
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.iv_location:
                // Runtime permissions exist from API 23. Below that, the permission is granted at
                // install, so the map opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    //Check system version marshmallow above
                    askForAllPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    // Code for under lying marshmallow
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }
                break;
            default:
                break;
        }

    }

    private void askForAllPermission(final String permissionsRequired[]) {
        // Only the first entry of the array is checked and used for the rationale.
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])) {
                //Show an explanation to the user *asynchronously* -- don't block
                //this thread waiting for the user's response! After the user
                //sees the explanation, try again to request the permission.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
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
                    // No explanation needed, we can request the permission.
                    requestPermissions(permissionsRequired, 8001);
                }
            }
        } else {
            // Permission already granted, so the map opens with no request.
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays can be empty when the request was interrupted, and then nothing is
        // done.
        if (grantResults.length == 0) {
            return;
        }
        // 8001 is sent by askForAllPermission for location, and a grant opens the map.
        if (requestCode == 8001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
            } else {
                // On denial the explanation is offered again only while a rationale may still be
                // shown. Otherwise, for example after "don't ask again", nothing happens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This Application Requires Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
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
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall(callPosition);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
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
     * Expects AppInstance.getRestaurantDetails down to restaurant to be non-null; every caller
     * checks this first.
     */
    private void populateView() {
        if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() > 0)) {
            iSliderImageSize = AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size();
            // One image hides all dots and two images hide the third. Three or more show all
            // three, and pages past the third have no dot.
            if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 1)) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.size() == 2)) {
                indicator3.setVisibility(View.GONE);

            }

        } else {
            // With no images the slider gets one page, so the tick keeps reselecting page 0.
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            // No slider images: use a single empty placeholder image
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);

        }

        // Any exception from building or setting the adapter is only logged. If it happens before
        // slideViewPagerImages, the slider does not start.
        try {
            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            slideViewPagerImages();
        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // The logo, or an empty string without design settings, is passed to the adapter, and
            // this fragment is passed as the CommonCallBackInteface that receives call requests.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }

        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }

        // Only the exact value "1", in any case, opens the change-password popup.
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1")) {
            changePasswordPopup(mContext);
        }

        // A flag still set here, when no location was opened, is cleared and the list prompt is
        // shown instead.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            showListPrompt();
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The response can arrive after the fragment is detached, when getResources and the views
        // are no longer usable, so it is ignored then.
        if (isAdded()) {
            switch (taskID) {
                // Only task 103 is handled, and it is answered by getRestaurantDetails.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    if ((AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null) && (AppInstance.getRestaurantDetails.responseData.response.restaurant != null)) {
                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                            // Same choice as in onCreateView, except that an empty location list
                            // also only clears the flag.
                            if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.location == null) || (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() < 1)) {
                                Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            } else {
                                if ((AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1)) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(0);
                                } else {
                                    if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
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
                                }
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

    /**
     * Shows the online ordering popup when online ordering is "2",
     * otherwise opens the restaurant details screen directly.
     */
    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        // A location whose online_ordering is "2" asks for confirmation first, and any other value
        // opens the details directly.
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {
            String sLocationImageURL = "";
            if (restaurant.designSetting != null) {
                sLocationImageURL = restaurant.designSetting.logo;
            }
            RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(restaurantDetailFragment, RestaurantDetailFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Hidden before the isAdded check so the progress dialog is dismissed even when the
        // fragment is gone.
        mUtility.hideProgressDialog();
        if (isAdded()) {
            // Each known message hides the slider footer and status bar and shows the error text.
            // For noNetwork the text keeps its layout value, and the other two set their own text.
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
            // The popup is shown for every message, known or not.
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected page drives the indicator dots through setTab and btnAction.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCallBackResult(int functionType) {
        // The value the adapter sends is used as the location index for the call.
        callPosition = functionType;
        requestPhoneCallPermission(new String[]{Manifest.permission.CALL_PHONE}, functionType);
    }

    /**
     * Follows the same grant, rationale and request steps as askForAllPermission, but with code
     * 8002 and a direct call once granted.
     */
    private void requestPhoneCallPermission(final String permission[], final int postion) {
        if (ActivityCompat.checkSelfPermission(mContext, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission[0])) {
                //Show an explanation to the user *asynchronously* -- don't block
                //this thread waiting for the user's response! After the user
                //sees the explanation, try again to request the permission.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This app needs Phone Call permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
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
                    // No explanation needed, we can request the permission.
                    requestPermissions(permission, 8002);
                }
            }
        } else {
            makeCall(postion);
        }
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE. A SecurityException is turned into an error
     * popup, and an empty or null phone number starts no call.
     */
    private void makeCall(int position){
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone != null && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone.isEmpty()) {
                // The number is turned into a tel: URI for the dialer.
                callIntent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position).phone));
                mContext.startActivity(callIntent);
            }
        }catch (SecurityException e){
            mUtility.errorPopup(mContext,"You don't have permission for call");
        }
    }
}
