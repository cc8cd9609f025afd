/*
 * Shows the restaurant dashboard: an auto-advancing image slider, a list of the restaurant's
 * locations and a dismissible status bar. It either uses restaurant details already held in
 * AppInstance or fetches them through DataManager, which reports back through onSuccessRedirection
 * or onFailureRedirection. Static flags in Constants.ConditionalConstant can make it skip the list
 * and open RestaurantDetailFragment straight away, with the chosen location id saved in shared
 * values. The map button and the location adapter's call action both ask for runtime permissions,
 * and the answers return through onRequestPermissionsResult under request codes 8001 and 8002. A
 * Handler reposts the slider runnable every 3000 ms until onPause removes it.
 */
package com.torrafen.sushi.fragments;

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

import com.torrafen.sushi.R;
import com.torrafen.sushi.activities.DashboardActivity;
import com.torrafen.sushi.adapters.ImageSliderPagerAdapter;
import com.torrafen.sushi.adapters.RestaurantAdapter;
import com.torrafen.sushi.dataobject.AppInstance;
import com.torrafen.sushi.helpers.ViewPagerCustomDuration;
import com.torrafen.sushi.interfaces.CommonCallBackInteface;
import com.torrafen.sushi.interfaces.RetrofitServiceRedirection;
import com.torrafen.sushi.managers.DataManager;
import com.torrafen.sushi.models.CartRequest;
import com.torrafen.sushi.models.ImageModel;
import com.torrafen.sushi.models.LocationModel;
import com.torrafen.sushi.models.Restaurant;
import com.torrafen.sushi.utils.Constants;
import com.torrafen.sushi.utils.NetworkUtils;
import com.torrafen.sushi.utils.Utility;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * The fragment is its own click, list item, pager page and DataManager result listener, and it is
 * also the CommonCallBackInteface that RestaurantAdapter uses to report call requests.
 */
public class MainDashboard extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RetrofitServiceRedirection, ViewPager.OnPageChangeListener, CommonCallBackInteface {


    /**
     * Set in onAttach and used for all fragment navigation, the drawer toggle and the bottom
     * navigation view.
     */
    private DashboardActivity mDashboardActivity = null;
    private Context mContext;
    /**
     * Set together with restaurant by saveLocationId_NavigateFuntionality and read by
     * showOnlinePopUp_NavigateToRestDetailsFrag, so they must be assigned before that method runs.
     */
    private LocationModel locationModel;

    /**
     * Index of the page the slider runnable shows next; it wraps to 0 when it reaches
     * iSliderImageSize.
     */
    private int imageIndex = 0;

    private Runnable runnable1;
    private Handler handler;
    /**
     * Kept so onRequestPermissionsResult can still place the call after the user grants CALL_PHONE
     * asynchronously.
     */
    private int callPosition;
    private Restaurant restaurant;
    /**
     * Delay in milliseconds between automatic slider moves, used by slideViewPagerImages.
     */
    private final int SLIDER_IMAGE_TIME_INTERVAL = 3000;
    private View mView;


    //Datamanager obj
    private DataManager mDataManager;

    private String oneSignal_UserId;
    //Adapter
    private RestaurantAdapter restaurantAdapter;
    /**
     * Created in populateView; the slider only auto-advances in onResume once an adapter is set.
     */
    private ImageSliderPagerAdapter pagerAdapter;

    //Field
    private String mStatus;
    //View Field
    private LinearLayout mStatusBarLayout;
    /**
     * Close button of the status bar; tapping it hides the bar and saves that choice.
     */
    private ImageView mHideStatusBar;
    private ImageView miv_menudrawer;
    private TextView mtv_restaurant_name;
    private TextView mtv_error_msg;
    private ImageView miv_location;

    //Slider view of the pager
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ViewPagerCustomDuration viewPager1;
    /**
     * Hidden together with the status bar whenever an error message replaces the content.
     */
    private FrameLayout mViewPagerFooterLayout;

    //tutorial
    private RelativeLayout reLayTutorial;
    /**
     * Dismisses the tutorial overlay and then starts the list prompt.
     */
    private Button bGotIt;

    //ListView
    private ListView mlv_restaurantList;

    //Utility
    private Utility mUtility;
    /**
     * Page count the slider runnable wraps at, set in populateView; it becomes 1 when the
     * restaurant has no images.
     */
    private int iSliderImageSize = 0;

    //Getting the instance of MainDashboardFragment
    public static MainDashboard newInstance() {
        // Takes no arguments; all data comes from AppInstance and shared values once the view is
        // created.
        MainDashboard mainDashboardFragment = new MainDashboard();
        return mainDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must be inflated first because initData looks up every view in mView.
        mView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        // initData must run before bindControls, which sets listeners on the views that initData
        // finds.
        initData();
        bindControls();
        handler = new Handler();
        // Each tick wraps the index, moves to that page and posts itself again through
        // slideViewPagerImages, so the loop runs until removeCallbacks. With 2 images the ticks
        // show pages 0, 1, 0, 1; the first tick targets page 0, which is already showing.
        runnable1 = new Runnable() {
            public void run() {
                if (imageIndex == iSliderImageSize) {
                    imageIndex = 0;
                }
                viewPager1.setCurrentItem(imageIndex, true);
                viewPager1.setScrollDurationFactor(4.0);
                imageIndex++;

                slideViewPagerImages();
            }
        };
        //Populating the Data
        if (!Constants.ConditionalConstant.IS_ORDER_PROCESSED) {
            // This runs only while IS_ORDER_PROCESSED is false; otherwise the view is returned
            // without being populated or fetched. Cached details are used when present, and a
            // network fetch happens only when they are not.
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                // When bottom navigation was tapped, the list is skipped if exactly one location
                // exists, or if the saved location id matches one of the locations; in those cases
                // the app navigates straight to that location.
                if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                    if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
                        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() == 1) {
                            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                            // Clearing the flag first keeps populateView from showing the tutorial
                            // prompt for this same tap later.
                            saveLocationId_NavigateFuntionality(0);
                        } else if (!mUtility.getSharedValue("location_id", "").isEmpty()) {
                            for (int i = 0; i < AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size(); i++) {
                                // The ids are compared case-insensitively with the saved location
                                // id, and the first match wins.
                                if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(i).id.equalsIgnoreCase(mUtility.getSharedValue("location_id", ""))) {
                                    Constants.ConditionalConstant.ISBottomNavigationClicked = false;
                                    saveLocationId_NavigateFuntionality(i);
                                    break;
                                }
                            }
                            // The flag is still set only when no location matched the saved id, so
                            // the list is shown instead.
                            if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                                populateView();
                            }

                        } else {
                            populateView();
                        }
                    } else {
                        // With no location list the flag is cleared and nothing is populated in
                        // this branch.
                        Constants.ConditionalConstant.ISBottomNavigationClicked=false;
                    }
                } else {
                    populateView();
                }
            } else {
                // A slow connection only shows a warning toast; the fetch still goes ahead.
                if (NetworkUtils.isConnected(mContext)) {
                    if (!NetworkUtils.isConnectedFast(mContext)) {
                        mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    getRestaurantDetails();

                } else {
                    // When offline, the slider footer and status bar give way to the error text
                    // view.
                    mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
                    mViewPagerFooterLayout.setVisibility(View.GONE);
                    mStatusBarLayout.setVisibility(View.GONE);
                    mtv_error_msg.setVisibility(View.VISIBLE);
                }
            }
        }

        // Hides the soft keyboard before the fragment's view is returned.
        mUtility.hideVirtualKeyboard();
        return mView;
    }

    private void initData() {
        //fragment initialization
        imageIndex = 0;
        // The hosting activity serves as the context for Utility, DataManager, dialogs and
        // resources.
        mContext = this.getActivity();
        mUtility = new Utility(mContext);
        // Passing this as the redirection target routes the fetch results to onSuccessRedirection
        // and onFailureRedirection.
        mDataManager = new DataManager(mContext, this);

        //VIEWS INITILISATION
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

        //Status bar views
        mHideStatusBar = (ImageView) mView.findViewById(R.id.close);
        // The status bar starts visible or invisible according to the saved status_bar_visibility
        // value read below.
        mStatusBarLayout = (LinearLayout) mView.findViewById(R.id.statusbarlayout);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        //Show the bottom navigation view
        mDashboardActivity.hideShowBottomNavigationView(true);
        //SHARED VALUE
        String date = mUtility.getSharedValue("date", "");

        if (!date.isEmpty()) {
            String date1 = date.replace("-", "").replace(":", "").replace(" ", "");

        }
        // The close button stores the value false; only that value hides the bar, and any other
        // value, including none saved yet, shows it.
        mStatus = mUtility.getSharedValue("status_bar_visibility", "");

        if (!(mStatus.equalsIgnoreCase("")) || (mStatus != null)) {

            if (mStatus.equalsIgnoreCase("false")) {

                // INVISIBLE keeps the bar's space in the layout, while the close button's path
                // uses GONE.
                mStatusBarLayout.setVisibility(View.INVISIBLE);
            } else {

                mStatusBarLayout.setVisibility(View.VISIBLE);
            }

        }
        // The close listener is set here, apart from the others in bindControls.
        mHideStatusBar.setOnClickListener(this);
    }

    private void bindControls() {
        //Tutorial for the main dashboard
        if (mUtility.getBooleanSharedValue("Tutorial_Main_Dashboard_screen", false)) {
            reLayTutorial.setVisibility(View.GONE);
        }
        //REGISTER CONTROL LISTENER
        miv_menudrawer.setOnClickListener(this);
        miv_location.setOnClickListener(this);
        mlv_restaurantList.setOnItemClickListener(this);
        bGotIt.setOnClickListener(this);

    }

    /**
     * Highlights the restaurant list with a rectangular tap-target prompt; its state listener
     * ignores every state.
     */
    private void showListPrompt() {

        /* Tutorial prompt for the restaurant list*/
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
                }).show();
    }

    /**
     * Shows a progress dialog that either callback hides, then sends a CartRequest with fixed
     * token and restaurant id fields through DataManager.
     */
    private void getRestaurantDetails() {

        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        //objreq object
        CartRequest objReq = new CartRequest();
        objReq.authtoken = "YOUR_AUTH_TOKEN";
        objReq.restaurant_id = "85";
        mDataManager.getRestaurantDetails(objReq);
    }

    //change the password popup box which is displayed when a password reset is flagged
    public void changePasswordPopup(Context mContext) {
        // The dialog cannot be cancelled, so the user must pick one of its two buttons; both set
        // is_password_reset to 0 in memory, and populateView opens this popup only while it reads
        // 1.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);

        mDialog.setContentView(R.layout.change_password_popup);


        // Transparent background so only the popup layout's own shapes are visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        final TextView btn_no = (TextView) mDialog.findViewById(R.id.tv_no);
        final TextView btn_yes = (TextView) mDialog.findViewById(R.id.tv_changePassword);

        //Click on the no button
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Declining still clears the flag, so the popup does not return on the next
                // populateView during this session.
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Navigate to the mChangePasswordFragment
                AppInstance.loginDetails.responseData.response.getCustomer().setIs_password_reset("0");
                mDialog.dismiss();
                // Opens ChangePasswordFragment through commitStack after the flag is cleared and
                // the dialog is dismissed.
                mDashboardActivity.commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
            }
        });
        mDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider is restarted only once populateView has set an adapter; before that there is
        // nothing to page through.
        if (handler != null && runnable1 != null && viewPager1 != null && viewPager1.getAdapter() != null) {
            slideViewPagerImages();
        }
    }

    private void slideViewPagerImages() {
        // Removing before posting keeps at most one pending tick, so calls from onResume,
        // populateView and the runnable itself never stack timers.
        handler.removeCallbacks(runnable1);
        handler.postDelayed(runnable1, SLIDER_IMAGE_TIME_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slider loop while the fragment is not visible; onResume posts it again.
        if (handler != null && runnable1 != null)
            handler.removeCallbacks(runnable1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resets all three dots and then highlights one; there are only three dots, so a page index of
     * 3 or more leaves every dot unselected. For example, with five images page 4 lights nothing.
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
        // The list adapter is built on the same location list, so the row position indexes it
        // directly.
        saveLocationId_NavigateFuntionality(position);


    }

    /**
     * Reads the restaurant and the location at this index from AppInstance, which must already
     * hold them. IS_LOCATION_SETTING_RUNNABLE is true when no id was saved or the saved id differs
     * from this location's id, and false when they are equal ignoring case; for example, saved 12
     * and tapped 12 leaves the stored value untouched.
     */
    private void saveLocationId_NavigateFuntionality(int position) {
        //get data for holding base location details
        restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
        locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(position);
        //Saving location id
        if (mUtility.getSharedValue("location_id", "").isEmpty()) {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else if (!mUtility.getSharedValue("location_id", "").equalsIgnoreCase(mUtility.checkNullString(locationModel.id))) {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = true;
            mUtility.setSharedValue("location_id", mUtility.checkNullString(locationModel.id));
        } else {
            Constants.ConditionalConstant.IS_LOCATION_SETTING_RUNNABLE = false;
        }
        // Navigation runs in every case, whether or not the saved id changed.
        showOnlinePopUp_NavigateToRestDetailsFrag();
    }

    //navigate to the second screen.
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        android.app.AlertDialog.Builder dialogObj = new android.app.AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int whichButton) {

                        //Navigate to other end chosen restauarant
                        String sLocationImageURL = "";
                        //getting location wise image
                        if (restaurant.designSetting != null) {
                            sLocationImageURL = restaurant.designSetting.logo;
                        }
                        // Passes the location's id, phone, hours, coordinates, name, early closing
                        // data, ordering and business hours status, plus the restaurant name and
                        // logo, as separate arguments.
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

        // Views are dispatched by id; the tutorial button, status bar close, location icon and
        // menu drawer icon are handled.
        switch (v.getId()) {


            case R.id.bGotIt_MainFrag:
                // Saving the flag first means bindControls hides the overlay on later visits.
                mUtility.setBooleanSharedValue("Tutorial_Main_Dashboard_screen", true);
                reLayTutorial.setVisibility(View.GONE);
                showListPrompt();
                break;

            case R.id.close:

                // Slides the bar down by its own height over 500 ms and keeps the end position. It
                // is then set to GONE, and false is saved so initData hides it next time.
                // Afterwards the view is repopulated if details are loaded.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mStatusBarLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                mStatusBarLayout.startAnimation(animate);
                mStatusBarLayout.setVisibility(View.GONE);
                mUtility.setSharedValue("status_bar_visibility", "false");
                if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                        && AppInstance.getRestaurantDetails.responseData.response != null
                        && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                    populateView();
                }

                break;

            case R.id.iv_location:

                // Runtime permission checks apply only from API 23; on older versions location
                // permission comes with install, so the map opens at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    //Android is 6.0 or higher
                    askForAllPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    //Android is below 6.0
                    mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
                }

                break;
            case R.id.iv_menu_drawer:

                // The drawer itself belongs to DashboardActivity; the fragment only asks it to
                // toggle.
                mDashboardActivity.toggleDrawerVisibility();

                break;

            default:
                break;
        }
    }

    //Location permission check before opening the map
    private void askForAllPermission(final String[] permissionsRequired) {
        // Only the first permission in the array is checked. If the user denied it before, a
        // dialog explains the need and asks again; otherwise it is asked directly. Either way the
        // answer arrives in onRequestPermissionsResult under code 8001.
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            // Check Permissions Now
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(
                                    permissionsRequired, 8001);
                        }
                    }
                });
                builder.show();
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(
                        permissionsRequired, 8001);
            }


        } else {
            //Have all permission navigate to googleMap part Permission
            mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code re-runs its action when the first result is granted. After a denial
        // that may still show a rationale, it explains and asks again. After a permanent denial it
        // does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 8001 is the location request made by askForAllPermission; a grant opens
        // GoogleMapFragment.
        if (requestCode == 8001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Have all permission navigate to googleMap part Permission
                mDashboardActivity.commitAndAddToBackStack(GoogleMapFragment.newInstance(), GoogleMapFragment.class.getSimpleName());
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This Application Requires Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8001);
                        }
                    }
                });
                builder.show();
            }
        } else if (requestCode == 8002) {
            // Code 8002 is the call request; a grant calls the location saved in callPosition by
            // onCallBackResult.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Call permission granted, place the call
                makeCall(callPosition);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Need Phone Call Permission");
                builder.setMessage("This Application Requires Phone Call Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(
                                    new String[]{Manifest.permission.CALL_PHONE}, 8002);
                        }
                    }
                });
                builder.show();
            }
        }


    }

    /**
     * Requires the restaurant in AppInstance to be non-null, which every caller checks first. One
     * image hides all dots, two images hide the third dot, and three or more show all three. With
     * no images, a single ImageModel is written into the shared restaurant data, so later calls
     * see one image.
     */
    private void populateView() {

        //VIEWPAGER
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
            iSliderImageSize = 1;
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData = new ArrayList<ImageModel>();
            ImageModel obj = new ImageModel();
            obj.image = "";
            AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData.add(obj);
        }
        // Failures while building or attaching the pager adapter are logged, and the list and
        // title below are still filled.
        try {
            //working for set of slider images
            pagerAdapter = new ImageSliderPagerAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.imageData);
            viewPager1.setAdapter(pagerAdapter);
            viewPager1.setOnPageChangeListener(this);
            slideViewPagerImages();
        } catch (Exception e) {
            Log.d("CRash report", e.toString());
        }


        //populateRestaurant listview
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            // Passing this as the callback routes a row's call action to onCallBackResult; the
            // design setting logo is passed when there is one, and an empty string otherwise.
            restaurantAdapter = new RestaurantAdapter(mContext, AppInstance.getRestaurantDetails.responseData.response.restaurant.location, AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting != null ? AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo : "", this);
            mlv_restaurantList.setAdapter(restaurantAdapter);
        }
        //Restaurant title
        if (AppInstance.getRestaurantDetails.responseData.response.restaurant.name != null) {
            mtv_restaurant_name.setText(AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
        }
        //change_password_check
        if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset() != null && AppInstance.loginDetails.responseData.response.getCustomer().getIs_password_reset().equalsIgnoreCase("1")) {
            //Change the current password
            changePasswordPopup(mContext);
        }
        // Reaching here with the flag still set means no automatic navigation happened, so the
        // tutorial prompt is shown once and the flag is cleared.
        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
            Constants.ConditionalConstant.ISBottomNavigationClicked = false;
            //Show Tutorial when bottomNavigation clicked
            showListPrompt();
        }
    }

    //Retrofit Redirection
    @Override
    public void onSuccessRedirection(int taskID) {
        // The response can arrive after the fragment has left its activity; in that case
        // getResources and the views are not touched.
        if (isAdded()) {
            switch (taskID) {
                // Task 103 is the only one handled; its branch reads the restaurant details that
                // the fetch left in AppInstance.
                case 103:
                    mUtility.hideVirtualKeyboard();
                    mUtility.hideProgressDialog();
                    if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null) {
                        if (Constants.ConditionalConstant.ISBottomNavigationClicked) {
                            // This uses the same selection as onCreateView but also requires a
                            // non-empty location list. If the saved id matches no location, the
                            // flag stays set and the view is not populated here.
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
                                    // With several locations and no saved id, the list is shown
                                    // for the user to choose.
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

    /**
     * An online_ordering value of 2 asks for confirmation through showOnlinePopUp first; any other
     * value, including null, opens the detail fragment at once.
     */
    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        //Check ordering Availability
        if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
            showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
        } else {
            //Navigate to other end chosen restauarant
            String sLocationImageURL = "";
            //getting location wise image
            if (restaurant.designSetting != null) {
                // Same logo choice as in showOnlinePopUp, so both paths give
                // RestaurantDetailFragment identical arguments.
                sLocationImageURL = restaurant.designSetting.logo;
            }
            RestaurantDetailFragment fragment = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(), locationModel.latitude, locationModel.longitude, locationModel.name, locationModel.early_closing_status, locationModel.early_closing_message, locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
            mDashboardActivity.commitAndAddToBackStack(fragment, RestaurantDetailFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The progress dialog is hidden before the isAdded check, so it closes even if the
        // fragment is gone.
        mUtility.hideProgressDialog();

        if (isAdded()) {
            // The no network, timeout and failure messages each swap the content for the error
            // text, and the last two also set that text. Every message, known or not, is then
            // shown in an error popup.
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page selection drives the indicator dots, whether the user swiped or the slider runnable
        // moved the page.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The value the adapter passes is used as a location index; it is stored first so a call
     * delayed by the permission dialog still knows which location to ring.
     */
    @Override
    public void onCallBackResult(int functionType) {
        //Place a call to the chosen location
        //Initialize position

        callPosition = functionType;
        requestPhoneCallPermission(new String[]{Manifest.permission.CALL_PHONE}, functionType);
    }

    /**
     * Works like askForAllPermission but with request code 8002, and calls right away when
     * CALL_PHONE is already granted.
     */
    private void requestPhoneCallPermission(final String[] permission, final int postion) {
        if (ActivityCompat.checkSelfPermission(mContext, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            // Check Permissions Now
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
                            requestPermissions(
                                    permission, 8002);
                        }
                    }
                });
                builder.show();
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(
                        permission, 8002);
            }


        } else {
            makeCall(postion);
        }
    }

    /**
     * Dials the phone number of the location at this index with ACTION_CALL, and only when that
     * number is non-null and non-empty. The SecurityException that ACTION_CALL raises without
     * CALL_PHONE becomes an error popup.
     */
    private void makeCall(int positon) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null
                    && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(positon).phone != null
                    && !AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(positon).phone.isEmpty()) {
                // The tel: scheme makes ACTION_CALL dial the number directly rather than opening
                // the dialer.
                intent.setData(Uri.parse("tel:" + AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(positon).phone));
                mContext.startActivity(intent);
            }
        } catch (SecurityException e) {
            mUtility.errorPopup(mContext, "You don't have permission for call");
        }
    }
}
