/*
 * Hosts the app's screens in one frame, swapping fragments from a side drawer and a bottom
 * navigation bar and keeping the drawer menu in step with the stored login state. Start-up and
 * each new intent reload cached session values from shared preferences, pick one of three drawer
 * lists, and open either order history or the home screen, prompting first for a missing email or
 * phone number. Network requests go through a DataManager built with this activity, and the
 * activity handles outcomes in onSuccessRedirection by task id and in onFailureRedirection. The
 * profile popup and logout share activity fields such as sCustomerId, sEmail and the profile
 * strings. Logout clears preferences, static AppInstance values and stored delivery addresses,
 * then restarts this activity in a fresh task.
 */
package com.zenvetec.pizza.activities;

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
import com.zenvetec.pizza.R;
import com.zenvetec.pizza.adapters.DrawerListAdapter;
import com.zenvetec.pizza.dataobject.AppInstance;
import com.zenvetec.pizza.fragments.AboutUsFragment;
import com.zenvetec.pizza.fragments.ChangePasswordFragment;
import com.zenvetec.pizza.fragments.ContactUsFragment;
import com.zenvetec.pizza.fragments.FavoriteFragment;
import com.zenvetec.pizza.fragments.LoyaltyPointsFragment;
import com.zenvetec.pizza.fragments.MainDashboard;
import com.zenvetec.pizza.fragments.MyAccountFragment;
import com.zenvetec.pizza.fragments.NormalSignInFragment;
import com.zenvetec.pizza.fragments.OrderHistoryFragment;
import com.zenvetec.pizza.fragments.PrivacyPolicyFragment;
import com.zenvetec.pizza.fragments.RegistrationFragment;
import com.zenvetec.pizza.fragments.RewardsFragment;
import com.zenvetec.pizza.helpers.DBOperations;
import com.zenvetec.pizza.interfaces.RetrofitServiceRedirection;
import com.zenvetec.pizza.interfaces.ServiceRedirection;
import com.zenvetec.pizza.managers.DataManager;
import com.zenvetec.pizza.models.CartRequest;
import com.zenvetec.pizza.models.OrderResponse;
import com.zenvetec.pizza.utils.Constants;
import com.zenvetec.pizza.utils.NetworkUtils;
import com.zenvetec.pizza.utils.Utility;
import com.zenvetec.pizza.widget.MyTextWatcher;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/*
Dashboard activity manages all fragments of this application
DrawerLayout contains all side menu items
*/
public class DashboardActivity extends FragmentActivity implements View.OnClickListener, OSSubscriptionObserver,
        BottomNavigationView.OnNavigationItemSelectedListener, RetrofitServiceRedirection, ServiceRedirection {
    /**
     * Set to this activity in initData; the dialogs, Utility and DataManager built here all use
     * it, so nothing that needs it may run before initData.
     */
    private Context mContext;
    /**
     * Guest drawer menu; setDrawerType makes exactly one of this list, the logged-in list and the
     * social-login list visible and hides the other two.
     */
    private ListView mlv_menu_list;
    private ListView mlv_menu_list_facebook_users;
    private ListView mlv_menu_list_after_login;
    /**
     * The drawer pane; every open, close and isDrawerOpen call in this class passes this view, so
     * it must be the sliding child of mDrawerLayout.
     */
    public LinearLayout ll_head;
    private DrawerLayout mDrawerLayout;
    private BottomNavigationView bottomNavigationView;
    /**
     * Recreated in initData on each onCreate and onNewIntent; every shared-preference read and
     * write in this class goes through it.
     */
    private Utility utilObj;
    private DBOperations mDBOperations;
    private String TAG = "drawer_action";
    /**
     * Each titles array is filled only by its own branch of setDrawerType, so the arrays for login
     * states not yet seen stay null.
     */
    public String[] navMenuTitles = null;
    public String[] navMenuTitlesAfterLogin = null;
    public String[] navMenuTitlesFacebook = null;
    /**
     * Cached copies of stored preferences, refreshed by initData; sEmail and sContactNo are also
     * overwritten by the profile popup's validation, even when that validation fails.
     */
    private String sCustomerId, sEmail, sContactNo, mode;
    /**
     * True for 2000 ms after a back press on an empty back stack; a second press inside that
     * window exits.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds the order_confirm_activity extra of the last handled intent, and is null when the
     * extra is absent.
     */
    private String intentDataInfo = "";

    //Profile values for the update popup
    private String sBirthday = "";
    /**
     * Like sBirthday, holds the month/day form built in datePickerDialog, such as 3/5, while the
     * EditText shows the readable form, such as March 5.
     */
    private String sAnniversary = "";
    /**
     * The email and text opt-ins are sent as "1" when the checkbox is ticked and "0" otherwise.
     */
    private String sEmailSpecial = "";
    private String sTextSpecial = "";
    private String sFirstName = "";
    private String sLastName = "";
    /**
     * Built in initData with this activity passed in as the redirection argument.
     */
    private DataManager dataManager;
    /**
     * Kept as a field so the success branch for task 107 can dismiss it; it is assigned only when
     * showUpdateProfilePopUp runs.
     */
    private BottomSheetDialog mUpdateDialog;

    /**
     * The font scale is clamped before setContentView so the layout inflates with the clamped
     * value, and initData must run before bindControls because bindControls uses the views and the
     * Utility that initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.dashboard);
        // Registers this activity for OneSignal subscription changes, which arrive in
        // onOSSubscriptionChanged.
        OneSignal.addSubscriptionObserver(this);
        initData();
        bindControls();
        utilObj.hideVirtualKeyboard();

        Intent intentData = getIntent();
        // An empty unique_id, as on first launch or after a logout clears it, gets a fresh one
        // here; an existing one is kept.
        if (utilObj.getSharedValue("unique_id", "").isEmpty()) {
            createUniqueId();
        }
        if (intentData != null) {
            // getStringExtra returns null when the extra is missing, and the check below allows
            // for that.
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    // Every entry is popped, the root one included, so order history replaces
                    // whatever screens were stacked.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {
                // Only a stored customer_id triggers a popup: the profile form when email or phone
                // is missing, otherwise the login message.
                if (!sCustomerId.isEmpty()) {
                    if (sEmail.isEmpty() || sContactNo.isEmpty()) {
                        showUpdateProfilePopUp();
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.successLogin));
                    }
                }
                // The home screen is committed in both cases, with any popup shown over it.
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
        // Runs on every create, and its only effect is log output.
        printHashKey();
    }

    /*
    * Creating new unique id
    * */
    private void createUniqueId() {
        // The id is the millisecond time with the literal text 132 appended, so a clock reading of
        // 12345 gives 12345132.
        long tsLong = System.currentTimeMillis();
        String uniqueId = tsLong + "132";
        Log.e("Unique Id:", uniqueId);
        // Stored under unique_id, which logoutPopup checks to choose between a local logout and an
        // emptyCart request.
        utilObj.setSharedValue("unique_id", uniqueId);
    }

    /*
     * To get key hash
     * */
    public void printHashKey() {
        // Each signing certificate of this package is hashed and logged in Base64; a missing
        // package or digest algorithm is caught and nothing is logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is made per signature, so the hashes of different certificates are
                // never mixed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Handles an intent delivered to the running activity, re-reading preferences and rebinding
     * the drawer so that a login or logout since onCreate is reflected.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initData();
        bindControls();
        Intent intentData = getIntent();
        if (intentData != null) {
            // The extra is read from the intent argument, not from getIntent, so the newly
            // delivered intent decides which screen opens.
            intentDataInfo = intent.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {
                // Same choice as in onCreate: a logged-in user gets the profile popup or the login
                // message, and home is shown.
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
     * Builds a bottom sheet that cannot be cancelled; it closes only in the success branch for
     * task 107, so a failed update leaves it open for another try.
     */
    private void showUpdateProfilePopUp() {
        mUpdateDialog = new BottomSheetDialog(mContext);

        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mUpdateDialog.setCancelable(false);
        final TextInputLayout inLayFirstName = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayFirstName_UpdatePopup);
        final TextInputLayout inLayLastName = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayLastName_UpdatePopup);
        final TextInputLayout inLayEmail = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayEmail_UpdatePopup);
        final TextInputLayout inLayPhoneNo = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayPhoneNo_UpdatePopup);
        final TextInputLayout inLayBirthday = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayBirthday_UpdatePopup);
        final TextInputLayout inLayAnniversary = (TextInputLayout) mUpdateDialog.findViewById(R.id.inLayAnniversary_UpdatePopup);
        final EditText edFirstName = (EditText) mUpdateDialog.findViewById(R.id.edFirstName_UpdatePopup);
        final EditText edLastName = (EditText) mUpdateDialog.findViewById(R.id.edLastName_UpdatePopup);
        final EditText edEmail = (EditText) mUpdateDialog.findViewById(R.id.edEmail_UpdateProfile);
        final EditText edPhoneNo = (EditText) mUpdateDialog.findViewById(R.id.edPhoneNo_UpdateProfile);
        final EditText edBirthday = (EditText) mUpdateDialog.findViewById(R.id.edBirthday_UpdateProfile);
        final EditText edAnniversary = (EditText) mUpdateDialog.findViewById(R.id.edAnniversary_UpdateProfile);
        final CheckBox chBxEmailSpecial = (CheckBox) mUpdateDialog.findViewById(R.id.chBxEmailSpecial_UpdateProfile);
        final CheckBox chBxTextSpecial = (CheckBox) mUpdateDialog.findViewById(R.id.chBxTextSpecial_UpdateProfile);
        final Button bUpdate = (Button) mUpdateDialog.findViewById(R.id.bUpdateProfile);

        // Fields start with the stored profile values, each empty when its key was never saved.
        edFirstName.setText(utilObj.getSharedValue("FirstName", ""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email", ""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number", ""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        // The month/day strings are seeded from storage as well, so an untouched date is sent back
        // exactly as stored.
        sBirthday = utilObj.getSharedValue("Birthday", "");
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        // Each EditText gets a watcher bound to its own TextInputLayout, the same layout that
        // receives that field's validation error.
        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Tapping a date field opens the picker; type 1 updates sBirthday and type 2 updates
        // sAnniversary.
        edBirthday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                datePickerDialog(edBirthday, 1);
            }
        });
        edAnniversary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                datePickerDialog(edAnniversary, 2);
            }
        });
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation also copies the field values into the activity fields that the
                // request below and saveProfileValuesInPreferences later read.
                if (isProfileValidate()) {
                    utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    // All eight profile values go in one request; the local copy is written only
                    // in the success branch, so a failure leaves storage unchanged.
                    OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "13";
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

            // Checks run in order and stop at the first failure, setting that field's error: first
            // name, last name, empty email, email format, empty phone, then phone length, so
            // 5551234567 (10 characters) passes and 555123456 (9) fails.
            private boolean isProfileValidate() {
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
                // A cleared date field empties its stored value; a non-empty field keeps whatever
                // the picker or storage last set, not the text shown in it.
                if (edBirthday.getText().toString().trim().isEmpty()) {
                    sBirthday = "";
                }
                if (edAnniversary.getText().toString().trim().isEmpty()) {
                    sAnniversary = "";
                }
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
                    return false;
                } else if (sLastName.isEmpty()) {
                    inLayLastName.setError(mContext.getResources().getString(R.string.validLastNameErr));
                    return false;
                } else if (sEmail.isEmpty()) {
                    inLayEmail.setError(mContext.getResources().getString(R.string.validEmailErr));
                    return false;
                } else if (!utilObj.checkEmail(sEmail)) {
                    inLayEmail.setError(mContext.getResources().getString(R.string.validateEmailErr));
                    return false;
                } else if (sContactNo.isEmpty()) {
                    inLayPhoneNo.setError(mContext.getResources().getString(R.string.noPhoneNoEnterMsg));
                    return false;
                } else if (sContactNo.length() < 10) {
                    inLayPhoneNo.setError(mContext.getResources().getString(R.string.invalidPhoneNoMsg));
                    return false;
                } else {
                    return true;
                }
            }
        });
        mUpdateDialog.show();
    }

    /**
     * The picker opens on today's date, and only the chosen month and day are kept; the year is
     * dropped.
     */
    private void datePickerDialog(final EditText editText, final int type) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (type == 1) {
                    // monthOfYear is zero-based, so picking March 5 gives monthOfYear 2, stored as
                    // 3/5.
                    int month = monthOfYear + 1;
                    sBirthday = month + "/" + dayOfMonth;
                } else if (type == 2) {
                    int month = monthOfYear + 1;
                    sAnniversary = month + "/" + dayOfMonth;
                }
                // The month name comes from DateFormatSymbols for the default locale, giving text
                // such as March 5; any type other than 1 or 2 only changes this text.
                editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
            }
        }, mYear, mMonth, mDay);
        if (dpd != null) {
            // Hides the first child of the picker's first inner view group; this reaches into
            // DatePicker's internal view tree, so what it hides depends on the platform's picker
            // layout.
            ViewGroup group1 = (ViewGroup) dpd.getDatePicker().getChildAt(0);
            View view1 = group1.getChildAt(0);
            view1.setVisibility(View.GONE);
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

    /*
    * get all initial values
    * */
    private void initData() {
        // Runs again from onNewIntent, so every field set here, Utility and DataManager included,
        // is replaced and the cached preference strings are refreshed.
        mContext = DashboardActivity.this;
        utilObj = new Utility(mContext);
        utilObj.hideVirtualKeyboard();
        dataManager = new DataManager(mContext, this);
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

    /*
   *
   * Callback for multiple permission
   */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // allgranted ends true only when every entry is PERMISSION_GRANTED; an empty grantResults,
        // as when the request is interrupted, leaves it false.
        boolean allgranted = false;
        switch (requestCode) {
            case 8000: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }

                // The explanation dialog appears only when something was denied and the system
                // still allows a rationale for either permission; if both were denied with no
                // further prompts allowed, nothing is shown.
                if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Granting repeats the request with the same code 8000, so its result
                            // returns to this method.
                            ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }, 8000);
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /*
    * Stores the device identifier, falling back to the current time
    * */
    private void getDeviceImei(String deviceId) {
        // Called only from onOSSubscriptionChanged while unique_device_identifier is empty; a null
        // id is stored as the millisecond time, such as "12345", and both log lines show the value
        // before and after that replacement.
        Log.e("Device Id:", "" + deviceId);
        if (deviceId == null) {
            long tsLong = System.currentTimeMillis();
            deviceId = String.valueOf(tsLong);

        }
        Log.e("Device Id SharedPref:", "" + deviceId);

        utilObj.setSharedValue("unique_device_identifier", deviceId);
    }

    /*
       *
       * Here you bind the control with listeners
       */
    private void bindControls() {
        // setDrawerType runs first so the visible list has its adapter; all three lists still get
        // listeners, whichever one is shown.
        setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new DrawerItemClickListenerFacebook());
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /*
    * Set Drawer Type
    * */
    public void setDrawerType() {
        // customer_id and mode are re-read here instead of using the initData copies, so a call
        // after preferences change picks up the new state.
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        mode = utilObj.getSharedValue("mode", "");
        // Mode matching ignores case; an empty customer id, or one with a mode other than normal,
        // facebook or twitter, falls through to the guest menu.
        if (!sCustomerId.isEmpty() && mode.equalsIgnoreCase("normal")) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.VISIBLE);
            //Set the menu item titles
            navMenuTitlesAfterLogin = getResources().getStringArray(R.array.navigation_drawer_items_array_after_login);
            DrawerListAdapter adapterAfterLogin = new DrawerListAdapter(this, navMenuTitlesAfterLogin);
            mlv_menu_list_after_login.setAdapter(adapterAfterLogin);
        } else if (!sCustomerId.isEmpty() && (mode.equalsIgnoreCase("facebook") || mode.equalsIgnoreCase("twitter"))) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.VISIBLE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            //Set the menu item titles
            navMenuTitlesFacebook = getResources().getStringArray(R.array.navigation_drawer_items_facebook);
            DrawerListAdapter adapterFacebook = new DrawerListAdapter(this, navMenuTitlesFacebook);
            mlv_menu_list_facebook_users.setAdapter(adapterFacebook);
        } else {
            mlv_menu_list.setVisibility(View.VISIBLE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            //Set the menu item titles
            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }
        // The listener is removed before it is added, as this method runs each time bindControls does.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);
    }

    /*
    * Commit fragments using backstack
    * @params fragments and tag
    * */
    public void commitAndAddToBackStack(Fragment fragment, String tag) {
        // Replaces the frame's content and records a back-stack entry named by tag, so back
        // returns to the fragment it replaced.
        getFragmentManager().beginTransaction()
                .replace(R.id.frmlayout, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /*
   * Commit fragments
   * @params fragments and tag
   * */
    public void commitStack(Fragment fragment, String tag) {
        // If an entry named with the fragment's fully qualified class name is on the back stack,
        // flag 0 pops down to it and leaves it on top, and the passed fragment is discarded; the
        // lookup uses the class name, not the tag argument.
        boolean fragmentPopped = false;
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getFragmentManager();
        try {
            // An IllegalStateException, thrown for example after state has been saved, is treated
            // as not found, so the replace below still runs and commitAllowingStateLoss lets it
            // proceed.
            fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        } catch (IllegalStateException e) {

        }

        if (!fragmentPopped) //fragment not in back stack, create it.
        {
            // This replace records no back-stack entry, so back from the new fragment goes to the
            // previous stack entry or to the exit check.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frmlayout, fragment, tag)
                    .commitAllowingStateLoss();
        }

    }

    /*
    * On back pressed
    * */
    @Override
    public void onBackPressed() {
        // Back first pops fragment entries; only with an empty stack does the two-press exit
        // apply.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            } else {
                // The first press sets the flag and shows the toast; a second press within 2000 ms
                // reaches super.onBackPressed and exits, and after that delay the Handler clears
                // the flag.
                this.doubleBackToExitPressedOnce = true;
                utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg), Toast.LENGTH_LONG);

                // Handler() takes the current thread's looper, here the main thread, so the reset
                // runs on the UI thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /*
    * Logs drawer state changes
    * */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        // The listener object is created along with the activity instance, before onCreate, so
        // setDrawerType can register it; slide offsets are ignored and only open, close and state
        // changes are logged.
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            Log.e(TAG,
                    getResources().getString(R.string.drawer_open));
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.e(TAG,
                    getResources().getString(R.string.drawer_close));
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            Log.e(TAG,
                    getResources().getString(R.string.drawer_changed));
        }
    };

    /*
    * Listview Item Click Listener
    * */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Any row first closes an open drawer; positions 0 to 4 open home, sign-in, registration,
         * about and privacy, and any other position does nothing more.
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

            }
        }
    }

    /*
    * After login Listview Item Click Listener
    * */
    private class DrawerItemClickListenerAfterLogin implements ListView.OnItemClickListener {
        /**
         * Rows map by position, with 0 to 7 opening screens and 8 opening the logout confirmation,
         * so the cases must stay in step with the array given to this list's adapter in
         * setDrawerType.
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

            }
        }
    }

    /*
    * Facebook users Listview Item Click Listener
    * */
    private class DrawerItemClickListenerFacebook implements ListView.OnItemClickListener {
        /**
         * Same as the logged-in menu without change password, so each later row shifts up by one:
         * logout is position 7 here and 8 there.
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
            }
        }
    }

    /*
    * Handle onesignal
    * */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Acts only on an unsubscribed-to-subscribed transition and stores the new OneSignal user
        // id once, because an existing unique_device_identifier is never overwritten here.
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {
            String deviceId = stateChanges.getTo().getUserId();
            if (utilObj.getSharedValue("unique_device_identifier", "").isEmpty()) {
                getDeviceImei(deviceId);
            }
        }
        Log.e("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    /*
    * Logout confirmation popup; on ok the server cart is emptied if one exists,
    * otherwise the local session data is cleared and the dashboard restarted
    * */
    public void logoutPopup() {
        // A plain Dialog that back or outside taps cannot cancel; the cancel button only dismisses
        // it.
        final Dialog mDialog = new Dialog(mContext,
                android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.logout_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                // If either key is empty, the session is cleared locally with no network call.
                if (location_id.isEmpty() ||
                        utilObj.getSharedValue("unique_id", "").isEmpty()) {
                    // Clears the same preference keys and AppInstance values as the success branch
                    // for task 122.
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
                    // clearSharedPreferencesValues repeats some of the resets above and also
                    // empties the profile keys and sets ProfileDataAvailable to false.
                    clearSharedPreferencesValues();
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();
                    // NEW_TASK with CLEAR_TASK finishes this task's activities and starts a fresh
                    // dashboard, whose onCreate then sees the emptied unique_id and creates a new
                    // one.
                    Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    // Offline, only an error popup appears and the user stays logged in.
                    if(NetworkUtils.isConnected(mContext)) {
                        // A slow link only adds a warning toast; the request is still sent.
                        if (!NetworkUtils.isConnectedFast(mContext)) {
                            utilObj.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                        }
                        utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "13";
                        request.customer_id = sCustomerId;
                        // The cart is identified by customer id, unique_id and the stored cart
                        // location; the progress dialog opened above is hidden in both redirection
                        // callbacks.
                        request.unique_id = utilObj.getSharedValue("unique_id", "");
                        request.location_id = location_id;
                        dataManager.emptyCart(request);
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
                    }
                }
            }
        });
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        // No view ids have a case, so clicks routed here do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Opens or closes the side drawer
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }

    /**
     * Shows or hides the bottom navigation view
     */
    public void hideShowBottomNavigationView(boolean isVisiable) {
        if (isVisiable) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /*
    * Interface Success redirection for retrofit
    * */
    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden for every task id before branching; ids without a case do
        // nothing more.
        utilObj.hideProgressDialog();
        switch (taskID) {
            case 107: {
                utilObj.hideProgressDialog();
                // Dismisses the profile popup and only then stores the values captured during
                // validation, so storage changes only on this success callback.
                mUpdateDialog.dismiss();
                saveProfileValuesInPreferences();
            }
            break;
            case 122: {
                utilObj.setSharedValue("add_to_cart_location_id", "");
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
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            break;
            case 135:{
                // Also logs out of the Facebook LoginManager; unlike the other logout paths it
                // leaves location_id, early_closing_status_value and getLocationSettings as they
                // were, though clearSharedPreferencesValues still clears customer_id, mode and the
                // cart location.
                LoginManager.getInstance().logOut();
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                AppInstance.loginDetails = null;
                clearSharedPreferencesValues();
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                utilObj.setIntSharedValue("CartCout", 0);
                utilObj.setSharedValue("unique_id", "");
                AppInstance.CouponCode = "";
                AppInstance.tipAmount = "";
                Intent intent = new Intent(DashboardActivity.this,
                        DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Writes the values set by isProfileValidate and the date picker; key spellings such as
     * Annivarsary must match the reads in showUpdateProfilePopUp, and EmailSpecial and
     * Text_Special hold "1" or "0".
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
     * Resets login, cart-location and profile keys but not unique_id, CartCout or location_id,
     * which its callers reset themselves where needed.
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

    /*
    * Forwards activity results to a sign-in fragment, unless request 64207 returned RESULT_OK
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to a newly created NormalSignInFragment built with argument 1, not to a
        // fragment already held by the fragment manager.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 64207 || resultCode != RESULT_OK) {
            NormalSignInFragment fragment = (NormalSignInFragment) NormalSignInFragment.newInstance(1);
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }


    /*
    * Interface- on failure redirection for retrofit
    * */
    @Override
    public void onFailureRedirection(String errorMessage) {
        // Hides the progress dialog and shows the message; no popup is dismissed and no state is
        // cleared, so the update sheet stays open and a failed emptyCart keeps the session.
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, errorMessage);
    }

    /*
     * Here we are setting values of bottom navigation view
     * on selections
     * @param item
     * @return true
    * */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item, matched or not, returns true, so the bottom bar marks the tapped item as
        // selected.
        switch (item.getItemId()) {
            case R.id.navigation_home:
                // The home tab sets the shared ISBottomNavigationClicked flag before showing the
                // dashboard, which the drawer's home row does not.
                Constants.ConditionalConstant.ISBottomNavigationClicked = true;
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case R.id.navigation_rewards:
                // Rewards needs a stored customer_id; without one, sign-in opens with argument 2
                // instead.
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
     * Anything changes only below API 25 (N_MR1) with a scale above 1.1: the scale is reset to 1.0
     * and scaledDensity recomputed, so with density 2.0 and scale 1.3 text uses 2.0 instead of
     * 2.6.
     */
    public void adjustFontScale(Configuration configuration) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && configuration.fontScale > 1.1) {
            configuration.fontScale = (float) 1.0;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Metrics are refreshed from the default display before scaledDensity is set, and the
            // new configuration and metrics are then pushed into the base context's resources.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }
}
