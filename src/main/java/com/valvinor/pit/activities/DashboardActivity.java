/*
 * Hosts the app's main screen: a drawer whose item list depends on the stored login state, a
 * bottom navigation bar, and a single fragment container (frmlayout) where screens are swapped in.
 * On creation or a new intent it reads the stored customer values and wires up the drawer lists
 * and the bottom bar. It then shows either order history, when the intent carries the
 * order-confirmation marker, or the main dashboard, first asking a logged-in user for a missing
 * email or phone. Profile updates and cart emptying go out through DataManager, and their results
 * come back through onSuccessRedirection and onFailureRedirection keyed by task id. Logout clears
 * shared preferences, static AppInstance fields and stored delivery addresses, then restarts this
 * activity in a fresh task.
 */
package com.valvinor.pit.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvinor.pit.R;
import com.valvinor.pit.adapters.DrawerListAdapter;
import com.valvinor.pit.dataobject.AppInstance;
import com.valvinor.pit.fragments.AboutUsFragment;
import com.valvinor.pit.fragments.ChangePasswordFragment;
import com.valvinor.pit.fragments.ContactUsFragment;
import com.valvinor.pit.fragments.FavoriteFragment;
import com.valvinor.pit.fragments.LoyaltyPointsFragment;
import com.valvinor.pit.fragments.MainDashboard;
import com.valvinor.pit.fragments.MyAccountFragment;
import com.valvinor.pit.fragments.NormalSignInFragment;
import com.valvinor.pit.fragments.OrderHistoryFragment;
import com.valvinor.pit.fragments.PrivacyPolicyFragment;
import com.valvinor.pit.fragments.RegistrationFragment;
import com.valvinor.pit.fragments.RewardsFragment;
import com.valvinor.pit.helpers.DBOperations;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.interfaces.ServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.models.OrderResponse;
import com.valvinor.pit.utils.Constants;
import com.valvinor.pit.utils.NetworkUtils;
import com.valvinor.pit.utils.Utility;
import com.valvinor.pit.widget.MyTextWatcher;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Activity that owns the fragment container and receives data-layer results, bottom navigation
 * selections, view clicks and OneSignal subscription changes. Its public methods commitStack,
 * commitAndAddToBackStack, setDrawerType, toggleDrawerVisibility and hideShowBottomNavigationView
 * let other code drive navigation from outside.
 */
public class DashboardActivity extends FragmentActivity implements RetrofitServiceRedirection, ServiceRedirection,
        View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver {

    /**
     * Log tag shared by the drawer listener's open, close and state-change messages.
     */
    private String TAG = "drawer_action";
    /**
     * Title arrays for the three drawer lists; each stays null until setDrawerType picks its list,
     * and only the array for the current login mode is loaded.
     */
    public String[] navMenuTitles = null;
    public String[] navMenuTitlesAfterLogin = null;
    public String[] navMenuTitlesFacebook = null;
    private Context mContext;
    private Utility utilObj;
    private ListView mlv_menu_list;
    private ListView mlv_menu_list_after_login;
    private ListView mlv_menu_list_facebook_users;
    /**
     * Cached copies of the stored "customer_id" and "mode" preferences. A non-empty customer id is
     * what this class treats as logged in. Both are re-read by setDrawerType and the rewards tab
     * so that a login made after creation is seen.
     */
    private String sCustomerId, mode;
    public LinearLayout ll_head;
    private DrawerLayout mDrawerLayout;
    /**
     * Set by the first Back press on an empty back stack and reset by a task delayed 2000 ms; only
     * a second press while it is true lets the activity finish.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private BottomNavigationView bottomNavigationView;
    private DataManager dataManager;
    private DBOperations mDBOperations;
    /**
     * Loaded from preferences in initData; if either is empty for a logged-in customer, the update
     * popup is shown. The popup's validation overwrites them with the typed values, which are then
     * sent and saved.
     */
    private String sEmail, sContactNo;
    /**
     * Holds the "order_confirm_activity" extra of the latest intent; a case-insensitive match with
     * the order_confirm_activity string resource routes straight to order history.
     */
    private String intentDataInfo = "";
    /**
     * Kept as a field so the success callback for the profile update can dismiss the popup once
     * the server accepts the data.
     */
    private BottomSheetDialog mUpdateDialog;
    /**
     * Values being edited in the update popup. Birthday and anniversary hold month/day text such
     * as "3/5", set by the date picker or prefilled from preferences. The two notification flags
     * hold "1" or "0". All are sent in the update request and stored by
     * saveProfileValuesInPreferences after it succeeds.
     */
    private String sBirthday = "", sAnniversary = "", sEmailSpecial = "", sTextSpecial = "", sFirstName = "", sLastName = "";

    /**
     * Order matters: the SDK is initialised and the font scale adjusted before the layout is
     * inflated. initData must find the views and create utilObj before bindControls or any
     * preference read. The routing at the end relies on the values initData loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Runs before setContentView so the inflated views use the clamped font scale on older
        // devices.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.dashboard);
        // Registers this activity so onOSSubscriptionChanged can store the push user id when the
        // device first subscribes.
        OneSignal.addSubscriptionObserver(this);
        initData();

        bindControls();
        utilObj.hideVirtualKeyboard();
        Intent intentData = getIntent();

        // A missing "unique_id" is generated here. Logout sends this value with its empty-cart
        // request and then clears it, so the restarted activity creates a fresh one.
        if (utilObj.getSharedValue("unique_id", "").isEmpty()) {
            createUniqueId();
        }

        if (intentData != null) {
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty()
                    && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                // Pops every back stack entry so order history becomes the only screen, and Back
                // from it reaches the exit prompt instead of screens stacked earlier.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());

            } else {
                // Only a logged-in customer gets a prompt: the update popup when email or phone is
                // missing, otherwise the success-login message, which appears on every creation
                // while logged in. The dashboard is committed in both cases, underneath the popup.
                if (!sCustomerId.isEmpty()) {
                    if (sEmail.isEmpty() || sContactNo.isEmpty()) {
                        showUpdateProfilePopUp();
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.successLogin));
                    }
                }
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
        // Diagnostic only: any lookup or digest failure is swallowed, which just means nothing is
        // logged.
        printHashKey();
    }



    /**
     * Stores a new identifier made of the current time in milliseconds followed by the literal
     * "22"; for example, 12345 ms gives "1234522". It is called only when no "unique_id" is
     * stored.
     */
    private void createUniqueId() {

        Long tsLong = System.currentTimeMillis();
        String uniqueId = tsLong.toString()+"22"; //constant added at last

        Log.e("Unique Id:", "" + uniqueId);
        utilObj.setSharedValue("unique_id", uniqueId);
    }


    /**
     * Logs, for each signing certificate of this package, the SHA digest of its bytes encoded as
     * Base64 under the "KeyHash:" tag.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 64);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    /* When the activity is already running it is background and when we call from notification
     * then the intent gets called as newIntent.
     * */
    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike onCreate, this skips the font scale, unique id creation and hash logging. It does
        // re-run initData and bindControls so the cached login values and the drawer list match
        // current preferences before routing.
        super.onNewIntent(intent);

        initData();

        bindControls();

        Intent intentData = getIntent();
        if (intentData != null) {
            // The extra is read from the incoming intent argument, because getIntent keeps
            // returning the intent that first started the activity unless setIntent is called.
            intentDataInfo = intent.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty()
                    && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                /*popup to previous whole fragments*/
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());

            } else {
                if (!sCustomerId.isEmpty()) {
                    if (sEmail.isEmpty() || sContactNo.isEmpty()) {
                        showUpdateProfilePopUp();
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.successLogin));
                    }
                }
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
    }




    /*This pop is displayed after login in case any of the details email/phone is empty,
     *  asking the user to add the missing information before proceeding.
     * */
    private void showUpdateProfilePopUp() {
        // A bottom sheet that Back and outside touches cannot close, so the user stays in it until
        // a successful update, whose callback dismisses it.
        mUpdateDialog = new BottomSheetDialog(mContext);
        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mUpdateDialog.setCancelable(false);

        //Bind controls
        TextInputLayout inLayFirstName = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayFirstName_UpdatePopup);
        TextInputLayout inLayLastName = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayLastName_UpdatePopup);
        TextInputLayout inLayEmail = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayEmail_UpdatePopup);
        TextInputLayout inLayPhoneNo = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayPhoneNo_UpdatePopup);
        TextInputLayout inLayBirthday = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayBirthday_UpdatePopup);
        TextInputLayout inLayAnniversary = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayAnniversary_UpdatePopup);

        EditText edFirstName = (EditText) mUpdateDialog.findViewById(R.id.edFirstName_UpdatePopup);
        EditText edLastName = (EditText) mUpdateDialog.findViewById(R.id.edLastName_UpdatePopup);
        EditText edEmail = (EditText) mUpdateDialog.findViewById(R.id.edEmail_UpdateProfile);
        EditText edPhoneNo = (EditText) mUpdateDialog.findViewById(R.id.edPhoneNo_UpdateProfile);
        EditText edBirthday = (EditText) mUpdateDialog.findViewById(R.id.edBirthday_UpdateProfile);
        EditText edAnniversary = (EditText) mUpdateDialog.findViewById(R.id.edAnniversary_UpdateProfile);

        CheckBox chBxEmailSpecial = (CheckBox) mUpdateDialog.findViewById(R.id.chBxEmailSpecial_UpdateProfile);
        CheckBox chBxTextSpecial = (CheckBox) mUpdateDialog.findViewById(R.id.chBxTextSpecial_UpdateProfile);
        Button bUpdate = (Button) mUpdateDialog.findViewById(R.id.bUpdateProfile);

        // Fields are prefilled from stored preferences. The birthday and anniversary boxes show
        // the stored month/day text until a new date is picked, and the matching fields are primed
        // so an untouched date is resent unchanged.
        edFirstName.setText(utilObj.getSharedValue("FirstName", ""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email", ""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number", ""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        sBirthday = utilObj.getSharedValue("Birthday", "");
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        // Each watcher receives the TextInputLayout of its own field, the same layout that
        // validation writes that field's error to.
        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Tapping a date box opens the picker with type 1 for birthday or 2 for anniversary. The
        // picked value goes into sBirthday or sAnniversary as well as into the text box.
        edBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog(edBirthday, 1);
            }
        });
        edAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog(edAnniversary, 2);
            }
        });

        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes. After that a progress dialog is shown
                // and the request goes through dataManager; its success callback hides the dialog,
                // dismisses the popup and saves the values.
                if (isProfileValidate()) {
                    utilObj.showProgressDialog(mContext.getResources()
                            .getString(R.string.pleasewait));
                    // The profile update travels in an OrderResponse object, with restaurant id
                    // "2" and the cached customer id alongside the validated fields.
                    OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "2";
                    request.customer_id = sCustomerId;

                    request.setEmail(sEmail);
                    request.setFirst_name(sFirstName);
                    request.setLast_name(sLastName);
                    request.setBirthday(sBirthday);
                    request.setContact_number(sContactNo);
                    request.setAnniversary(sAnniversary);
                    request.setText_notification(sTextSpecial);
                    request.setEmail_notification(sEmailSpecial);

                    dataManager.updateProfile(request);
                }
            }

            // Copies trimmed input into the shared fields and turns the checkboxes into "1" or
            // "0". It then checks fields in order and stops at the first failure, so only one
            // error shows at a time; an empty last name plus a bad email reports just the last
            // name. Birthday and anniversary are not checked and may be sent empty.
            private boolean isProfileValidate() {
                boolean isValid = false;
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
                sBirthday = sBirthday.trim();
                sAnniversary = sAnniversary.trim();

                if (chBxEmailSpecial.isChecked()) {
                    sEmailSpecial = "1";
                } else {
                    sEmailSpecial = "0";
                }

                if (chBxTextSpecial.isChecked()) {
                    sTextSpecial = "1";
                } else {
                    sTextSpecial = "0";
                }

                if (sFirstName.isEmpty()) {
                    inLayFirstName.setError(mContext.getResources().getString(R.string.validFirstNameErr));
                } else if (sLastName.isEmpty()) {
                    inLayLastName.setError(mContext.getResources().getString(R.string.validLastNameErr));
                } else if (sEmail.isEmpty()) {
                    inLayEmail.setError(mContext.getResources().getString(R.string.validEmailErr));
                } else if (!utilObj.checkEmail(sEmail)) {
                    inLayEmail.setError(mContext.getResources().getString(R.string.validateEmailErr));
                } else if (sContactNo.isEmpty()) {
                    inLayPhoneNo.setError(mContext.getResources().getString(R.string.noPhoneNoEnterMsg));
                } else if (sContactNo.length() < 10) {
                    inLayPhoneNo.setError(mContext.getResources().getString(R.string.invalidPhoneNoMsg));
                } else {
                    isValid = true;
                }
                return isValid;
            }
        });
        mUpdateDialog.show();

    }


    /**
     * This method is to invoke the calander picker popup
     *
     * @param editText , the field that shows the picked date
     * @param type     , 1 for birthday, 2 for anniversary
     */
    private void datePickerDialog(final EditText editText, final int type) {
        // The picker opens on today's date. The chosen year is discarded, because both the stored
        // and the shown value carry only month and day.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Converts the zero-based month: picking March 5 gives monthOfYear 2,
                        // stored as "3/5" and shown as "March 5" using the default locale's month
                        // names. Types other than 1 or 2 change only the shown text.
                        if (type == 1) {
                            sBirthday = (monthOfYear + 1) + "/" + dayOfMonth;
                        } else if (type == 2) {
                            sAnniversary = (monthOfYear + 1) + "/" + dayOfMonth;
                        }
                        editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);

                    }

                }, mYear, mMonth, mDay);

        // The year header is reached by position among the picker's own child views, so this
        // depends on the platform's DatePicker layout.
        if (dpd != null) {
            // hide the year header of the picker
            ((ViewGroup) dpd.getDatePicker().getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
        }
        dpd.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }


    /**
     * Method name -initData
     * Description-Initialize the views and variables
     */
    private void initData() {

        // Called from onCreate and onNewIntent after the layout exists, since it looks up views.
        // Each call rebuilds utilObj, dataManager and mDBOperations and reloads the cached
        // customer id, email, phone and mode.
        mContext = this;
        utilObj = new Utility(this);
        utilObj.hideVirtualKeyboard();
        // The activity is passed to DataManager in both arguments; request outcomes return through
        // onSuccessRedirection and onFailureRedirection below.
        dataManager = new DataManager(this, this);
        mDBOperations = new DBOperations(mContext);
        /*initialize variables and layouts*/
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        mlv_menu_list = (ListView) findViewById(R.id.lv_menu_list);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        mlv_menu_list_after_login = (ListView) findViewById(R.id.lv_menu_list_after_login);
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        sEmail = utilObj.getSharedValue("email", "");
        sContactNo = utilObj.getSharedValue("contact_number", "");
        mode = utilObj.getSharedValue("mode", "");
        mlv_menu_list_facebook_users = (ListView) findViewById(R.id.lv_menu_list_facebook_users);
    }


    /**
     * call back after get permissions
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 8000 is the same one the Grant button below reuses, so a repeated request
        // lands here again.
        if (requestCode == 8000) {
            // Ends true only if every result is granted: [granted, denied] ends false at the first
            // denial, and an empty result array leaves it false.
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            // The explanation dialog appears only when something was denied and the system still
            // allows a rationale for phone state or fine location. After a "don't ask again"
            // denial both checks return false and nothing is shown.
            if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.READ_PHONE_STATE") ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.ACCESS_FINE_LOCATION"))) {


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{"android.permission.READ_PHONE_STATE",
                                        "android.permission.ACCESS_FINE_LOCATION"}
                                ,
                                8000);
                    }
                });
                builder.show();

            }


        }

    }

    /**
     * Stores the given identifier under "unique_device_identifier", using the current time in
     * milliseconds when it is null.
     */
    private void getDeviceImei(String deviceId) {

        Log.e("Device Id:", "" + deviceId);

        if (deviceId == null) {
            Long tsLong = System.currentTimeMillis();
            deviceId = tsLong.toString();
        }
        Log.e("Device Id SharedPref:", "" + deviceId);

        utilObj.setSharedValue("unique_device_identifier", deviceId);
    }


    /**
     * setDrawerType runs first so the visible list has its adapter. Each of the three lists then
     * gets the listener whose positions match its own title array.
     */
    private void bindControls() {
        //initialize the side menu
        setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new DrawerItemClickListenerFacebook());


        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    //set the Drawer items before login & after login, depending on the login mode
    public void setDrawerType() {
        // Re-reads login state so the drawer reflects any login or logout that happened after
        // initData.
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        mode = utilObj.getSharedValue("mode", "");

        // Exactly one of the three lists is left visible. Mode "normal" with a customer id shows
        // the after-login list, and mode facebook or twitter shows the social list. Anything else,
        // including a customer id with an empty or unknown mode, falls back to the logged-out
        // list; for example, id "42" with mode "twitter" gets the social list.
        if (!sCustomerId.isEmpty() && mode.equalsIgnoreCase("normal")) {
            //case for normal login
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.VISIBLE);
            navMenuTitlesAfterLogin = getResources().getStringArray(R.array.navigation_drawer_items_array_after_login);
            DrawerListAdapter adapterAfterLogin = new DrawerListAdapter(this, navMenuTitlesAfterLogin);
            mlv_menu_list_after_login.setAdapter(adapterAfterLogin);

        } else if (!sCustomerId.isEmpty() && (mode.equalsIgnoreCase("facebook") || mode.equalsIgnoreCase("twitter"))) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.VISIBLE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitlesFacebook = getResources().getStringArray(R.array.navigation_drawer_items_facebook);
            DrawerListAdapter adapterFacebook = new DrawerListAdapter(this, navMenuTitlesFacebook);
            mlv_menu_list_facebook_users.setAdapter(adapterFacebook);
        } else {
            mlv_menu_list.setVisibility(View.VISIBLE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            // case for before login
            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }
        // Removing before adding keeps a single registration, even though setDrawerType runs on
        // every onCreate and onNewIntent.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);
    }


    /**
     * Replaces the container content and records the transaction under the given tag, so Back pops
     * it. Committing with state loss lets this run after the activity state is saved, at the cost
     * of the change being lost if the activity is later restored.
     */
    public void commitAndAddToBackStack(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction()
                .replace(R.id.frmlayout, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }


    /**
     * If a back stack entry named with the fragment's fully qualified class name exists, pops down
     * to it, keeps it and ignores the passed instance. Otherwise it replaces the container with
     * the new fragment without adding a back stack entry, so Back from it goes to whatever entry
     * lies below, or to the exit prompt.
     */
    public void commitStack(Fragment fragment, String tag) {
        String backStateName = fragment.getClass().getName();
        FragmentManager fm = getFragmentManager();

        boolean fragmentPopped = false;
        try {
            fragmentPopped = fm.popBackStackImmediate(backStateName, 0);       //sure, its getting the particular(unique) fragment

        } catch (IllegalStateException e) {
        }
        // An IllegalStateException from popping, thrown once state is saved, is treated like "not
        // found" and falls through to the replace.
        if (!fragmentPopped) {//fragment not in back stack, create it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frmlayout, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * With entries on the back stack, Back pops one. Otherwise it takes two presses within 2000 ms
     * to leave, and the first press shows the exit message.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (!doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = true;
                utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg), 1);
                // Clears the flag after 2000 ms; a second press before then reaches
                // super.onBackPressed and finishes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Only logs drawer events. It is kept in a field so setDrawerType can remove and re-add the
     * same instance.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            Log.e(TAG, getResources().getString(R.string.drawer_open));
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.e(TAG, getResources().getString(R.string.drawer_close));
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            Log.e(TAG, getResources().getString(R.string.drawer_changed));
        }

    };

    /**
     * Positions follow the after-login title array: 0 MainDashboard, 1 MyAccountFragment, 2
     * ChangePasswordFragment, 3 FavoriteFragment, 4 LoyaltyPointsFragment, 5 OrderHistoryFragment,
     * 6 AboutUsFragment, 7 PrivacyPolicyFragment, 8 logout. Reordering that array requires the
     * same change here. The drawer is closed before the screen changes.
     */
    private class DrawerItemClickListenerAfterLogin implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Close the drawer and show the selected screen
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            switch (position) {

                case 0:
                    commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;

                case 1:
                    commitStack(MyAccountFragment.newInstance(), MyAccountFragment.class.getSimpleName());
                    break;
                case 2:
                    commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class.getSimpleName());
                    break;

                case 3:
                    commitStack(FavoriteFragment.newInstance(), FavoriteFragment.class.getSimpleName());
                    break;
                case 4:
                    commitStack(LoyaltyPointsFragment.newInstance(0), LoyaltyPointsFragment.class.getSimpleName());
                    break;
                case 5:
                    commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                    break;

                case 6:
                    commitStack(AboutUsFragment.newInstance(), AboutUsFragment.class.getSimpleName());
                    break;

                case 7:
                    commitStack(PrivacyPolicyFragment.newInstance(), PrivacyPolicyFragment.class.getSimpleName());
                    break;

                case 8:
                    logoutPopup();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Same as the after-login handler without ChangePasswordFragment, so each later position moves
     * down by one and logout sits at 7. The positions must follow the social title array.
     */
    private class DrawerItemClickListenerFacebook implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Close the drawer and show the selected screen
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            switch (position) {

                case 0:
                    commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;

                case 1:
                    commitStack(MyAccountFragment.newInstance(), MyAccountFragment.class.getSimpleName());
                    break;
                case 2:
                    commitStack(FavoriteFragment.newInstance(), FavoriteFragment.class.getSimpleName());
                    break;
                case 3:
                    commitStack(LoyaltyPointsFragment.newInstance(0), LoyaltyPointsFragment.class.getSimpleName());
                    break;

                case 4:
                    commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
                    break;

                case 5:
                    commitStack(AboutUsFragment.newInstance(), AboutUsFragment.class.getSimpleName());
                    break;

                case 6:
                    commitStack(PrivacyPolicyFragment.newInstance(), PrivacyPolicyFragment.class.getSimpleName());
                    break;

                case 7:
                    logoutPopup();
                    break;

                default:
                    break;
            }

        }
    }


    /**
     * Logged-out list: 0 MainDashboard, 1 NormalSignInFragment, 2 RegistrationFragment, 3
     * AboutUsFragment, 4 PrivacyPolicyFragment; any other position does nothing.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Close the drawer and show the selected screen
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            switch (position) {
                case 0:
                    commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;

                case 1:
                    commitStack(NormalSignInFragment.newInstance(0), NormalSignInFragment.class.getSimpleName());
                    break;

                case 2:
                    commitStack(RegistrationFragment.newInstance(false), RegistrationFragment.class.getSimpleName());
                    break;
                case 3:
                    commitStack(AboutUsFragment.newInstance(), AboutUsFragment.class.getSimpleName());
                    break;
                case 4:
                    commitStack(PrivacyPolicyFragment.newInstance(), PrivacyPolicyFragment.class.getSimpleName());
                    break;

                default:
                    break;
            }

        }
    }


    /**
     * Acts only on a change from unsubscribed to subscribed, and only when no device identifier is
     * stored yet, so the first push user id received is kept and later changes do not overwrite
     * it. Every change is still logged.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {
            String deviceId = stateChanges.getTo().getUserId();
            if (utilObj.getSharedValue("unique_device_identifier", "").isEmpty()) {
                getDeviceImei(deviceId);
            }
        }
        Log.e("Debug", "onOSPermissionChanged: " + stateChanges);

    }


    /*Logout Popup*/
    public void logoutPopup() {
        // Cancel just closes the dialog. OK closes it and then either empties the server-side cart
        // first or clears the session at once.
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.logout_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        mDialog.setCancelable(false);
        TextView tv_remove = (TextView) mDialog.findViewById(R.id.tv_remove);
        tv_remove.setText(getResources().getString(R.string.logoutMsg));
        Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // With both a cart location and a unique id stored, logout goes through the
                // server: the empty-cart request is sent, and the session is cleared in
                // onSuccessRedirection case 122. Without a connection only an error is shown and
                // the user stays logged in. With no cart location, clearing happens here directly.
                String location_id = utilObj.getSharedValue("add_to_cart_location_id", "");
                if (!location_id.isEmpty() && !utilObj.getSharedValue("unique_id", "").isEmpty()) {
                    if (NetworkUtils.isConnected(mContext)) {

                        // A slow connection only adds a warning toast; the request is still sent.
                        if (!NetworkUtils.isConnectedFast(mContext)) {
                            utilObj.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
                        }
                        utilObj.showProgressDialog(mContext.getResources()
                                .getString(R.string.pleasewait));

                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "2";
                        request.customer_id = sCustomerId;
                        request.unique_id = utilObj.getSharedValue("unique_id", "");
                        request.location_id = location_id;

                        dataManager.emptyCart(request);

                    } else {

                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
                    }

                } else {


                    // This reset mirrors case 122 in onSuccessRedirection; a key added to one
                    // should be added to the other so both logout paths leave the same state.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    /*erase all saved values for the customer after logout*/
                    utilObj.setSharedValue("customer_id", "");
                    utilObj.setSharedValue("mode", "");
                    AppInstance.loginDetails = null;
                    utilObj.setIntSharedValue("CartCout", 0);
                    utilObj.setSharedValue("unique_id", "");
                    AppInstance.CouponCode = "";
                    AppInstance.tipAmount = "";
                    AppInstance.getLocationSettings = null;
                    utilObj.setSharedValue("add_to_cart_location_id", "");
                    utilObj.setSharedValue("location_name", "");
                    utilObj.setSharedValue("early_closing_status_value", "true");
                    utilObj.setSharedValue("email", "");
                    utilObj.setSharedValue("contact_number", "");
                    utilObj.setSharedValue("location_id", "");
                    // Runs after the explicit resets and also clears the profile keys. Stored
                    // delivery addresses are then deleted between opening and closing the
                    // database.
                    clearSharedPreferencesValues();
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();
                    // Starts this activity again with NEW_TASK and CLEAR_TASK, which replaces the
                    // whole task, so the new instance builds its drawer and screens from the
                    // cleared preferences.
                    Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        });
        mDialog.show();

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * ll_head is the drawer panel; this opens it when closed and closes it when open.
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }


    /*set the bottom tab layout visiablity from the fragments accordingly.*/
    public void hideShowBottomNavigationView(boolean isVisiable) {
        // GONE rather than INVISIBLE, so the bar gives up its layout space while hidden.
        if (isVisiable) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * Progress is hidden for every task id; ids without a case below do nothing else.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        utilObj.hideProgressDialog();
        switch (taskID) {

            // Profile update accepted: closes the update popup and writes the values that were
            // sent into preferences.
            case 107:
                utilObj.hideProgressDialog();
                mUpdateDialog.dismiss();
                /*Saving the Updated Profile data in preferences*/
                saveProfileValuesInPreferences();
                break;
            // Cart emptied during logout: performs the same reset as the direct path in
            // logoutPopup, then restarts the activity in a new task.
            case 122:
                utilObj.setSharedValue("add_to_cart_location_id", "");
                utilObj.setIntSharedValue("CartCout", 0);
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                /*erase all saved values for the customer after logout*/
                utilObj.setSharedValue("customer_id", "");
                utilObj.setSharedValue("mode", "");
                AppInstance.loginDetails = null;
                utilObj.setSharedValue("unique_id", "");
                AppInstance.CouponCode = "";
                AppInstance.tipAmount = "";
                AppInstance.getLocationSettings = null;
                utilObj.setSharedValue("location_name", "");
                utilObj.setSharedValue("add_to_cart_location_id", "");
                utilObj.setSharedValue("email", "");
                utilObj.setSharedValue("contact_number", "");
                utilObj.setSharedValue("early_closing_status_value", "true");
                utilObj.setSharedValue("location_id", "");
                clearSharedPreferencesValues();
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
            // Signs out of the Facebook SDK session, then clears the back stack, customer details,
            // saved addresses, cart count, unique id, coupon and tip before restarting the
            // activity.
            case 135:
                LoginManager.getInstance().logOut(); //Logout the facebook login session
                /*Clear the fragment contents after logout*/
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                /*Clear the customer details*/
                AppInstance.loginDetails = null;
                clearSharedPreferencesValues();

                /*clear the saved addresses*/
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                /*Reset the Cart Count and set to default value */
                utilObj.setIntSharedValue("CartCout", 0);
                utilObj.setSharedValue("unique_id", "");
                AppInstance.CouponCode = "";
                AppInstance.tipAmount = "";
                Intent intent = new Intent(DashboardActivity.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * After profile Updated with new details this method is used to save those details in preferences.
     */
    private void saveProfileValuesInPreferences() {
        // These keys match the ones showUpdateProfilePopUp reads for prefilling and
        // clearSharedPreferencesValues resets, so renaming one means renaming it in all three
        // places.
        utilObj.setSharedValue("FirstName", sFirstName);
        utilObj.setSharedValue("LastName", sLastName);
        utilObj.setSharedValue("email", sEmail);
        utilObj.setSharedValue("contact_number", sContactNo);
        utilObj.setSharedValue("Birthday", sBirthday);
        utilObj.setSharedValue("Annivarsary", sAnniversary);
        utilObj.setSharedValue("EmailSpecial", sEmailSpecial);
        utilObj.setSharedValue("Text_Special", sTextSpecial);
    }


    /**
     * Resets the login and profile keys and marks profile data as unavailable. unique_id,
     * location_id, the cart count and the early-closing flag are not touched here and are left for
     * callers to reset.
     */
    private void clearSharedPreferencesValues() {
        utilObj.setBooleanSharedValue("ProfileDataAvailable", false);
        utilObj.setSharedValue("customer_id", "");
        utilObj.setSharedValue("mode", "");
        utilObj.setSharedValue("add_to_cart_location_id", "");
        utilObj.setSharedValue("location_name", "");
        utilObj.setSharedValue("FirstName", "");
        utilObj.setSharedValue("LastName", "");
        utilObj.setSharedValue("email", "");
        utilObj.setSharedValue("contact_number", "");
        utilObj.setSharedValue("Birthday", "");
        utilObj.setSharedValue("Annivarsary", "");
        utilObj.setSharedValue("EmailSpecial", "");
        utilObj.setSharedValue("Text_Special", "");
    }

    /**
     * Only below API 25, and only when the system scale exceeds 1.1, is the scale forced back to
     * 1.0. For example, 1.3 becomes 1.0, and with a density of 3.0 scaledDensity becomes 3.0, so
     * text is sized as at the default setting. A scale of exactly 1.1 is kept.
     */
    public void adjustFontScale(Configuration configuration) {
        /*limit large system font scales to the default scale on older versions*/
        if (Build.VERSION.SDK_INT < 25) {
            if (configuration.fontScale > 1.1) {
                configuration.fontScale = 1.0f;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                // Writes the clamped configuration into the base context's resources so later
                // inflation uses it.
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except request code 64207 with RESULT_OK is passed on to a new
        // NormalSignInFragment created with argument 1.
        if (requestCode != 64207 || resultCode != RESULT_OK) {
            NormalSignInFragment fm = NormalSignInFragment.newInstance(1);
            fm.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides progress and shows the message; an open update popup stays up so the user can submit
     * again.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, errorMessage);
    }

    // BottomReward Icon is visible for both NonLogged and LoggedIn Users
    // On Click without a Login the flow is Login
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returns true for every item, which tells the navigation view to show it as selected. The
        // home item sets ConditionalConstant.ISBottomNavigationClicked before showing the
        // dashboard.
        switch (item.getItemId()) {
            case R.id.navigation_home:
                Constants.ConditionalConstant.ISBottomNavigationClicked = true;
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            // Rewards checks a freshly read customer id: logged-in users get RewardsFragment, and
            // others get NormalSignInFragment with argument 2.
            case R.id.navigation_rewards:
                // To get the LoggedIn userID.
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                // Check for the ID is empty
                if (!sCustomerId.isEmpty()) {
                    commitStack(new RewardsFragment(), RewardsFragment.class.getSimpleName());
                } else {
                    // LoggedOut User goes to SignIn and Register Screen
                    commitStack(NormalSignInFragment.newInstance(2), NormalSignInFragment.class.getSimpleName());
                }
                break;
            case R.id.navigation_support:
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                commitStack(ContactUsFragment.newInstance(), ContactUsFragment.class.getSimpleName());
                break;
        }
        return true;
    }

}
