/*
 * Hosts the main screen: a navigation drawer, a bottom navigation bar and one fragment container
 * (frmlayout), whose content every menu choice swaps through commitStack. Login state comes from
 * shared preferences (customer_id and mode) and decides which of three drawer lists is shown.
 * onCreate and onNewIntent both rebuild this state, then show either order history, when the
 * launching intent carries the order-confirmation extra, or the main dashboard, first asking a
 * logged-in user with no email or phone to complete the profile. Profile update, cart emptying and
 * social logout go through DataManager, which answers by task id in onSuccessRedirection or with a
 * message in onFailureRedirection. Logout clears preferences, AppInstance globals and stored
 * delivery addresses, then restarts this activity in a fresh task.
 */
package com.norvira.place.activities;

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
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.norvira.place.R;
import com.norvira.place.adapters.DrawerListAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.fragments.AboutUsFragment;
import com.norvira.place.fragments.ChangePasswordFragment;
import com.norvira.place.fragments.ContactUsFragment;
import com.norvira.place.fragments.FavoriteFragment;
import com.norvira.place.fragments.LoyaltyPointsFragment;
import com.norvira.place.fragments.MainDashboard;
import com.norvira.place.fragments.MyAccountFragment;
import com.norvira.place.fragments.NormalSignInFragment;
import com.norvira.place.fragments.OrderHistoryFragment;
import com.norvira.place.fragments.PrivacyPolicyFragment;
import com.norvira.place.fragments.RegistrationFragment;
import com.norvira.place.fragments.RewardsFragment;
import com.norvira.place.helpers.DBOperations;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.interfaces.ServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.models.OrderResponse;
import com.norvira.place.utils.Constants;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;
import com.norvira.place.widget.MyTextWatcher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The activity is its own callback target for DataManager results, bottom navigation selections
 * and OneSignal subscription changes. The View.OnClickListener role has no cases in onClick.
 */
public class DashboardActivity extends FragmentActivity implements RetrofitServiceRedirection, ServiceRedirection,
        View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver {

    /**
     * Log tag used only by drawerListener's open, close and state-change messages.
     */
    private String TAG = "drawer_action";
    private DataManager dataManager;
    /**
     * Only the array matching the current login state is loaded, by setDrawerType. The other two
     * stay null until their branch runs.
     */
    public String[] navMenuTitles = null, navMenuTitlesAfterLogin = null, navMenuTitlesFacebook = null;
    private Utility utilObj;
    private Context mContext;
    private DrawerLayout mDrawerLayout;
    public LinearLayout ll_head;
    private ListView mlv_menu_list;
    private ListView mlv_menu_list_facebook_users;
    private ListView mlv_menu_list_after_login;

    private DBOperations mDBOperations;
    /**
     * Set by the first back press on an empty back stack and reset 2000 ms later, so the app exits
     * only on a second press inside that window.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /*Bottom navigation*/
    private BottomNavigationView bottomNavigationView;
    /**
     * Holds the order_confirm_activity extra of the latest intent. It is compared with a string
     * resource to choose between order history and the dashboard.
     */
    private String intentDataInfo = "";
    // Update profile
    private BottomSheetDialog mUpdateDialog;
    /**
     * Profile values shared by the update popup and saveProfileValuesInPreferences. They are
     * filled during validation and written to preferences only after the server confirms (task
     * 107). Dates are month/day with no year, for example "3/5".
     */
    private String sBirthday = "", sAnniversary = "", sEmailSpecial = "", sTextSpecial = "", sFirstName = "", sLastName = "";
    /**
     * Loaded from preferences by initData. onCreate and onNewIntent read sCustomerId, sEmail and
     * sContactNo right after that call to decide whether to greet the user or show the update
     * popup.
     */
    private String sCustomerId, sEmail, sContactNo, mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before any screen can reach LoginManager.logOut, which
        // the social logout path (task 135) calls.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Runs before setContentView, so the layout is inflated with the capped font scale.
        adjustFontScale(getResources().getConfiguration());

        /*---Initializing Content View---*/
        setContentView(R.layout.dashboard);

        /*---initilizing OneSignal---*/
        OneSignal.addSubscriptionObserver(DashboardActivity.this);

        /*---Initializing Managers and Controls---*/
        initData();
        // initData must come first, because bindControls uses the views, utilObj and preference
        // values that initData sets.
        bindControls();

        /*---Hide Virtual keyboard---*/
        utilObj.hideVirtualKeyboard();

        /*Get Intent to open order history*/
        Intent intentData = getIntent();
        // A unique_id is made only when none is stored. It then lasts until a logout path clears
        // it, and the next launch makes a new one.
        if (utilObj.getSharedValue("unique_id", "").isEmpty()) {
            createUniqueId();
        }

        if (intentData != null) {
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");
            // Only an extra equal to the order_confirm_activity resource, ignoring case, opens
            // order history. A missing, empty or different extra takes the dashboard branch.
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    // Clearing every back stack entry means a back press from order history goes
                    // straight to the double-press exit check in onBackPressed.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {
                // Only a logged-in user reaches the greeting or the popup. Either way the
                // dashboard is committed underneath, and the popup, once shown, stays until the
                // update succeeds.
                if (!sCustomerId.isEmpty()) {
                    if (!sEmail.isEmpty() && !sContactNo.isEmpty()) {
                        // Last hit user successfully logged in
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.successLogin));
                    } else {
                        showUpdateProfilePopUp();
                    }
                }
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
        // Logs a Base64 hash of each signing certificate. Both exceptions are swallowed, so a
        // failure just logs nothing.
        printHashKey();
    }

    /**
     * Builds the id from the current time in milliseconds with "322" appended as text. For
     * example, 1234 gives "1234322". Two installs created in the same millisecond would share an
     * id.
     */
    private void createUniqueId() {
        Long tsLong = System.currentTimeMillis();
        String uniqueId = tsLong.toString() + "322";
        Log.e("Unique Id:", uniqueId);
        utilObj.setSharedValue("unique_id", uniqueId);
    }

    /**
     * Each signature's bytes are digested with the "SHA" algorithm and the digest is
     * Base64-encoded for the log. An app with two signing certificates logs two lines.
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

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is already running and receives a new intent, for example after a
        // checkout or a login elsewhere. State is rebuilt because preferences may have changed
        // since onCreate.
        super.onNewIntent(intent);
        /*---Initializing Managers and Controls---*/
        initData();
        // Calling setDrawerType again through bindControls swaps the drawer list to match any
        // login or logout that happened meanwhile.
        bindControls();

        /*Get Intent to open order history*/
        Intent intentData = getIntent();
        if (intentData != null) {
            // The extra is read from the delivered intent, while getIntent() here still returns
            // the intent the activity was first started with.
            intentDataInfo = intent.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {
                if (!sCustomerId.isEmpty()) {
                    if (!sEmail.isEmpty() && !sContactNo.isEmpty()) {
                        // Last hit user successfully logged in
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.successLogin));
                    } else {
                        showUpdateProfilePopUp();
                    }
                }
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
    }

    /**
     * Pre-filled from preferences and validated locally. On Update it sends the profile to the
     * server, and the dialog closes only when task 107 succeeds.
     */
    private void showUpdateProfilePopUp() {
        mUpdateDialog = new BottomSheetDialog(mContext);
        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        // A transparent ColorDrawable lets the layout's own rounded or padded background show
        // instead of the default sheet background.
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Not cancelable, so back presses and outside touches don't close it; only the success
        // path dismisses mUpdateDialog.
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

        // set previous values
        edFirstName.setText(utilObj.getSharedValue("FirstName", ""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email", ""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number", ""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        // The date strings are seeded from preferences so that a user who does not reopen the
        // picker still sends the stored month/day values.
        sBirthday = utilObj.getSharedValue("Birthday", "");
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        // Set Text watchers
        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Typing is not used for the dates: a tap opens the picker, which writes both the shown
        // text and the matching stored field.
        edBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //type = 1-> Birthday, 2-> Anniversary day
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
                // The progress dialog shown here is hidden by whichever redirection callback
                // DataManager calls next.
                if (isProfileValidate()) {
                    utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    // OrderResponse is used as the request body. The checkbox flags travel as the
                    // strings "1" or "0" set during validation.
                    OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "32";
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

            // Checks run in a fixed order and only the first failure sets an error and returns
            // false. For example, with both names empty only the first-name field shows an error.
            private boolean isProfileValidate() {
                // Every value is read back from the text fields here, except the dates. They keep
                // the month/day value set from preferences or by the picker, unless the box is empty.
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
                sBirthday = edBirthday.getText().toString().trim().isEmpty() ? "" : sBirthday;
                sAnniversary = edAnniversary.getText().toString().trim().isEmpty() ? "" : sAnniversary;
                // Checkbox state is turned into "1" when checked and "0" otherwise, the form saved
                // to preferences as EmailSpecial and Text_Special.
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
                }
                return true;
            }
        });
        mUpdateDialog.show();
    }

    /**
     * The picker opens on today's date. The chosen day is stored as numeric month/day in sBirthday
     * or sAnniversary, picked by type, while the field shows the month name.
     */
    private void datePickerDialog(final EditText editText, final int type) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);//Year
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (type == 1) {
                    // monthOfYear is zero-based, hence the +1. Picking March 5 gives monthOfYear 2
                    // and stores "3/5".
                    sBirthday = (monthOfYear + 1) + "/" + dayOfMonth;
                } else if (type == 2) {
                    sAnniversary = (monthOfYear + 1) + "/" + dayOfMonth;
                }
                // The displayed text uses default-locale month names, for example "March 5". Only
                // the numeric form in the fields is sent or saved.
                editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
            }
        }, mYear, mMonth, mDay);

        if (dpd != null) {
            // Hide the first child of the date picker (year selection)
            ViewGroup viewGroup = (ViewGroup) dpd.getDatePicker().getChildAt(0);
            // This reaches into the picker's internal view tree by child index, so the hidden view
            // depends on the platform's date picker layout.
            viewGroup.getChildAt(0).setVisibility(View.GONE);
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
     * Each call replaces utilObj, dataManager and mDBOperations with new instances and looks up
     * the views again. onNewIntent relies on this to re-read login state.
     */
    private void initData() {
        mContext = DashboardActivity.this;
        utilObj = new Utility(DashboardActivity.this);
        /*---Hide Virtual keyboard---*/
        utilObj.hideVirtualKeyboard();
        // This activity is passed for both constructor arguments. It implements both redirection
        // interfaces, which is how DataManager results reach onSuccessRedirection and
        // onFailureRedirection.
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

        // 8000 matches the request code used when the Grant button asks again, so repeated answers
        // loop back here.
        if (requestCode == 8000) {
            boolean allgranted = false;
            // A single denial ends the loop with false. For example, [GRANTED, DENIED] gives
            // false. An empty result array also leaves false, which can happen when the request is
            // interrupted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            // The explanation dialog appears only if something was denied and the system would
            // still show a rationale for phone state or fine location. After "don't ask again" for
            // both, nothing is shown.
            if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(DashboardActivity.this, Manifest.permission.READ_PHONE_STATE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(DashboardActivity.this, Manifest.permission.ACCESS_FINE_LOCATION))) {

                AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, 8000);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Stores the OneSignal user id as the device identifier. When that id is null, the current
     * time in milliseconds is stored instead, so the preference is never left holding null.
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
     * Attaches a listener to each of the three drawer lists, though setDrawerType leaves only one
     * visible. The bottom navigation reports to onNavigationItemSelected.
     */
    private void bindControls() {
        this.setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new DrawerItemClickListenerFacebook());
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /**
     * Picks the drawer list from preferences. A customer id with mode "normal" shows the
     * after-login list. "facebook" or "twitter" shows the social list. Any other case, including
     * an empty customer id, shows the before-login list. Matching ignores case.
     */
    public void setDrawerType() {
        sCustomerId = utilObj.getSharedValue("customer_id", "");
        mode = utilObj.getSharedValue("mode", "");

        if (!sCustomerId.isEmpty() && mode.equalsIgnoreCase("normal")) {
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.VISIBLE);
            navMenuTitlesAfterLogin = getResources().getStringArray(R.array.navigation_drawer_items_array_after_login);
            DrawerListAdapter adapterAfterLogin = new DrawerListAdapter(this, navMenuTitlesAfterLogin);
            mlv_menu_list_after_login.setAdapter(adapterAfterLogin);
        } else if (!sCustomerId.isEmpty() && (mode.equalsIgnoreCase("facebook") || mode.equalsIgnoreCase("twitter"))) {// After social login
            mlv_menu_list.setVisibility(View.GONE);
            mlv_menu_list_facebook_users.setVisibility(View.VISIBLE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitlesFacebook = getResources().getStringArray(R.array.navigation_drawer_items_facebook);
            DrawerListAdapter adapterFacebook = new DrawerListAdapter(this, navMenuTitlesFacebook);
            mlv_menu_list_facebook_users.setAdapter(adapterFacebook);
        } else {// before Login
            mlv_menu_list.setVisibility(View.VISIBLE);
            mlv_menu_list_facebook_users.setVisibility(View.GONE);
            mlv_menu_list_after_login.setVisibility(View.GONE);
            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }
        // Removing before adding keeps one registration of drawerListener when this runs again
        // from onNewIntent. drawerListener is a field initializer, so it already exists here.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);
    }

    /*switching fragments*/
    public void commitAndAddToBackStack(Fragment fragment, String tag) {
        // The tag doubles as the back stack entry name. commitAllowingStateLoss avoids an
        // exception after onSaveInstanceState, but such a transaction can be lost if the activity
        // is later restored.
        getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Tries to return to an existing back stack entry named with the fragment's full class name.
     * If that pop succeeds, the passed instance is discarded. Otherwise the container is replaced
     * without adding a back stack entry, so back presses skip this screen.
     */
    public void commitStack(Fragment fragment, String tag) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getFragmentManager();
        boolean fragmentPopped = false;

        try {
            // popBackStackImmediate throws IllegalStateException once state is saved. The
            // exception is swallowed, fragmentPopped stays false, and the code falls through to a
            // state-loss-tolerant replace.
            fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        } catch (IllegalStateException i) {
        }
        if (!fragmentPopped) {
            //fragment not in back stack, create it.
            getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, tag).commitAllowingStateLoss();
        }

    }

    @Override
    public void onBackPressed() {

        // Handle back press of fragment in the Activitty
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // With any entries present, back only pops one fragment transaction and never starts
            // the exit check.
            getFragmentManager().popBackStack();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg), Toast.LENGTH_LONG);
                // The Handler posts on the main thread's looper, so the reset runs on the same
                // thread that reads the flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }


    // Menu items click listener for before login
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The drawer is closed before the fragment swap, so the new screen is visible once the
            // click is handled.
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            // Positions follow the order of navigation_drawer_items_array. Reordering that array
            // without changing these cases sends taps to the wrong screen.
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

    // Menu items click listener after login
    private class DrawerItemClickListenerAfterLogin implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            // Positions follow navigation_drawer_items_array_after_login. The last item, position
            // 8, opens the logout confirmation instead of a fragment.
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

    // Menu items click listener for facebook
    private class DrawerItemClickListenerFacebook implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (mDrawerLayout.isDrawerOpen(ll_head)) {
                mDrawerLayout.closeDrawer(ll_head);
            }
            // Positions follow navigation_drawer_items_facebook. This list has no change-password
            // entry, so every later position is one lower than in the after-login list, and logout
            // is 7.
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

    // OneSignal method
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Acts only on the change from unsubscribed to subscribed, the point at which the
        // OneSignal user id becomes available.
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {
            String deviceId = stateChanges.getTo().getUserId();

            // An identifier already stored is kept, so later subscriptions don't overwrite the
            // first one.
            if (utilObj.getSharedValue("unique_device_identifier", "").isEmpty()) {
                getDeviceImei(deviceId);
            }
        }
        Log.e("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    /* DrawerListener instace to listen to the drawer events */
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
     * Asks for confirmation before logout. With a cart location and a unique id stored, the server
     * cart is emptied first and logout finishes in task 122. Otherwise local state is cleared at
     * once.
     */
    public void logoutPopup() {
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);

        mDialog.setContentView(R.layout.logout_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The dialog can't be dismissed by back or outside taps, so one of the two buttons must be
        // pressed.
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
                        // A slow connection only warns. The empty-cart request is still sent.
                        if (!NetworkUtils.isConnectedFast(mContext)) {
                            utilObj.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                        }
                        utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "32";
                        request.customer_id = sCustomerId;
                        request.unique_id = utilObj.getSharedValue("unique_id", "");
                        request.location_id = location_id;
                        dataManager.emptyCart(request);
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
                    }
                } else {
                    // This local path does the same clearing as task 122. Preferences, AppInstance
                    // globals and delivery addresses must all be reset before the restart, or the
                    // new instance would still see a logged-in user.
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
                    clearSharedPreferencesValues();
                    // The database is opened just for the delete and closed straight after.
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();
                    Intent i = new Intent(DashboardActivity.this,
                            DashboardActivity.class);
                    // CLEAR_TASK with NEW_TASK finishes this instance and starts a new one. Its
                    // onCreate then reads an empty customer_id and builds the before-login drawer.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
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
     * Toggles the drawer that holds ll_head, based on whether it is open now.
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the fragment container can take the bar's space when it is
     * hidden.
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
        // The progress dialog is hidden first for every task id, including ids that match no case.
        utilObj.hideProgressDialog();

        switch (taskID) {
            // Cart emptied on logout
            case 122:
                // Same clearing as the local logout path in logoutPopup, reached after the server
                // has emptied the cart.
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
                Intent i = new Intent(DashboardActivity.this,
                        DashboardActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;

            // Social logout
            case 135:
                // Ends the Facebook SDK session. Besides what clearSharedPreferencesValues resets,
                // this path clears only CartCout, unique_id and the coupon and tip globals before
                // restarting.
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
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            // Profile updated
            case 107:
                utilObj.hideProgressDialog();
                // mUpdateDialog is the dialog created by showUpdateProfilePopUp. The validated
                // values are saved only after this success, so a failed update leaves preferences
                // as they were.
                mUpdateDialog.dismiss();
                saveProfileValuesInPreferences();
                break;
        }
    }

    /**
     * Writes the values that isProfileValidate read from the popup. The next
     * showUpdateProfilePopUp or initData sees them, so a user with email and phone now saved is
     * greeted instead of asked again.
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
     * Resets the login and profile keys to empty strings and ProfileDataAvailable to false. Both
     * logout paths call it, which repeats some of the keys they have already cleared.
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
        // Every result is forwarded except one with request code 64207 and RESULT_OK. It goes to a
        // NormalSignInFragment created here with argument 1.
        if (requestCode != 64207 || resultCode != RESULT_OK) {
            NormalSignInFragment fragment = NormalSignInFragment.newInstance(1);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFailureRedirection(String msg) {
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, msg);
    }




    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each bottom tab swaps the container through commitStack, so returning to an already
        // stacked screen reuses it.
        switch (item.getItemId()) {

            case R.id.navigation_home:
                Constants.ConditionalConstant.ISBottomNavigationClicked = true;
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case R.id.navigation_rewards:
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                // Rewards needs a logged-in customer. Without one, the sign-in screen opens with
                // argument 2.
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


        // Returning true for every id tells BottomNavigationView to show the tapped item as
        // selected.
        return true;
    }

    /**
     * Below API 25 only, a font scale above 1.1 is forced to 1.0 and the display metrics are
     * updated to match. For example, a user scale of 1.3 on a density-2.0 screen gives
     * scaledDensity 2.0 instead of 2.6.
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
