/*
 * Runs the app's main screen: a fragment container, a side drawer whose menu depends on the stored
 * login state, and a bottom navigation bar. On launch or a new intent, initData reads login fields
 * from shared preferences and bindControls picks and wires the drawer list. The activity then
 * opens order history if the intent carries the order-confirm marker, and otherwise opens the main
 * dashboard, asking a signed-in user for any missing profile data. DataManager results come back
 * by task ID to onSuccessRedirection or onFailureRedirection, which finish profile updates and
 * logouts. Logout clears preferences, AppInstance fields and saved delivery addresses, then
 * restarts this activity in a fresh task.
 */
package com.midatra.food.activities;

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

import com.midatra.food.R;
import com.midatra.food.adapters.DrawerListAdapter;
import com.midatra.food.dataobject.AppInstance;
import com.midatra.food.fragments.AboutUsFragment;
import com.midatra.food.fragments.ChangePasswordFragment;
import com.midatra.food.fragments.ContactUsFragment;
import com.midatra.food.fragments.FavoriteFragment;
import com.midatra.food.fragments.LoyaltyPointsFragment;
import com.midatra.food.fragments.MainDashboard;
import com.midatra.food.fragments.MyAccountFragment;
import com.midatra.food.fragments.NormalSignInFragment;
import com.midatra.food.fragments.OrderHistoryFragment;
import com.midatra.food.fragments.PrivacyPolicyFragment;
import com.midatra.food.fragments.RegistrationFragment;
import com.midatra.food.fragments.RewardsFragment;
import com.midatra.food.helpers.DBOperations;
import com.midatra.food.interfaces.RetrofitServiceRedirection;
import com.midatra.food.interfaces.ServiceRedirection;
import com.midatra.food.managers.DataManager;
import com.midatra.food.models.CartRequest;
import com.midatra.food.models.OrderResponse;
import com.midatra.food.utils.Constants;
import com.midatra.food.utils.NetworkUtils;
import com.midatra.food.utils.Utility;
import com.midatra.food.widget.MyTextWatcher;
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
 * Implements both redirection interfaces so the DataManager built in initData can report results
 * here, and the subscription observer so a push user ID can be stored when the device first
 * subscribes.
 */
public class DashboardActivity extends FragmentActivity implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver {
    /**
     * Log tag used only by drawerListener.
     */
    private String TAG = "drawer_action";
    private Context mContext;
    private ListView mlv_menu_list;
    private ListView mlv_menu_list_after_login;
    public LinearLayout ll_head;
    private Utility utilObj;
    public String[] navMenuTitles = null;
    public String[] navMenuTitlesAfterLogin = null;
    /**
     * Cached from preferences in initData and setDrawerType; an empty value is treated everywhere
     * as signed out.
     */
    private String sCustomerId;
    /**
     * Filled from preferences, but also overwritten by the profile popup's validation before the
     * server accepts the update.
     */
    private String sEmail;
    private String sContactNo;
    private ListView mlv_menu_list_facebook_users;
    public String[] navMenuTitlesFacebook = null;
    /**
     * Login mode from preferences; "normal", "facebook" or "twitter" selects which drawer list
     * setDrawerType shows.
     */
    private String mode;
    /**
     * True only during the two seconds after a first Back press on an empty back stack.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private DrawerLayout mDrawerLayout;
    /**
     * Holds the "order_confirm_activity" extra; null when the intent lacks it.
     */
    private String intentDataInfo = "";
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK and the font clamp both run before setContentView, so the inflated
        // layout already uses the adjusted font scale.
        FacebookSdk.sdkInitialize(getApplicationContext());
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.dashboard);
        OneSignal.addSubscriptionObserver(this);
        // initData must run before bindControls and before any utilObj call, because it creates
        // utilObj and looks up the views that bindControls wires.
        initData();
        bindControls();
        utilObj.hideVirtualKeyboard();
        Intent intentData = getIntent();
        // A unique_id is created only when none is stored; logout clears it, so the next launch
        // makes a new one.
        if(utilObj.getSharedValue("unique_id", "").isEmpty()) {
            createUniqueId();
        }
        if(intentData != null) {
            intentDataInfo = intentData.getStringExtra("order_confirm_activity");
            if (intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))) {
                // Popping with a null name and the INCLUSIVE flag empties the whole back stack, so
                // order history is left as the only screen.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            } else {
                // A signed-in user with no stored email or contact number gets the non-cancelable
                // profile popup. Otherwise they get the login-success message, which shows on
                // every launch while they are signed in.
                if (!sCustomerId.isEmpty()) {
                    if (sEmail.isEmpty() || sContactNo.isEmpty()) {
                        showUpdateProfilePopUp();
                    } else {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.successLogin));

                    }
                }
                // The dashboard is committed in both cases, so the profile popup appears on top of
                // it.
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
        printHashKey();
    }

    /**
     * Builds the ID from the current epoch milliseconds with the fixed text "102" appended, e.g.
     * 1234567890123 becomes "1234567890123102". logoutPopup later sends this value in the
     * empty-cart request.
     */
    private void createUniqueId() {
        Long tsLong = System.currentTimeMillis();
        String londate = tsLong.toString() + "102" ;
        Log.e("Unique Id:", ""+londate);
        utilObj.setSharedValue("unique_id", ""+londate);
    }

    /**
     * For each signing certificate, hashes its bytes with the Java "SHA" algorithm (SHA-1) and
     * logs the Base64 digest. If the package lookup or the digest lookup fails, the exception is
     * ignored and nothing is logged.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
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

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats initData and bindControls so the fields and the drawer reflect any login change
        // made while the activity stayed alive. It reads the extra from the delivered intent and
        // routes the same way as onCreate, but it neither clamps the font nor creates a unique_id.
        super.onNewIntent(intent);
        initData();
        bindControls();
        Intent intentData = getIntent();
        if(intentData != null){
            intentDataInfo = intent.getStringExtra("order_confirm_activity");
            if(intentDataInfo != null && !intentDataInfo.isEmpty() && intentDataInfo.equalsIgnoreCase(getResources().getString(R.string.order_confirm_activity))){
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                commitStack(OrderHistoryFragment.newInstance(), OrderHistoryFragment.class.getSimpleName());
            }else{
                if(!sCustomerId.isEmpty()) {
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

    // region[region_ProfilePopUp]
    private BottomSheetDialog mUpdateDialog;
    /**
     * Birthday and anniversary hold month/day text without a year, e.g. "3/7". The two special
     * flags hold "1" or "0" and are sent as the notification choices.
     */
    private String sBirthday="";
    private String sAnniversary="";
    private String sEmailSpecial="";
    private String sTextSpecial="";
    private String sFirstName="";
    private String sLastName="";

    /**
     * Shows a bottom sheet prefilled from preferences. On Update it validates the fields into the
     * activity's profile fields and sends them with DataManager.updateProfile. The sheet is
     * dismissed and the values saved only when task 107 succeeds.
     */
    private void showUpdateProfilePopUp() {
        mUpdateDialog = new BottomSheetDialog(mContext);
        mUpdateDialog.setContentView(R.layout.popup_update_profile);
        mUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, and the only dismiss call is in case 107, so the user leaves the sheet
        // only through a successful update.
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

        edFirstName.setText(utilObj.getSharedValue("FirstName",""));
        edLastName.setText(utilObj.getSharedValue("LastName", ""));
        edEmail.setText(utilObj.getSharedValue("email",""));
        edPhoneNo.setText(utilObj.getSharedValue("contact_number",""));
        edBirthday.setText(utilObj.getSharedValue("Birthday", ""));
        // Seeded from preferences so an unchanged date is still sent. Until the picker is used,
        // the field shows the stored month/day text instead of a month name.
        sBirthday = utilObj.getSharedValue("Birthday", "");
        // The key is spelled "Annivarsary"; saveProfileValuesInPreferences and
        // clearSharedPreferencesValues use the same spelling, and any new reader must match it.
        sAnniversary = utilObj.getSharedValue("Annivarsary", "");
        edAnniversary.setText(utilObj.getSharedValue("Annivarsary", ""));

        // Each watcher is bound to the TextInputLayout on which validation sets that field's
        // error.
        edFirstName.addTextChangedListener(new MyTextWatcher(inLayFirstName));
        edLastName.addTextChangedListener(new MyTextWatcher(inLayLastName));
        edEmail.addTextChangedListener(new MyTextWatcher(inLayEmail));
        edPhoneNo.addTextChangedListener(new MyTextWatcher(inLayPhoneNo));
        edBirthday.addTextChangedListener(new MyTextWatcher(inLayBirthday));
        edAnniversary.addTextChangedListener(new MyTextWatcher(inLayAnniversary));

        // Type 1 writes sBirthday and type 2 writes sAnniversary; any other value would only
        // change the text shown.
        edBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog(edBirthday, 1);
            }
        });
        edAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog(edAnniversary, 2);
            }
        });
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is sent when validation fails; the first failing field shows its error
                // and the sheet stays open.
                if (isProfileValidate()) {
                    utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    // Restaurant ID is the fixed string "10", the same value logoutPopup sends.
                    request.restaurant_id = "10";
                    // The customer ID comes from preferences through initData, not from the sheet.
                    request.customer_id = sCustomerId;
                    request.setEmail(sEmail);
                    request.setFirst_name(sFirstName);
                    request.setLast_name(sLastName);
                    request.setBirthday(sBirthday);
                    request.setContact_number(sContactNo);
                    request.setAnniversary(sAnniversary);
                    request.setText_notification(sTextSpecial);
                    request.setEmail_notification(sEmailSpecial);
                    // The result arrives as task 107 in onSuccessRedirection, or through
                    // onFailureRedirection, which hides the progress dialog and leaves the sheet
                    // open for a retry.
                    dataManager.updateProfile(request);
                }
            }

            // Copies the trimmed field text into the activity's fields before checking, so those
            // fields change even when validation fails. Checks run in a fixed order: first name,
            // last name, empty email, email format, empty phone, then phone length. Only the first
            // failure sets an error, and the method returns true only when every check passes.
            private boolean isProfileValidate()
            {
                boolean ret = false;
                sFirstName = edFirstName.getText().toString().trim();
                sLastName = edLastName.getText().toString().trim();
                sEmail = edEmail.getText().toString().trim();
                sContactNo = edPhoneNo.getText().toString().trim();
                // sBirthday and sAnniversary keep the month/day value set by the date picker or
                // loaded from preferences, not the field's display text.

                if(chBxEmailSpecial.isChecked())
                {
                    // Checkbox states are sent as the strings "1" and "0". The boxes are not
                    // filled from the saved "EmailSpecial" and "Text_Special" values.
                    sEmailSpecial="1";
                }
                else
                {
                    sEmailSpecial="0";
                }
                if(chBxTextSpecial.isChecked())
                {
                    sTextSpecial="1";
                }
                else
                {
                    sTextSpecial="0";
                }

                // Each branch stops at its first error, so a missing last name is reported only
                // after the first name is filled in.
                if(sFirstName.isEmpty()) {
                    inLayFirstName.setError(mContext.getResources().getString(R.string.validFirstNameErr));
                } else if(sLastName.isEmpty()) {
                    inLayLastName.setError(mContext.getResources().getString(R.string.validLastNameErr));
                } else {

                    if (sEmail.isEmpty()) {
                        inLayEmail.setError(mContext.getResources().getString(R.string.validEmailErr));
                    } else {

                        // Email format is judged by utilObj.checkEmail; an empty email has already
                        // been rejected above.
                        if (!utilObj.checkEmail(sEmail)) {
                            inLayEmail.setError(mContext.getResources().getString(R.string.validateEmailErr));
                        } else {
                            if(sContactNo.isEmpty()) {
                                inLayPhoneNo.setError(mContext.getResources().getString(R.string.noPhoneNoEnterMsg));
                            }else if(sContactNo.length()<10) {
                                inLayPhoneNo.setError(mContext.getResources().getString(R.string.invalidPhoneNoMsg));
                            }else{
                                    ret = true;
                                }
                            }
                        }
                    }

                return ret;
            }
        });
        mUpdateDialog.show();
    }

    /**
     * Opens a picker set to today and keeps only month and day. The platform month is zero-based,
     * so picking March 7 gives monthOfYear 2, stores "3/7" and shows "March 7" using the default
     * locale's month names.
     */
    private void datePickerDialog(final EditText editText, final int type) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(DashboardActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (type == 1) {
                            int month = monthOfYear + 1;
                            sBirthday = month + "/" + dayOfMonth;
                        } else  if (type == 2){
                            int month = monthOfYear + 1;
                            sAnniversary = month + "/" + dayOfMonth;
                        }
                        editText.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);

        if (dpd != null) {
            // Hide the year selector
            ViewGroup dpView = (ViewGroup) dpd.getDatePicker().getChildAt(0);
            // Relies on the internal view tree of the platform DatePicker: it hides the first
            // child of the picker's first child. A picker laid out differently would hide some
            // other view.
            dpView.getChildAt(0).setVisibility(View.GONE);
        }
        dpd.show();
    }

    // endregion[region_ProfilePopUp]

    // region[region_Overridden]

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    // endregion[region_Overridden]

    private void initData() {
        // Called from onCreate and again from onNewIntent; each call replaces the helpers and
        // rereads the login fields from preferences.
        mContext = this;
        utilObj = new Utility(this);
        utilObj.hideVirtualKeyboard();
        // Receives this activity twice; the activity also implements both redirection interfaces
        // that receive network results.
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
        // Read here and reread by setDrawerType, so the drawer always reflects the latest stored
        // mode.
        mode = utilObj.getSharedValue("mode", "");
        mlv_menu_list_facebook_users = (ListView) findViewById(R.id.lv_menu_list_facebook_users);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 8000 is the request code that the rationale dialog below also uses when it asks again.
        if (requestCode == 8000) {
            // Ends true only if every entry is granted; an empty result array, as when the request
            // is cancelled, leaves it false.
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            // The dialog appears only when something was denied and the system still allows a
            // rationale for either permission; choosing Grant requests both again, which can
            // repeat this cycle.
            if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This Application Requires Phone Call and Location Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, 8000);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Stores the given ID under "unique_device_identifier"; when it is null, the current epoch
     * milliseconds as text are stored instead.
     */
    private void getDeviceImei(String imeiInfo) {
        Log.e("Device Id:", ""+imeiInfo);
        if(imeiInfo == null) {
            Long tsLong = System.currentTimeMillis();
            imeiInfo = tsLong.toString();
        }
        Log.e("Device Id SharedPref:", ""+imeiInfo);
        utilObj.setSharedValue("unique_device_identifier", imeiInfo);
    }

    /**
     * setDrawerType runs first to choose the visible list. All three lists get listeners whatever
     * their visibility, each mapping positions to its own menu array.
     */
    private void bindControls() {
        setDrawerType();
        mlv_menu_list.setOnItemClickListener(new DashboardActivity.DrawerItemClickListener());
        mlv_menu_list_after_login.setOnItemClickListener(new DashboardActivity.DrawerItemClickListenerAfterLogin());
        mlv_menu_list_facebook_users.setOnItemClickListener(new DashboardActivity.DrawerItemClickListenerFacebook());
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    // Set Drawer Items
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

            navMenuTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
            DrawerListAdapter adapter = new DrawerListAdapter(this, navMenuTitles);
            mlv_menu_list.setAdapter(adapter);
        }
        // Removing before adding keeps drawerListener registered once, however often this method
        // is called.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);
    }

    /**
     * Replaces the container content and records a back-stack entry named by the tag. Committing
     * with state loss allowed lets it run after the state is saved, but such a change can be lost
     * on restore.
     */
    public void commitAndAddToBackStack(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * First tries to pop back to an entry named with the fragment's full class name, e.g.
     * "com.midatra.food.fragments.MainDashboard". If no entry matches, or the pop throws
     * IllegalStateException, it replaces the container without adding a back-stack entry. Entries
     * added by commitAndAddToBackStack use the tag as their name, so a pop here finds them only if
     * the tag equals that full name.
     */
    public void commitStack(Fragment fragment, String tag) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getFragmentManager();
        boolean fragmentPopped = false;
        try {
            fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        } catch (IllegalStateException ex) {
            fragmentPopped = false;
        }
        if (!fragmentPopped) {
            getFragmentManager().beginTransaction().replace(R.id.frmlayout, fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Pops one entry if any exist; only on an empty stack does the double-press exit apply.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                // Example: a first press sets the flag and shows the toast; a second press within
                // 2000 ms exits, while a press after that starts over.
                doubleBackToExitPressedOnce = true;
                utilObj.showToast(mContext, mContext.getResources().getString(R.string.exitMsg), Toast.LENGTH_LONG);
                // The Handler is created on the main thread, so the reset runs there and never
                // races with onBackPressed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Acts only when moving from unsubscribed to subscribed, and stores the ID only if none is
        // saved yet, so the first ID stays. Logout does not clear this key.
        if (!stateChanges.getFrom().getSubscribed() && stateChanges.getTo().getSubscribed()) {
            String deviceId = stateChanges.getTo().getUserId();
            if(utilObj.getSharedValue("unique_device_identifier", "").isEmpty()) {
                getDeviceImei(deviceId);
            }
        }
        Log.e("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    /*
        Logout Popup
     */
    public void logoutPopup() {
        // Create custom dialog object
        final Dialog mDialog = new Dialog(mContext,android.R.style.Theme_Dialog);
        // Cancel only dismisses. OK dismisses and then either logs out locally at once or first
        // asks the server to empty the cart.
        mDialog.setContentView(R.layout.logout_popup);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setCancelable(false);

        TextView tv_remove = (TextView) mDialog.findViewById(R.id.tv_remove);
        tv_remove.setText(getResources().getString(R.string.logoutMsg));

        // If button is clicked, close the custom dialog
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
                // No cart request is sent when either the cart location or the unique_id is
                // missing; the local state is cleared straight away.
                if(location_id.isEmpty() || utilObj.getSharedValue("unique_id", "").isEmpty()) {
                    // The back stack is emptied before restarting so no old fragment survives.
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
                    // Overlaps some of the keys set just above, and also resets the stored profile
                    // fields and the ProfileDataAvailable flag.
                    clearSharedPreferencesValues();
                    // The database is opened only around the delete and closed right after.
                    mDBOperations.open();
                    mDBOperations.deleteAllDelvieryAddress();
                    mDBOperations.close();
                    Intent i = new Intent(DashboardActivity.this, DashboardActivity.class);
                    // CLEAR_TASK with NEW_TASK destroys the current task and starts a fresh
                    // instance, whose onCreate makes a new unique_id and shows the guest drawer.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    // With no connection the user stays signed in; the dialog is already dismissed
                    // and nothing is cleared.
                    if(!NetworkUtils.isConnected(mContext)) {
                        utilObj.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
                        return;
                    }
                    // A slow connection only triggers a warning; the request is still sent.
                    if(!NetworkUtils.isConnectedFast(mContext)) {
                        utilObj.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
                    }
                    utilObj.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest request = new CartRequest();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "10";
                    request.customer_id = sCustomerId;
                    request.unique_id  = utilObj.getSharedValue("unique_id", "");
                    request.location_id = location_id;
                    // On success, task 122 runs the same clearing as the local path above.
                    dataManager.emptyCart(request);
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
     * ll_head is the drawer panel; the same view is checked and toggled.
     */
    public void toggleDrawerVisibility() {
        if (mDrawerLayout.isDrawerOpen(ll_head)) {
            mDrawerLayout.closeDrawer(ll_head);
        } else {
            mDrawerLayout.openDrawer(ll_head);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar stops taking layout space while hidden.
     */
    public void hideShowBottomNavigationView(boolean isVisiable) {
        if(isVisiable) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    // region[region_RouterService]

    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden for every task ID, including IDs the switch does not
        // handle.
        utilObj.hideProgressDialog();
        switch (taskID) {

            // Empty cart finished during logout
            case 122:
                // Mirrors the local logout path in logoutPopup; a key added to one path should be
                // added to the other as well.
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
                Intent i = new Intent(this, DashboardActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            // Profile updated
            case 107:
                utilObj.hideProgressDialog();
                // Requires mUpdateDialog to have been created by showUpdateProfilePopUp earlier in
                // this activity.
                mUpdateDialog.dismiss();
                // Saves the values captured during validation, so preferences change only after
                // the server accepts the update.
                saveProfileValuesInPreferences();
                break;
            case 135:
                // Also signs out of the Facebook LoginManager. Unlike case 122, it leaves
                // location_id, early_closing_status_value and AppInstance.getLocationSettings as
                // they were.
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
                Intent intent =new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * These key names must match those read in showUpdateProfilePopUp and cleared in
     * clearSharedPreferencesValues.
     */
    private void saveProfileValuesInPreferences()
    {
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
     * Does not touch unique_id, CartCout or unique_device_identifier; each logout path resets the
     * first two itself.
     */
    private void clearSharedPreferencesValues()
    {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except request code 64207 with RESULT_OK is handed to a newly created
        // NormalSignInFragment built with argument 1.
        if (requestCode != 64207 || resultCode != RESULT_OK) {
            NormalSignInFragment fragment = NormalSignInFragment.newInstance(1);

            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Shows the message as given; any open profile sheet stays on screen.
        utilObj.hideProgressDialog();
        utilObj.errorPopup(mContext, errorMessage);
    }

    // endregion[region_RouterService]

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Guest menu: positions follow navigation_drawer_items_array, so reordering that array
         * changes where each row leads. The drawer is closed before the fragment is committed.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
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

    private class DrawerItemClickListenerAfterLogin implements AdapterView.OnItemClickListener {
        /**
         * Signed-in menu for mode "normal": positions follow
         * navigation_drawer_items_array_after_login, with position 8 opening the logout dialog.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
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

    private class DrawerItemClickListenerFacebook implements AdapterView.OnItemClickListener {
        /**
         * Social-login menu: like the signed-in menu but without change password, so every later
         * position shifts down by one and logout is at position 7.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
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
     * Only logs drawer events. It is kept in a field so setDrawerType can remove this same
     * instance before adding it again.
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

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                // The global flag is set before the commit, so the dashboard can read it while it
                // is being created.
                Constants.ConditionalConstant.ISBottomNavigationClicked = true;
                commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                break;
            case R.id.navigation_rewards:
                sCustomerId = utilObj.getSharedValue("customer_id", "");
                // Rewards needs a stored customer ID; without one the sign-in fragment opens with
                // argument 2.
                if(!sCustomerId.isEmpty()) {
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
        // Returning true for every item, handled or not, marks the tapped item as selected.
        return true;
    }

    /**
     * Both are created in initData and replaced each time it runs.
     */
    private DBOperations mDBOperations;
    private DataManager dataManager;
    /**
     * Below API 25, a font scale above 1.1 is forced to 1.0 and scaledDensity is recomputed from
     * density. For example, scale 1.3 at density 2.0 gives scaledDensity 2.0 instead of 2.6. On
     * API 25 and above, or at a scale of 1.1 or less, nothing changes.
     */
    public void adjustFontScale( Configuration configuration)
    {
        if (Build.VERSION.SDK_INT < 25 && configuration.fontScale > 1.1)
        {
            configuration.fontScale = (float) 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }
}
