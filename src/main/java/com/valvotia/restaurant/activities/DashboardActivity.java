/*
 * Hosts the app's main screen: one fragment container driven by a navigation drawer and a bottom
 * navigation bar, plus dialogs for completing the profile, picking dates and logging out. onCreate
 * and onNewIntent load the stored customer state in initData, choose one of three drawer lists in
 * setDrawerType, then pick the first fragment from an intent extra. Screen changes go through
 * commitStack, which returns to a back-stack entry if it finds one and otherwise replaces the
 * container. Profile updates and cart clearing on logout go through DataManager, and results
 * return to onSuccessRedirection or onFailureRedirection, which save or wipe preference keys and
 * restart the activity on sign-out. The shared-preference values read through Utility are the
 * state that the drawer choice, the dialogs and these callbacks all share.
 */
package com.valvotia.restaurant.activities;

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

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.valvotia.restaurant.R;
import com.valvotia.restaurant.adapters.DrawerListAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.fragments.AboutUsFragment;
import com.valvotia.restaurant.fragments.ChangePasswordFragment;
import com.valvotia.restaurant.fragments.ContactUsFragment;
import com.valvotia.restaurant.fragments.FavoriteFragment;
import com.valvotia.restaurant.fragments.LoyaltyPointsFragment;
import com.valvotia.restaurant.fragments.MainDashboard;
import com.valvotia.restaurant.fragments.MyAccountFragment;
import com.valvotia.restaurant.fragments.NormalSignInFragment;
import com.valvotia.restaurant.fragments.OrderHistoryFragment;
import com.valvotia.restaurant.fragments.PrivacyPolicyFragment;
import com.valvotia.restaurant.fragments.RegistrationFragment;
import com.valvotia.restaurant.fragments.RewardsFragment;
import com.valvotia.restaurant.helpers.DBOperations;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.interfaces.ServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.models.OrderResponse;
import com.valvotia.restaurant.utils.Constants;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;
import com.valvotia.restaurant.widget.MyTextWatcher;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Implements both redirection interfaces so the DataManager built in initData with this activity
 * as both arguments can report request results here; the OneSignal observer is registered in
 * onCreate.
 */
public class DashboardActivity extends FragmentActivity implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver {

    /**
     * Log tag used only by drawerListener.
     */
    private String TAG = "drawer_action";
    private DrawerLayout mDrawerLayout;
    private ListView mlv_menu_list, mlv_menu_list_after_login, mlv_menu_list_facebook_users;
    public String[] navMenuTitles = null;
    public String[] navMenuTitlesAfterLogin = null;
    public String[] navMenuTitlesFacebook = null;
    public LinearLayout ll_head;
    private Utility utilObj;
    private Context mContext;
    private DataManager dataManager;
    private BottomSheetDialog mUpdateDialog;
    private Boolean doubleBackToExitPressedOnce = false;
    private String intentDataInfo = "";
    /**
     * Loaded from preferences in initData with "" as the default, so these are never null; an
     * empty sCustomerId is what marks a guest throughout the class. sEmail and sContactNo are also
     * overwritten by the profile popup's validation.
     */
    private String sCustomerId, sEmail, sContactNo, mode;
    private BottomNavigationView bottomNavigationView;
    private DBOperations mDBOperations;
    /**
     * Values sent by the profile update and saved after it succeeds: dates as "month/day" strings
     * from the picker, and "1" or "0" for the two notification checkboxes.
     */
    private String sBirthday = "", sAnniversary = "", sEmailSpecial = "", sTextSpecial = "";
    private String sFirstName = "", sLastName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the layout and before LoginManager is used in onSuccessRedirection.
        FacebookSdk.sdkInitialize(getApplicationContext());
        /* Adjust font size for Api level lower than 25 */
        adjustFontScale(getResources().getConfiguration());
        // adjustFontScale runs first so the views inflated here use the clamped font scale.
        setContentView(R.layout.dashboard);

        // Subscription changes arrive in onOSSubscriptionChanged, which may store the device
        // identifier.
        OneSignal.addSubscriptionObserver(this);
        // initData must follow setContentView because it looks up views, and must precede
        // bindControls, which uses utilObj and those views.
        initData();
        bindControls();
        utilObj.hideVirtualKeyboard();
        Intent intentData = getIntent();
        // An id is made only when none is stored; logout clears "unique_id" and restarts this
        // activity, so the next onCreate makes a fresh one.
        if (utilObj.getSharedValue("unique_id", "").isEmpty()) {
            createUniqueId();
        }
        if (intentData != null) {
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");
            // A missing, empty or different extra takes the else branch; the match with the string
            // resource ignores case.
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                // Clears every back-stack entry so order history becomes the only screen.
                if (DashboardActivity.this.getFragmentManager().getBackStackEntryCount() > 0) {
                    DashboardActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {
                // Only a signed-in customer gets a popup: the profile form when the stored email
                // or contact number is empty, otherwise the success-login message. Either way the
                // main dashboard is then shown beneath it.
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
        printHashKey();
    }

    /**
     * Builds the id from the current time in milliseconds with a fixed suffix appended, e.g. a
     * clock reading of 1234 gives "1234212", then stores it under "unique_id".
     */
    private void createUniqueId() {
        Long tsLong = System.currentTimeMillis();
        String uniqueId = tsLong.toString() + "212";
        Log.e("Unique Id:", uniqueId);
        utilObj.setSharedValue("unique_id", uniqueId);
    }

    /**
     * For each signing certificate of this package, logs the Base64 of its SHA digest. If the
     * package or algorithm is not found the exception is caught and nothing is logged.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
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
     * Reruns initData and bindControls so a login state changed since onCreate selects the
     * matching drawer list. The extra is read from the intent passed in; getIntent() here still
     * returns the launching intent because setIntent is not called. Unlike onCreate, no unique id
     * is created and no key hash is logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
        bindControls();
        Intent intentData = getIntent();
        if (intentData != null) {
            intentDataInfo = intent.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                if (DashboardActivity.this.getFragmentManager().getBackStackEntryCount() > 0) {
                    DashboardActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
     * Shows a bottom sheet that back presses and outside touches can't close; it stays up until
     * onSuccessRedirection dismisses it for task id 107 through mUpdateDialog. A failed request
     * only shows an error popup, so the user can correct the fields and press update again.
     */
    private void showUpdateProfilePopUp() {
        mUpdateDialog = new BottomSheetDialog(mContext);
        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

        // Prefills the form from the same preference keys that saveProfileValuesInPreferences
        // writes; the anniversary key is spelled "Annivarsary" in all three places and must stay
        // identical.
        edFirstName.setText(utilObj.getSharedValue("FirstName", ""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email", ""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number", ""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        // Seeds the date members from preferences so an untouched date keeps its stored value.
        sBirthday = utilObj.getSharedValue("Birthday", "");
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Tapping a date field opens the picker; type 1 makes the pick update sBirthday and type 2
        // updates sAnniversary, besides the field text.
        edBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Invalid input sends nothing; isProfileValidate has already put an error on the
                // first failing field.
                if (isProfileValidate()) {
                    utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    // Built from the members isProfileValidate just filled, plus sCustomerId from
                    // initData. The progress dialog started above is hidden in
                    // onSuccessRedirection or onFailureRedirection.
                    OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "21";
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

            // Copies the fields into the activity members that build the request and that
            // saveProfileValuesInPreferences stores later, so this must run before the request is
            // built. Date members keep the picker's value unless their field is empty.
            // Checks stop at the first failure, so only one field shows an error at a time.
            // Checkboxes map to "1" when ticked and "0" otherwise.
            private boolean isProfileValidate() {
                boolean isValidate = false;
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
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
                    isValidate = true;
                }
                return isValidate;
            }
        });
        mUpdateDialog.show();

    }

    /*
    *This method is used to show the date picker dialog for select the user date and format then into Day and month
     */
    private void datePickerDialog(final EditText editText, final int type) {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set day of month and month value in the edit text
                if (type == 1) {
                    sBirthday = (monthOfYear + 1)+"/"+dayOfMonth;
                } else if (type == 2) {
                    sAnniversary = (monthOfYear + 1)+"/"+dayOfMonth;
                }
                editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
            }
        }, mYear, mMonth, mDay);

        if (dpd != null) {
            // hide the first child of the picker's layout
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
     * Creates fresh helper objects and finds the views each time it runs, which happens in
     * onCreate and again in onNewIntent. Preference reads default to "", which later isEmpty
     * checks rely on.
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
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        sEmail = utilObj.getSharedValue("email", "");
        sContactNo = utilObj.getSharedValue("contact_number", "");
        mode = utilObj.getSharedValue("mode", "");
        mlv_menu_list_facebook_users =(ListView) findViewById(R.id.lv_menu_list_facebook_users);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 8000) {

            // Starts false, so an empty result array counts as not granted; any denial stops the
            // loop with false, e.g. [GRANTED, DENIED] gives false while [GRANTED, GRANTED] gives
            // true.
            boolean allgranted = false;

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            // The explanation dialog appears only if some permission was refused and the system
            // still allows explaining at least one of the two; after a permanent refusal of both,
            // nothing is shown.
            if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION))) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                        android.Manifest.permission.ACCESS_FINE_LOCATION},
                                8000);
                    }
                });
                builder.show();

            }
        }
    }

    /**
     * Stores the given id under "unique_device_identifier", substituting the current time in
     * milliseconds when it is null. The only caller checks that no identifier is stored yet, so
     * the first value written is kept.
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

    /*
    * bind Ui components with listener
     */
    private void bindControls() {
        setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DashboardActivity.DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DashboardActivity.DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new DashboardActivity.DrawerItemClickListenerFacebook());
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /**
     * Drawer List Item Click Listner
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
     * Drawer List Item Click Listner
     */
    private class DrawerItemClickListenerAfterLogin implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
     * List for "facebook" or "twitter" customers; it has no change-password case, so each later
     * entry sits one index lower than in the normal list and logout is at 7.
     */
    private class DrawerItemClickListenerFacebook implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
     * Picks the list from stored values: a non-empty customer id with mode "facebook" or "twitter"
     * (any case) shows the social list, with mode "normal" the signed-in list, and anything else
     * the guest list. For example, id "42" with mode "Twitter" shows the social list, while id
     * "42" with an empty mode falls back to the guest list.
     */
    public void setDrawerType() {
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        mode = utilObj.getSharedValue("mode", "");
        if (!sCustomerId.isEmpty() && (mode.equalsIgnoreCase("facebook") || mode.equalsIgnoreCase("twitter"))) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.VISIBLE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitlesFacebook = getResources().getStringArray(R.array.navigation_drawer_items_facebook);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitlesFacebook);
            mlv_menu_list_facebook_users.setAdapter(adapter);
        } else if (!sCustomerId.isEmpty() && mode.equalsIgnoreCase("normal")) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.VISIBLE);
            navMenuTitlesAfterLogin = getResources().getStringArray(R.array.navigation_drawer_items_array_after_login);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitlesAfterLogin);
            mlv_menu_list_after_login.setAdapter(adapter);
        } else {
            mlv_menu_list.setVisibility(View.VISIBLE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }

        // Removing before adding keeps exactly one registration even though this runs on each
        // bindControls call.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);

    }

    /**
     * Drawer Listner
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
     * Replaces the current fragment and adds the transaction to the back stack
     */
    public void commitAndAddToBackStack(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction()
                .replace(R.id.frmlayout, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Looks for a back-stack entry named with the fragment's full class name; the tag passed in is
     * only the fragment tag. When an entry is found, the stack is popped back to it and the new
     * instance is not used.
     */
    public void commitStack(Fragment fragment, String tag) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getFragmentManager();
        boolean fragmentPopped = false;
        try {
            // Flag 0 keeps the named entry and pops only the ones above it. If the pop throws
            // IllegalStateException, fragmentPopped stays false and the replace below runs.
            fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        } catch (java.lang.IllegalStateException e) {
        }
        if (!fragmentPopped) { //fragment not in back stack, create it.
            // Not added to the back stack, so the replaced fragment can't be returned to with
            // back.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frmlayout, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if (DashboardActivity.this.getFragmentManager().getBackStackEntryCount() > 0) {
            DashboardActivity.this.getFragmentManager().popBackStack();
        } else if (!doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true;
            utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg), 1);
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

    /*
     * Logout Popup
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
                        // A slow connection only shows a warning; the request is still sent.
                        if (!NetworkUtils.isConnectedFast(mContext)) {
                            utilObj.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
                        }
                        utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "21";
                        request.customer_id = sCustomerId;
                        request.unique_id = utilObj.getSharedValue("unique_id", "");
                        request.location_id = location_id;
                        dataManager.emptyCart(request);
                    } else {
                        // With no connection nothing is cleared and the user stays signed in.
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
                    }
                } else {
                    // Local sign-out: clears the back stack, the login, cart and location
                    // preferences and in-memory session values, then the profile keys and stored
                    // delivery addresses.
                    DashboardActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
                    clearSharedPreferencesValues();
                    // The database is opened just for the delete and closed straight after.
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();
                    Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                    // CLEAR_TASK with NEW_TASK finishes the current task and starts a new
                    // instance, whose onCreate makes a new unique id and builds the guest drawer
                    // from the emptied customer id.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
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
     * Opens the drawer if it is closed and closes it if it is open.
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar also stops taking layout space.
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
        utilObj.hideProgressDialog();
        switch (taskID) {
            case 107:
                utilObj.hideProgressDialog();
                // mUpdateDialog is assigned only in showUpdateProfilePopUp, so this case needs
                // that popup to have been shown; saving happens only here, so a failed update
                // leaves the stored profile unchanged.
                mUpdateDialog.dismiss();
                saveProfileValuesInPreferences();
                break;
            case 135:
                // Logs out of the Facebook login, then clears the session, profile keys and
                // addresses and restarts the activity. Unlike case 122 it does not reset
                // "location_id" or "early_closing_status_value".
                LoginManager.getInstance().logOut();
                DashboardActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                AppInstance.loginDetails = null;
                clearSharedPreferencesValues();
                mDBOperations.open();
                mDBOperations.deleteAllDelvieryAddress();
                mDBOperations.close();
                utilObj.setIntSharedValue("CartCout", 0);
                utilObj.setSharedValue("unique_id", "");
                AppInstance.CouponCode = "";
                AppInstance.tipAmount = "";
                Intent intent = new Intent(DashboardActivity.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 122:
                // Same reset as local sign-out in logoutPopup, then the restart that rebuilds the
                // guest state.
                utilObj.setSharedValue("add_to_cart_location_id", "");
                utilObj.setIntSharedValue("CartCout", 0);
                DashboardActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
            default:
                break;
        }
    }


    /*
     * This method is used to save Profile details into preferences.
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

    //Clear SharedPreferences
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
        // forward everything except a successful Facebook login result to the sign-in fragment
        if (requestCode != 64207 || resultCode != RESULT_OK) {
            // The result goes to a new sign-in fragment created with argument 1, not to an
            // instance taken from the fragment manager.
            NormalSignInFragment mSignIn = NormalSignInFragment.newInstance(1);
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, errorMessage);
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
     * Change font scale to default value on versions below Android 7.1.
     *
     * @param configuration configuration, should not be null.
     */
    public void adjustFontScale(Configuration configuration) {
        if (Build.VERSION.SDK_INT < 25) {
            if (configuration.fontScale > 1.1) {
                configuration.fontScale = (float) 1.0;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }
        }
    }
}
