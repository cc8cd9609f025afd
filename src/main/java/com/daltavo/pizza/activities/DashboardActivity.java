/*
 * Hosts the app's main screen: one fragment container (frmlayout), a navigation drawer, a bottom
 * navigation bar, a forced profile-completion sheet and the logout flow. onCreate and onNewIntent
 * follow the same steps. initData loads helpers, views and login state from shared preferences.
 * bindControls then shows one of three drawer lists, and the incoming intent decides whether order
 * history or the main dashboard is shown. Profile and cart calls go through DataManager, which
 * reports back through onSuccessRedirection or onFailureRedirection by task ID. Shared-preference
 * keys, AppInstance statics and the s* fields carry state between the popup, the callbacks and the
 * save and clear helpers.
 */
package com.daltavo.pizza.activities;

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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.daltavo.pizza.R;
import com.daltavo.pizza.adapters.DrawerListAdapter;
import com.daltavo.pizza.dataobject.AppInstance;
import com.daltavo.pizza.fragments.AboutUsFragment;
import com.daltavo.pizza.fragments.ChangePasswordFragment;
import com.daltavo.pizza.fragments.ContactUsFragment;
import com.daltavo.pizza.fragments.FavoriteFragment;
import com.daltavo.pizza.fragments.LoyaltyPointsFragment;
import com.daltavo.pizza.fragments.MainDashboard;
import com.daltavo.pizza.fragments.MyAccountFragment;
import com.daltavo.pizza.fragments.NormalSignInFragment;
import com.daltavo.pizza.fragments.OrderHistoryFragment;
import com.daltavo.pizza.fragments.PrivacyPolicyFragment;
import com.daltavo.pizza.fragments.RegistrationFragment;
import com.daltavo.pizza.fragments.RewardsFragment;
import com.daltavo.pizza.helpers.DBOperations;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.interfaces.ServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.models.OrderResponse;
import com.daltavo.pizza.utils.Constants;
import com.daltavo.pizza.utils.NetworkUtils;
import com.daltavo.pizza.utils.Utility;
import com.daltavo.pizza.widget.MyTextWatcher;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * DataManager is built with this activity as both of its callback arguments, so server results
 * arrive in onSuccessRedirection and onFailureRedirection below. Push-subscription changes arrive
 * in onOSSubscriptionChanged.
 */
public class DashboardActivity extends FragmentActivity implements RetrofitServiceRedirection,
        ServiceRedirection, View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver {

    /**
     * Used only as the log tag for the drawer listener's events.
     */
    private String TAG = "drawer_action";
    /**
     * Title arrays for the three drawer lists. Each stays null until setDrawerType fills the one
     * for the list it shows.
     */
    public String navMenuTitles[] = null, navMenuTitlesAfterLogin[] = null,
            navMenuTitlesFacebook[] = null;
    /**
     * The drawer view itself. It is the argument to every isDrawerOpen, openDrawer and closeDrawer
     * call in this class.
     */
    public LinearLayout ll_head;
    /**
     * Set to true on the first back press when the fragment back stack is empty, and reset to
     * false 2000 ms later by a posted Runnable.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private ListView mlv_menu_list, mlv_menu_list_after_login, mlv_menu_list_facebook_users;
    private BottomNavigationView bottomNavigationView;
    private Utility utilObj;
    private DataManager dataManager;
    /**
     * sCustomerId, sEmail and sContactNo are loaded by initData. The names, dates and notification
     * flags are filled by the update popup's validation and the date picker.
     * saveProfileValuesInPreferences writes these exact fields after a successful update.
     */
    private String intentDataInfo = "", sCustomerId, sEmail, sContactNo, sBirthday = "",
            sAnniversary = "", mode, sEmailSpecial = "", sTextSpecial = "", sFirstName = "",
            sLastName = "";
    /**
     * Opened and closed around each delete of delivery addresses during logout.
     */
    private DBOperations mDBOperations;
    /**
     * Kept as a field so the task 107 branch of onSuccessRedirection can dismiss the sheet created
     * in showUpdateProfilePopUp.
     */
    private BottomSheetDialog mUpdateDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized here, before any logout path calls LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Runs before setContentView so the layout is inflated with the clamped font scale.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.dashboard);
        // Registers for push-subscription changes so the push user ID can be stored under
        // "unique_device_identifier".
        OneSignal.addSubscriptionObserver(this);
        // initData must run before bindControls, which uses the views, utilObj and login fields
        // that initData sets.
        initData();
        bindControls();

        utilObj.hideVirtualKeyboard();
        Intent intentData = getIntent();
        // A new unique ID is made only when none is stored. Logout clears it, so the next start
        // creates a fresh one.
        if (utilObj.getSharedValue("unique_id", "").isEmpty()) {
            createUniqueId();
        }

        if (intentData != null) {
            // The extra is compared case-insensitively with the order_confirm_activity string
            // resource. A null or empty extra falls to the dashboard branch.
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");

            if (intentDataInfo != null && !intentDataInfo.isEmpty() &&
                    intentDataInfo.equalsIgnoreCase(getResources().getString(R.string
                            .order_confirm_activity))) {
                // Popping every entry inclusively makes order history the root screen, so a back
                // press then reaches the double-back exit logic.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager
                            .POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class
                        .getSimpleName());
            } else {
                // A logged-in user (non-empty customer_id) with no stored email or phone gets the
                // non-cancelable profile sheet. Otherwise the login-success message is shown
                // through errorPopup.
                if (!sCustomerId.isEmpty()) {
                    if (sEmail.isEmpty() || sContactNo.isEmpty()) {
                        showUpdateProfilePopUp();
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R
                                .string.successLogin));
                    }
                }
                // The main dashboard is shown whether or not a customer is logged in.
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
        printHashKey();
    }

    /**
     * Builds the ID from the current milliseconds followed by the literal suffix "192". For
     * example, 1234 ms gives "1234192". The result is saved under "unique_id".
     */
    private void createUniqueId() {
        Long tsLong = System.currentTimeMillis();
        String uniqueId = tsLong.toString() + "192";
        Log.e("Unique Id:", uniqueId);
        utilObj.setSharedValue("unique_id", uniqueId);
    }

    /**
     * Computes a SHA digest of each signing certificate and logs it in Base64. Both checked
     * exceptions are swallowed, so a failure only means nothing is logged.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Repeats onCreate's routing for an intent delivered to the running instance. It re-runs
     * initData and bindControls so login state and the drawer list are reloaded. It skips the
     * font, unique-ID and hash-key steps.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
        bindControls();
        Intent intentData = getIntent();
        if (intentData != null) {
            // The extra is read from the delivered intent argument, while the null check above
            // tests getIntent().
            intentDataInfo = intent.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty() &&
                    intentDataInfo.equalsIgnoreCase(getResources().getString(R.string
                            .order_confirm_activity))) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager
                            .POP_BACK_STACK_INCLUSIVE);
                }

                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class
                        .getSimpleName());
            } else {
                if (!sCustomerId.isEmpty()) {
                    if (sEmail.isEmpty() || sContactNo.isEmpty()) {
                        showUpdateProfilePopUp();
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R
                                .string.successLogin));
                    }
                }

                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
    }

    /**
     * The sheet is not cancelable. In this class it is dismissed only by the task 107 branch of
     * onSuccessRedirection, so a failed update leaves it open.
     */
    private void showUpdateProfilePopUp() {
        mUpdateDialog = new BottomSheetDialog(mContext);
        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mUpdateDialog.setCancelable(false);

        final TextInputLayout inLayFirstName = (TextInputLayout) mUpdateDialog.findViewById(R.id
                .inLayFirstName_UpdatePopup);
        final TextInputLayout inLayLastName = (TextInputLayout) mUpdateDialog.findViewById(R.id
                .inLayLastName_UpdatePopup);
        final TextInputLayout inLayEmail = (TextInputLayout) mUpdateDialog.findViewById(R.id
                .inLayEmail_UpdatePopup);
        final TextInputLayout inLayPhoneNo = (TextInputLayout) mUpdateDialog.findViewById(R.id
                .inLayPhoneNo_UpdatePopup);
        final TextInputLayout inLayBirthday = (TextInputLayout) mUpdateDialog.findViewById(R.id
                .inLayBirthday_UpdatePopup);
        final TextInputLayout inLayAnniversary = (TextInputLayout) mUpdateDialog
                .findViewById(R.id.inLayAnniversary_UpdatePopup);

        final EditText edFirstName = (EditText) mUpdateDialog.findViewById(R.id.edFirstName_UpdatePopup);
        final EditText edLastName = (EditText) mUpdateDialog.findViewById(R.id.edLastName_UpdatePopup);
        final EditText edEmail = (EditText) mUpdateDialog.findViewById(R.id.edEmail_UpdateProfile);
        final EditText edPhoneNo = (EditText) mUpdateDialog.findViewById(R.id.edPhoneNo_UpdateProfile);
        final EditText edBirthday = (EditText) mUpdateDialog.findViewById(R.id.edBirthday_UpdateProfile);
        final EditText edAnniversary = (EditText) mUpdateDialog.findViewById(R.id
                .edAnniversary_UpdateProfile);

        final CheckBox chBxEmailSpecial = (CheckBox) mUpdateDialog.findViewById(R.id
                .chBxEmailSpecial_UpdateProfile);
        final CheckBox chBxTextSpecial = (CheckBox) mUpdateDialog.findViewById(R.id
                .chBxTextSpecial_UpdateProfile);

        Button bUpdate = (Button) mUpdateDialog.findViewById(R.id.bUpdateProfile);

        // Prefills the fields from shared preferences. The "Annivarsary" key must match the
        // spelling used in saveProfileValuesInPreferences and clearSharedPreferencesValues.
        edFirstName.setText(utilObj.getSharedValue("FirstName", ""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email", ""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number", ""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        // The date fields show a month name, but the request needs the "M/D" form. The stored
        // values are therefore seeded here and replaced only when the picker sets a new date.
        sBirthday = utilObj.getSharedValue("Birthday", "");
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Tapping a date field opens the picker. Type 1 writes sBirthday and type 2 writes
        // sAnniversary.
        edBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog(edBirthday, 1);
            }
        });

        edAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog(edAnniversary, 2);
            }
        });

        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation also copies every field into the s* members, so both the request
                // below and the later save use the validated, trimmed values.
                if (isProfileValidate()) {
                    utilObj.showProgressDialog(mContext.getResources().getString(R.string
                            .pleasewait));
                    // onSuccessRedirection's task 107 branch is the one that dismisses this sheet
                    // and persists the fields. Failures only show the error and keep the sheet
                    // open.
                    OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    // The restaurant ID is the fixed literal "19", the same value the logout cart
                    // request uses.
                    request.restaurant_id = "19";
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

            // Validates the update profile popup
            private boolean isProfileValidate() {
                // Checks run in a fixed order and stop at the first failure, so only one error
                // shows at a time. For example, an empty first name together with a bad email
                // marks only the first-name field.
                boolean flag = false;
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
                // An empty birthday box clears sBirthday. A non-empty box keeps the picker's "M/D"
                // value, not the displayed text.
                sBirthday = edBirthday.getText().toString().trim().isEmpty() ? "" : sBirthday;
                sAnniversary = edAnniversary.getText().toString().trim().isEmpty() ? "" :
                        sAnniversary;

                // Checkbox states become the strings "1" or "0" for the request and for
                // preferences.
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
                    inLayFirstName.setError(mContext.getResources().getString(R.string
                            .validFirstNameErr));

                } else if (sLastName.isEmpty()) {
                    inLayLastName.setError(mContext.getResources().getString(R.string
                            .validLastNameErr));

                } else if (sEmail.isEmpty()) {
                    inLayEmail.setError(mContext.getResources().getString(R.string
                            .validEmailErr));
                } else if (!utilObj.checkEmail(sEmail)) {
                    inLayEmail.setError(mContext.getResources().getString(R.string
                            .validateEmailErr));
                } else if (sContactNo.isEmpty()) {
                    inLayPhoneNo.setError(mContext.getResources().getString(R.string
                            .noPhoneNoEnterMsg));
                } else if (sContactNo.length() < 10) {
                    inLayPhoneNo.setError(mContext.getResources().getString(R.string
                            .invalidPhoneNoMsg));
                } else {
                    // Reached only when every earlier check has passed.
                    flag = true;
                }

                return flag;
            }
        });

        mUpdateDialog.show();
    }

    /**
     * Opens a picker that starts on today's date.
     */
    private void datePickerDialog(final EditText editText, final int type) {

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based. Picking March 5 gives monthOfYear 2, so the
                        // stored value becomes "3/5" and the field shows "March 5" using the
                        // default locale's month names.
                        if (type == 1) {
                            int month = monthOfYear + 1;
                            sBirthday = month + "/" + dayOfMonth;
                        } else if (type == 2) {
                            int month = monthOfYear + 1;
                            sAnniversary = month + "/" + dayOfMonth;
                        }
                        editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " +
                                dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        // Hides the year part of the picker header
        if (dpd != null) {
            // The header is reached by child position, so this depends on the platform
            // DatePicker's internal view layout.
            ViewGroup dpView = (ViewGroup) dpd.getDatePicker().getChildAt(0);
            dpView.getChildAt(0).setVisibility(View.GONE);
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
     * Can run more than once (onCreate and onNewIntent). Each call replaces utilObj, dataManager
     * and mDBOperations and re-finds the views.
     */
    private void initData() {
        mContext = this;
        utilObj = new Utility(this);
        utilObj.hideVirtualKeyboard();
        dataManager = new DataManager(this, this);
        mDBOperations = new DBOperations(mContext);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        mlv_menu_list = (ListView) findViewById(R.id.lv_menu_list);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        mlv_menu_list_after_login = (ListView) findViewById(R.id.lv_menu_list_after_login);
        // These three values decide the profile-popup check in onCreate and onNewIntent.
        // setDrawerType re-reads customer_id and mode itself.
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        sEmail = utilObj.getSharedValue("email", "");
        sContactNo = utilObj.getSharedValue("contact_number", "");
        mode = utilObj.getSharedValue("mode", "");
        mlv_menu_list_facebook_users = (ListView) findViewById(R.id.lv_menu_list_facebook_users);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 8000 is the only one handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8000: {
                // The flag is true only if every entry is granted. For example, [GRANTED, DENIED]
                // sets it false and stops at index 1, and an empty result array leaves it false.
                boolean allgranted = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }

                // The rationale dialog appears only when permission was refused and the system
                // still allows asking for phone state or fine location. If neither may be asked
                // again, nothing is shown.
                if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Asks again with the same code 8000, so the answer comes back through
                            // this method.
                            ActivityCompat.requestPermissions(DashboardActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_FINE_LOCATION}, 8000);
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Stores the given push user ID, or the current milliseconds as a string when it is null. The
     * observer calls it only while the key is empty, so the first stored value is kept.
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
     * Depends on initData having found the views. All three drawer lists get listeners even though
     * setDrawerType shows only one of them.
     */
    private void bindControls() {
        setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new
                DrawerItemClickListenerFacebook());
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /**
     * Re-reads customer_id and mode on each call, then shows exactly one list. For example, a
     * customer "42" with mode "Twitter" gets the Facebook list because of equalsIgnoreCase, while
     * a customer with an empty mode gets the guest list.
     */
    public void setDrawerType() {

        sCustomerId = utilObj.getSharedValue("customer_id", "");
        mode = utilObj.getSharedValue("mode", "");

        if (!sCustomerId.isEmpty() && mode.equalsIgnoreCase("normal")) {

            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.VISIBLE);
            navMenuTitlesAfterLogin = getResources().getStringArray(R.array
                    .navigation_drawer_items_array_after_login);
            DrawerListAdapter adapterAfterLogin = new DrawerListAdapter(this,
                    navMenuTitlesAfterLogin);
            mlv_menu_list_after_login.setAdapter(adapterAfterLogin);

        } else if (!sCustomerId.isEmpty() && (mode.equalsIgnoreCase("facebook") ||
                mode.equalsIgnoreCase("twitter"))) {

            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.VISIBLE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitlesFacebook = getResources().getStringArray(R.array
                    .navigation_drawer_items_facebook);
            DrawerListAdapter adapterFacebook = new DrawerListAdapter(this,
                    navMenuTitlesFacebook);
            mlv_menu_list_facebook_users.setAdapter(adapterFacebook);

        } else {
            mlv_menu_list.setVisibility(View.VISIBLE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            // Set the adapter for the list view
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }

        // Removing before adding keeps repeated calls, such as the one from onNewIntent, from
        // registering the listener twice.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);

    }

    // Replaces the content fragment and adds the transaction to the back stack
    public void commitAndAddToBackStack(Fragment fragment, String TAG) {
        // Stored under TAG in the back stack, so onBackPressed pops it. commitAllowingStateLoss
        // lets it run after state is saved, at the risk of losing it on restore.
        getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, TAG)
                .addToBackStack(TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Looks for a back-stack entry named with the fragment's fully qualified class name. If one is
     * found, the stack is popped back to it and the passed instance is not used. Otherwise the
     * container is replaced.
     */
    public void commitStack(Fragment fragment, String TAG) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getFragmentManager();
        boolean fragmentPopped = false;
        try {
            // Flag 0 pops only the entries above the named one, leaving it on top. An
            // IllegalStateException leaves fragmentPopped false, so the replace still runs.
            fragmentPopped = manager.popBackStackImmediate
                    (backStateName, 0);
        } catch (IllegalStateException e) {

        }
        if (!fragmentPopped) { //fragment not in back stack, create it.
            // This replace is not added to the back stack, so a back press does not return to the
            // previous screen.
            getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * A non-empty back stack is popped first. Otherwise a second press within 2000 ms of the first
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg),
                    Toast.LENGTH_LONG);

            // The delayed reset closes the exit window. A second press after 2000 ms shows the
            // toast again instead of exiting.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Acts only on the change from unsubscribed to subscribed, which is when the push user ID is
     * read. Every change is logged.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if (!stateChanges.getFrom().getSubscribed() && stateChanges.getTo().getSubscribed()) {
            String deviceId = stateChanges.getTo().getUserId();
            if (utilObj.getSharedValue("unique_device_identifier", "").isEmpty()) {
                getDeviceImei(deviceId);
            }
        }
        Log.e("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    /**
     * When no cart location or no unique ID is stored, everything is cleared locally and the
     * activity restarts. Otherwise the server cart is emptied first, and the task 122 branch of
     * onSuccessRedirection performs the same clearing.
     */
    public void logoutPopup() {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.logout_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        TextView tv_remove = (TextView) mDialog.findViewById(R.id.tv_remove);
        tv_remove.setText(getResources().getString(R.string.logoutMsg));
        Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();

                final String location_id = utilObj.getSharedValue
                        ("add_to_cart_location_id", "");

                if (location_id.isEmpty() ||
                        utilObj.getSharedValue("unique_id", "").isEmpty()) {
                    // Clears the fragment back stack before wiping the login state.
                    getFragmentManager().popBackStack(null, FragmentManager
                            .POP_BACK_STACK_INCLUSIVE);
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
                    // This key is set to "true" rather than cleared.
                    utilObj.setSharedValue("early_closing_status_value", "true");
                    utilObj.setSharedValue("email", "");
                    utilObj.setSharedValue("contact_number", "");
                    utilObj.setSharedValue("location_id", "");

                    // Also clears ProfileDataAvailable, names, dates and notification flags, which
                    // the lines above do not reset.
                    clearSharedPreferencesValues();

                    // The database is opened just for the delete and closed right after.
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();

                    // CLEAR_TASK with NEW_TASK restarts this activity as the only one in its task,
                    // so onCreate runs again with guest state and shows the guest drawer.
                    Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {
                    // A slow connection only triggers a warning toast. The empty-cart call is
                    // still made.
                    if (NetworkUtils.isConnected(mContext)) {
                        if (!NetworkUtils.isConnectedFast(mContext)) {
                            utilObj.showToast(mContext,mContext.getResources().getString(R
                                    .string.slowInternetNetwork), Toast.LENGTH_LONG);
                        }
                        utilObj.showProgressDialog(mContext.getResources().getString(R.string
                                .pleasewait));
                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "19";
                        request.customer_id = sCustomerId;
                        request.unique_id = utilObj.getSharedValue("unique_id", "");
                        request.location_id = location_id;
                        dataManager.emptyCart(request);
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string
                                .noNetwork));
                    }
                }
            }

        });
        mDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * Opens or closes the ll_head drawer, depending on whether it is open now.
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }

    // DrawerLayout.DrawerListener
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        // Field initializers run when the activity is constructed, so this listener exists before
        // setDrawerType registers it. Its callbacks only log.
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
     * GONE also removes the bar's layout space, unlike INVISIBLE.
     */
    public void hideShowBottomNavigationView(boolean isVisiable) {
        if (isVisiable) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden for every task ID. IDs not listed below do nothing else.
        utilObj.hideProgressDialog();
        switch (taskID) {
            case 122:

                // Task 122 wipes the cart count, login, coupon, tip, location and contact values
                // and the delivery addresses, then restarts the activity in a fresh task.
                utilObj.setSharedValue("add_to_cart_location_id", "");
                utilObj.setIntSharedValue("CartCout", 0);

                getFragmentManager().popBackStack(null, FragmentManager
                        .POP_BACK_STACK_INCLUSIVE);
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
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                break;

            case 135:

                // Task 135 also logs out of the Facebook SDK. Unlike 122, it leaves location_id,
                // early_closing_status_value and AppInstance.getLocationSettings as they are.
                LoginManager.getInstance().logOut();
                getFragmentManager().popBackStack(null, FragmentManager
                        .POP_BACK_STACK_INCLUSIVE);
                AppInstance.loginDetails = null;
                clearSharedPreferencesValues();
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                utilObj.setIntSharedValue("CartCout", 0);
                utilObj.setSharedValue("unique_id", "");
                AppInstance.CouponCode = "";
                AppInstance.tipAmount = "";
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case 107:

                utilObj.hideProgressDialog();
                // Requires that showUpdateProfilePopUp has already created mUpdateDialog.
                mUpdateDialog.dismiss();
                saveProfileValuesInPreferences();
                break;
        }
    }

    /**
     * Writes the values captured by isProfileValidate and the date picker. Birthday and
     * anniversary are saved in "M/D" form.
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
     * Resets login and profile keys. It does not touch unique_id, CartCout or AppInstance fields,
     * which callers reset themselves.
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
        // Results other than a successful code 64207 are forwarded to a newly created
        // NormalSignInFragment. That instance is not added to the fragment manager.
        if (requestCode != 64207
                || resultCode != RESULT_OK) {
            NormalSignInFragment fragment = NormalSignInFragment.newInstance(1);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Shows the server's message. An open update sheet stays open so the user can retry.
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, errorMessage);
    }


    /**
     * Handles the guest drawer list. The item is chosen by position in selectItem.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //To Close The Drawer When Item Is Selected
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }

            selectItem(position);
        }
    }

    /**
     * Handles the drawer list for users logged in with mode "normal". The item is chosen by
     * position in selectNormalItem.
     */
    private class DrawerItemClickListenerAfterLogin implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //To Close The Drawer When Item Is Selected
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }

            selectNormalItem(position);
        }
    }

    /**
     * Handles the drawer list for users logged in with mode "facebook" or "twitter". The item is
     * chosen by position in selectFacebookItem.
     */
    private class DrawerItemClickListenerFacebook implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //To Close The Drawer When Item Is Selected
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }

            selectFacebookItem(position);
        }
    }

    /**
     * Positions 0 to 4 must follow the order of navigation_drawer_items_array. Any other position
     * does nothing.
     */
    private void selectItem(int position) {

        switch (position) {
            case 0:
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case 1:
                commitStack(NormalSignInFragment.newInstance(0), NormalSignInFragment.class
                        .getSimpleName());
                break;
            case 2:
                commitStack(RegistrationFragment.newInstance(false), RegistrationFragment.class
                        .getSimpleName());
                break;
            case 3:
                commitStack(AboutUsFragment.newInstance(), AboutUsFragment.class.getSimpleName());
                break;
            case 4:
                commitStack(PrivacyPolicyFragment.newInstance(), PrivacyPolicyFragment.class
                        .getSimpleName());
                break;
        }
    }

    /**
     * Positions 0 to 8 must follow navigation_drawer_items_array_after_login. Position 8 opens the
     * logout confirmation instead of a fragment.
     */
    private void selectNormalItem(int position) {
        switch (position) {
            case 0:
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case 1:
                commitStack(MyAccountFragment.newInstance(), MyAccountFragment.class
                        .getSimpleName());
                break;
            case 2:
                commitStack(ChangePasswordFragment.newInstance(), ChangePasswordFragment.class
                        .getSimpleName());
                break;
            case 3:
                commitStack(FavoriteFragment.newInstance(), FavoriteFragment.class.getSimpleName());
                break;
            case 4:
                commitStack(LoyaltyPointsFragment.newInstance(0), LoyaltyPointsFragment.class
                        .getSimpleName());
                break;
            case 5:
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class
                        .getSimpleName());
                break;
            case 6:
                commitStack(AboutUsFragment.newInstance(), AboutUsFragment.class.getSimpleName());
                break;
            case 7:
                commitStack(PrivacyPolicyFragment.newInstance(), PrivacyPolicyFragment.class
                        .getSimpleName());
                break;
            case 8:
                logoutPopup();
                break;
        }

    }

    /**
     * Positions 0 to 7 must follow navigation_drawer_items_facebook. This list has no
     * change-password entry, so logout sits at position 7.
     */
    private void selectFacebookItem(int position) {

        switch (position) {
            case 0:
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case 1:
                commitStack(MyAccountFragment.newInstance(), MyAccountFragment.class
                        .getSimpleName());
                break;
            case 2:
                commitStack(FavoriteFragment.newInstance(), FavoriteFragment.class.getSimpleName());
                break;
            case 3:
                commitStack(LoyaltyPointsFragment.newInstance(0), LoyaltyPointsFragment.class
                        .getSimpleName());
                break;
            case 4:
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class
                        .getSimpleName());
                break;
            case 5:
                commitStack(AboutUsFragment.newInstance(), AboutUsFragment.class.getSimpleName());
                break;
            case 6:
                commitStack(PrivacyPolicyFragment.newInstance(), PrivacyPolicyFragment.class
                        .getSimpleName());
                break;
            case 7:
                logoutPopup();
                break;

        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true afterwards marks the tapped item as selected.
        switch (item.getItemId()) {
            case R.id.navigation_home:
                // The static flag is set before the dashboard is committed.
                Constants.ConditionalConstant.ISBottomNavigationClicked = true;
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;

            case R.id.navigation_rewards:
                // Login is re-checked at tap time. Without a customer_id the sign-in screen opens
                // instead of rewards.
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                if (!sCustomerId.isEmpty()) {
                    commitStack(new RewardsFragment(), RewardsFragment.class.getSimpleName());
                } else {
                    commitStack(NormalSignInFragment.newInstance(2), NormalSignInFragment.class
                            .getSimpleName());
                }
                break;

            case R.id.navigation_support:
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                commitStack(ContactUsFragment.newInstance(), ContactUsFragment.class
                        .getSimpleName());
                break;
        }
        return true;
    }

    // Resets an enlarged system font scale to normal on older devices
    public void adjustFontScale(Configuration configuration) {
        // Applies only below API 25, and only when the scale is above 1.1. For example, a scale of
        // 1.3 on a density of 2.0 becomes 1.0 with scaledDensity 2.0, while exactly 1.1 is left
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
            if (configuration.fontScale > 1.1) {
                configuration.fontScale = (float) 1.0;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }
        }
    }
}
