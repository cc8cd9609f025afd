/*
 * Hosts the app's fragments in the single container R.id.frmlayout and routes navigation-drawer
 * and bottom-navigation taps to them through commitStack. Login state lives in shared preferences
 * read through Utility: the stored customer id and mode choose which of three drawer lists is
 * shown, and logout clears those keys before restarting the activity. Server calls go through a
 * DataManager built with this activity as its callback, so results come back to
 * onSuccessRedirection keyed by task id (107, 122, 135) or to onFailureRedirection. initData must
 * run after setContentView and before bindControls, because bindControls uses the views and
 * Utility that initData assigns.
 */
package com.prisavan.ground.activities;

import android.Manifest;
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
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.prisavan.ground.R;
import com.prisavan.ground.adapters.DrawerListAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.fragments.AboutUsFragment;
import com.prisavan.ground.fragments.ChangePasswordFragment;
import com.prisavan.ground.fragments.ContactUsFragment;
import com.prisavan.ground.fragments.FavoriteFragment;
import com.prisavan.ground.fragments.LoyaltyPointsFragment;
import com.prisavan.ground.fragments.MainDashboard;
import com.prisavan.ground.fragments.MyAccountFragment;
import com.prisavan.ground.fragments.NormalSignInFragment;
import com.prisavan.ground.fragments.OrderHistoryFragment;
import com.prisavan.ground.fragments.PrivacyPolicyFragment;
import com.prisavan.ground.fragments.RegistrationFragment;
import com.prisavan.ground.fragments.RewardsFragment;
import com.prisavan.ground.helpers.DBOperations;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.interfaces.ServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.OrderResponse;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;
import com.prisavan.ground.widget.MyTextWatcher;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Implements both redirection interfaces so the DataManager created in initData reports here, and
 * implements the OneSignal observer that onCreate registers.
 */
public class DashboardActivity extends FragmentActivity implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver {
    /**
     * Log tag used only by drawerListener.
     */
    private String TAG = "drawer_action";
    /**
     * Exactly one of these three lists is made visible by setDrawerType: guest, normal login, or
     * social login.
     */
    private ListView mlv_menu_list, mlv_menu_list_after_login, mlv_menu_list_facebook_users;
    /**
     * The drawer view passed to every open, close and isDrawerOpen call on mDrawerLayout.
     */
    public LinearLayout ll_head;
    private BottomNavigationView bottomNavigationView;
    /**
     * Only the title array for the branch setDrawerType takes is loaded; the other two stay as
     * they were, possibly null.
     */
    public String[] navMenuTitles = null;
    public String[] navMenuTitlesAfterLogin = null;
    public String[] navMenuTitlesFacebook = null;
    private DrawerLayout mDrawerLayout;
    private Utility utilObj;
    private Context mContext;
    /**
     * Read from preferences in initData; isProfileValidate later overwrites sEmail and sContactNo
     * with the typed values.
     */
    private String sCustomerId, sEmail, sContactNo, mode;
    /**
     * True only during the 2000 ms after a first back press on an empty back stack; a second press
     * in that window exits.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Extra from the launching intent; when it matches the order-confirm string, the order history
     * screen opens instead of the dashboard.
     */
    private String intentDataInfo = "";
    private DataManager dataManager;
    private DBOperations mDBOperations;
    /**
     * Kept as a field so the profile-update success case in onSuccessRedirection can dismiss it.
     */
    private BottomSheetDialog mUpdateDialog;

    /**
     * Values sent in the profile update and saved on success; birthday and anniversary use the
     * month/day form built by datePickerDialog, e.g. "3/14".
     */
    private String sBirthday = "", sAnniversary = "", sEmailSpecial = "", sTextSpecial = "", sFirstName = "", sLastName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before any layout or LoginManager use in this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Runs before setContentView so the layout is inflated with the clamped font scale.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.dashboard);

        // Subscription changes arrive in onOSSubscriptionChanged, which may store the device
        // identifier.
        OneSignal.addSubscriptionObserver(this);

        // initData first: bindControls dereferences the list views and utilObj that it assigns.
        initData();
        bindControls();

        utilObj.hideVirtualKeyboard();
        // Fire-and-forget: the result arrives later through the anonymous callback and never
        // blocks startup.
        getLatestVersion();

        Intent intentData = getIntent();

        // A unique id is made only when none is stored; logout empties it, so the restarted
        // activity creates a fresh one.
        if(utilObj.getSharedValue("unique_id","").isEmpty())
        {
            createUniqueId();
        }

        if (intentData != null) {

            // getStringExtra gives null when the extra is missing, which the null check below
            // handles.
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");

            // The order-confirm path clears the whole back stack so back does not return to the
            // checkout screens, then shows order history.
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {

                // Logged-in users missing an email or contact number must complete the profile
                // sheet; otherwise a login-success popup shows. The dashboard is committed in both
                // cases and for guests.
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

        // Runs on every launch and only writes log lines.
        printHashKey();
    }

    //Create a unique id when none is stored yet
    private void createUniqueId() {
        // The current time in milliseconds with the literal suffix appended, e.g. 1234567890123
        // gives "1234567890123142".
        Long tsLong = System.currentTimeMillis();
        String uniqueId = tsLong.toString() + "142";
        Log.e("Unique Id:", uniqueId);
        utilObj.setSharedValue("unique_id", uniqueId);
    }

    /**
     * Asks the server for the app's latest version and stores its store link as App_Url, which
     * Order History's Share and Rate Us open. A failure shows nothing.
     */
    private void getLatestVersion() {
        // The same fixed auth token and restaurant id are used by every request built in this
        // activity.
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        // An anonymous callback is used instead of this, so the version result never reaches the
        // task-id switch in onSuccessRedirection.
        new DataManager(this, new RetrofitServiceRedirection() {
            @Override
            public void onSuccessRedirection(int taskID) {
                // The url is read from the static AppInstance.latestVersion, not from a parameter;
                // a null anywhere in that chain throws here.
                utilObj.setSharedValue("App_Url", AppInstance.latestVersion.responseData.response.url);
            }

            @Override
            public void onFailureRedirection(String errorMessage) {
            }
        }).getLatestVersion(request);
    }

    /**
     * For each signing certificate of the installed package, logs the Base64 of its SHA-1 digest
     * under "KeyHash:". Both lookup failures are swallowed without logging.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the standard Java alias for SHA-1; a new digest per signature keeps one
                // certificate's bytes out of the next hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
        bindControls();
        // getIntent() still returns the original launching intent because setIntent is not called,
        // while the extra below is read from the new intent parameter.
        Intent intentData = getIntent();

        if (intentData != null) {

            intentDataInfo = intent.getStringExtra("order_confirm_activity");

            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {

                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    // Clears every back-stack entry so order history becomes the only screen above
                    // the container.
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

    /**
     * Shows a bottom sheet prefilled from preferences for completing the profile. Submitting valid
     * fields sends updateProfile, and the sheet closes only when that succeeds.
     */
    private void showUpdateProfilePopUp() {
        mUpdateDialog = new BottomSheetDialog(mContext);
        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Back and outside taps cannot close the sheet; only the success case in
        // onSuccessRedirection dismisses it.
        mUpdateDialog.setCancelable(false);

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

        edFirstName.setText(utilObj.getSharedValue("FirstName", ""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email", ""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number", ""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        // Seeds the date values from storage so an untouched date field resends the stored value.
        // The key spelling "Annivarsary" must match saveProfileValuesInPreferences and
        // clearSharedPreferencesValues.
        sBirthday = utilObj.getSharedValue("Birthday", "");
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Type 1 makes the picked date fill sBirthday.
        edBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog(edBirthday, 1);
            }
        });
        // Type 2 makes the picked date fill sAnniversary.
        edAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog(edAnniversary, 2);
            }
        });

        // The click only sends the request; progress and the sheet are handled by
        // onSuccessRedirection or onFailureRedirection.
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Validate if all fields are valid
                if (isProfileValidate()) {

                    utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

                    // OrderResponse is reused as the body of the profile-update request;
                    // customer_id comes from the value read in initData.
                    OrderResponse request = new OrderResponse();

                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "14";
                    request.customer_id = sCustomerId;
                    request.setEmail(sEmail);
                    request.setFirst_name(sFirstName);
                    request.setLast_name(sLastName);
                    request.setBirthday(sBirthday);
                    request.setContact_number(sContactNo);
                    request.setAnniversary(sAnniversary);
                    // Checkbox flags go out as the strings "1" or "0" set in isProfileValidate.
                    request.setText_notification(sTextSpecial);
                    request.setEmail_notification(sEmailSpecial);

                    dataManager.updateProfile(request);
                }

            }

            // Reads the fields into the activity fields before any check. The date fields keep the
            // picked month/day value and are only cleared when their text is empty. They keep the
            // typed values even when this returns false. Checks run in order and only the first
            // failing field gets an error.
            private boolean isProfileValidate() {
                boolean validate = false;
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
                if (edBirthday.getText().toString().trim().isEmpty())
                    sBirthday = "";
                if (edAnniversary.getText().toString().trim().isEmpty())
                    sAnniversary = "";

                if (chBxEmailSpecial.isChecked())
                    sEmailSpecial = "1";
                else
                    sEmailSpecial = "0";

                if (chBxTextSpecial.isChecked())
                    sTextSpecial = "1";
                else
                    sTextSpecial = "0";

                // The else-if chain stops at the first empty or invalid field, so only one error
                // is shown per tap.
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
                } else
                    validate = true;

                return validate;
            }
        });

        mUpdateDialog.show();
    }

    /**
     * Opens a date picker at today's date. On selection it stores month/day in the field chosen by
     * type and shows the month name and day in editText. The year is never kept.
     */
    private void datePickerDialog(final EditText editText, final int type) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear, mMonth, mDay;
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        if (type == 1) {
                            // monthOfYear is zero-based, so picking March 14 gives 2 + 1 and
                            // stores "3/14".
                            sBirthday = (monthOfYear + 1) + "/" + dayOfMonth;
                        } else if (type == 2) {
                            sAnniversary = (monthOfYear + 1) + "/" + dayOfMonth;
                        }
                        // Month names come from the default locale, indexed 0 to 11; March 14 is
                        // shown as "March 14" in English.
                        editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);


        // Hide the year part of the picker
        if (dpd != null) {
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
     * Assigns the context, helpers and views, then reads customer id, email, contact number and
     * mode from preferences. It must follow setContentView because it calls findViewById.
     */
    private void initData() {
        mContext = this;
        utilObj = new Utility(this);
        utilObj.hideVirtualKeyboard();
        // Passing this as the callback makes updateProfile and emptyCart results arrive in
        // onSuccessRedirection or onFailureRedirection.
        dataManager = new DataManager(this, this);
        mDBOperations = new DBOperations(mContext);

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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int allGrantedCode = 8000;
        if (requestCode == allGrantedCode) {
            boolean allgranted = false;
            // allgranted ends true only if every entry is granted: [GRANTED, DENIED] breaks at
            // index 1 with false, and an empty array leaves it false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, allGrantedCode);
                    }
                });

                builder.show();

            }
        }
    }

    /**
     * Stores the OneSignal user id as unique_device_identifier. A null id is replaced by the
     * current time in milliseconds as a string.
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
     * setDrawerType runs first so the visible list has its adapter. All three lists get listeners
     * whatever their visibility.
     */
    private void bindControls() {
        setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new DrawerItemClickListenerFacebook());

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /*
    * Set drawer according user logged in or not
    * */
    public void setDrawerType() {
        // Re-reads preferences instead of trusting initData's values, so a call after login or
        // logout reflects the current state.
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        mode = utilObj.getSharedValue("mode", "");

        // mode is compared case-insensitively: "normal" shows the after-login list, "facebook" or
        // "twitter" shows the social list, and an empty customer id or any other mode shows the
        // guest list.
        if (!sCustomerId.isEmpty() && mode.equalsIgnoreCase("normal")) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.VISIBLE);
            navMenuTitlesAfterLogin = getResources().getStringArray(
                    R.array.navigation_drawer_items_array_after_login);
            DrawerListAdapter adapterAfterLogin = new DrawerListAdapter(
                    this, navMenuTitlesAfterLogin);
            mlv_menu_list_after_login.setAdapter(adapterAfterLogin);
        } else if (!sCustomerId.isEmpty() && (mode.equalsIgnoreCase("facebook") || mode.equalsIgnoreCase("twitter"))) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.VISIBLE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitlesFacebook = getResources().getStringArray(
                    R.array.navigation_drawer_items_facebook);
            DrawerListAdapter adapterFacebook = new DrawerListAdapter(
                    this, navMenuTitlesFacebook);
            mlv_menu_list_facebook_users.setAdapter(adapterFacebook);
        } else {
            mlv_menu_list.setVisibility(View.VISIBLE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }

        // Removing before adding keeps repeated calls, as from onNewIntent, from registering the
        // same listener twice.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);
    }

    /**
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        /**
         * Closes the drawer, then maps each position to a screen in the guest array's order.
         * Positions above 4 do nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            switch (position) {
                case 0:
                    commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;
                case 1:
                    // The sign-in argument differs by caller: 0 here, 2 from the rewards tab, 1 in
                    // onActivityResult.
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

    private class DrawerItemClickListenerAfterLogin implements
            ListView.OnItemClickListener {

        /**
         * The same close-then-navigate pattern for the normal-login list. Positions 0 to 8 must
         * follow the array's order, with logout at 8.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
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

    private class DrawerItemClickListenerFacebook implements
            ListView.OnItemClickListener {

        /**
         * The social-login list has no change-password entry, so every later item sits one
         * position earlier and logout is at 7.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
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
     * Replaces the container content and records the transaction on the back stack under
     * fragMentTag. commitStack finds entries by the full class name, so it matches an entry added
     * here only if the tag equals that name.
     */
    public void commitAndAddToBackStack(Fragment fragment, String fragMentTag) {
        // commitAllowingStateLoss commits even after the state is saved; the change can be lost if
        // the activity is later restored.
        getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, fragMentTag).addToBackStack(fragMentTag).commitAllowingStateLoss();
    }

    /**
     * Navigates to fragment. If an entry named by its full class name is on the back stack, the
     * stack pops back to it (flag 0 keeps that entry) and the new instance is discarded. Otherwise
     * it replaces the container without adding a back-stack entry.
     */
    public void commitStack(Fragment fragment, String fragMentTag) {
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getFragmentManager();
        boolean fragmentPopped = false;
        try {
            // popBackStackImmediate throws IllegalStateException after state is saved; that case
            // counts as not popped and falls through to a plain replace.
            fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        } catch (IllegalStateException ex) {
            fragmentPopped = false;
        }
        if (!fragmentPopped) { //fragment not in back stack, create it.
            // No addToBackStack here, so with an empty stack the back key goes to the double-press
            // exit logic.
            getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, fragMentTag).commitAllowingStateLoss();
        }
    }

    /**
     * Only logs drawer events; setDrawerType attaches it.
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
     * Pops one back-stack entry if any exist. On an empty stack, the first press shows a toast and
     * arms a 2000 ms window; a second press inside it exits, and after it the flag resets.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (doubleBackToExitPressedOnce == false) {
                doubleBackToExitPressedOnce = true;
                utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg), Toast.LENGTH_LONG);
                // The Handler is created on the UI thread, so the reset runs there 2000 ms later.
                new Handler().postDelayed(
                        new Runnable() {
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

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            default:
                break;
        }
    }

    /**
     * Opens the drawer if closed and closes it if open.
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }

    /**
     * GONE removes the bar from the layout rather than leaving an empty space.
     */
    public void hideShowBottomNavigationView(boolean isVisiable) {
        if (isVisiable) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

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

    /**
     * Asks for confirmation and then logs out. With a cart location and unique id stored, it needs
     * a connection and finishes in the empty-cart success case. With neither stored, it clears
     * everything locally at once. A cart stored while offline shows an error, and the user stays
     * logged in.
     */
    public void logoutPopup() {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.logout_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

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

                String location_id = utilObj.getSharedValue("add_to_cart_location_id", "");

                if (!location_id.isEmpty() && !utilObj.getSharedValue("unique_id", "").isEmpty()) {
                    if (NetworkUtils.isConnected(mContext)) {
                        // A slow connection only warns; the request is still sent.
                        if (!NetworkUtils.isConnectedFast(mContext)) {
                            utilObj.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                        }
                        utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "14";
                        request.customer_id = sCustomerId;
                        request.unique_id = utilObj.getSharedValue("unique_id", "");
                        request.location_id = location_id;

                        dataManager.emptyCart(request);
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
                    }

                } else {
                    // Clears locally without a server call, resetting the same keys and app state
                    // as the empty-cart success case.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
                    // Also empties the profile fields and resets ProfileDataAvailable; several
                    // keys set just above are written again here.
                    clearSharedPreferencesValues();

                    // Delete Delivery Address
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();

                    // NEW_TASK with CLEAR_TASK replaces the task with a fresh instance, so
                    // onCreate runs again with the guest drawer and creates a new unique id.
                    Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }

            }
        });

        mDialog.show();
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        utilObj.hideProgressDialog();

        switch (taskID) {
            // Logout
            case 135: {
                // Also logs out of the Facebook login manager. Unlike case 122, it leaves
                // location_id, early_closing_status_value and AppInstance.getLocationSettings as
                // they were.
                LoginManager.getInstance().logOut();
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                AppInstance.loginDetails = null;
                clearSharedPreferencesValues();

                // Delete Delivery Address
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                utilObj.setIntSharedValue("CartCout", 0);
                utilObj.setSharedValue("unique_id", "");
                AppInstance.CouponCode = "";
                AppInstance.tipAmount = "";
                Intent intent = new Intent(DashboardActivity.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            break;

            // Empty cart
            case 122: {
                // The cart is emptied on the server, so the stored cart location and count are
                // reset before the rest of the logout clearing.
                utilObj.setSharedValue("add_to_cart_location_id", "");

                //Set CartCount to 0
                utilObj.setIntSharedValue("CartCout", 0);

                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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

                // Delete Delivery Address
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            break;

            // Profile update
            case 107: {
                utilObj.hideProgressDialog();
                // mUpdateDialog is set only by showUpdateProfilePopUp, which sends the update
                // request; this dismissal is the only way that sheet closes.
                mUpdateDialog.dismiss();
                // Stores exactly what isProfileValidate collected and was sent, so the next launch
                // sees a non-empty email and contact number and skips the sheet.
                saveProfileValuesInPreferences();
            }
            break;
        }
    }

    /**
     * Key spellings here must match those read in showUpdateProfilePopUp and emptied in
     * clearSharedPreferencesValues.
     */
    private void saveProfileValuesInPreferences() {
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
     * Resets login and profile keys to empty and ProfileDataAvailable to false. It leaves
     * unique_id and CartCout alone, so callers reset those themselves.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 64207 && resultCode == RESULT_OK) {

        } else {
            NormalSignInFragment fragment = NormalSignInFragment.newInstance(1);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFailureRedirection(String message) {
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, message);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                Constants.ConditionalConstant.ISBottomNavigationClicked = true;
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case R.id.navigation_rewards:
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                if (!sCustomerId.isEmpty()) {
                    commitStack(new RewardsFragment(), RewardsFragment.class.getSimpleName());
                } else {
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

    /**
     * Below API level 25 (N_MR1), a font scale above 1.1 is forced to 1.0 and scaledDensity is
     * recomputed. For example, fontScale 1.3 at density 2.0 gives scaledDensity 2.0 instead of
     * 2.6. On newer versions, or at 1.1 or less, nothing changes.
     */
    public void adjustFontScale(Configuration configuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // fontScale is a float compared with the double 1.1, so a stored 1.1f (about
            // 1.1000000238) also counts as larger and is clamped.
            if(configuration.fontScale > 1.1) {
                // DEVICE IS USING " larger " TEXT SIZE BASELINE.
                configuration.fontScale = (float) 1.0;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                // The base context's resources are updated, so later inflation in this activity
                // uses the clamped scale.
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }
        }
    }
}
