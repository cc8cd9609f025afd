/*
 * Shows and edits the signed-in customer's profile and lists their delivery addresses. On resume
 * it fills the form from shared preferences when a stored flag says profile data is present;
 * otherwise it asks DataManager for the profile. Results come back to onSuccessRedirection, keyed
 * by task id, where the profile is copied into preferences and the form is reloaded from them.
 * Delivery addresses are read from the local database when stored, otherwise fetched from the
 * server and saved there, then shown in a list sized to its content. Checkbox listeners and the
 * date picker keep the string fields that the update request reads in step with the form.
 */
package com.valvotia.restaurant.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.adapters.AddressAdapter;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.helpers.DBOperations;
import com.valvotia.restaurant.interfaces.CommonCallBackInteface;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.interfaces.ServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.Address;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.models.OrderResponse;
import com.valvotia.restaurant.utils.NetworkUtils;
import com.valvotia.restaurant.utils.Utility;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to display the Myaccount screen.
 */
public class MyAccountFragment extends Fragment implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener,
        CommonCallBackInteface {

    /**
     * Set from getActivity() in initData, so it is only usable after onCreateView has started
     * building the view.
     */
    private Context mContext;
    private View mView = null;
    private Utility mUtility;
    /**
     * Assigned in onAttach and used by initData, so the fragment must be attached to a
     * DashboardActivity before its view is built.
     */
    private DashboardActivity mDashboardActivity = null;
    private EditText edFirstName, edLastName, edEmail, edContactNo, edBirthday, edAnnivarsary;
    private CheckBox chkBxEmail_Special, chkBxText_Special;
    /**
     * Read from preferences with an empty default; getProfile sends nothing while it is empty.
     */
    private String sCustomerId;
    private DataManager datamamager;
    private DBOperations mDBOperations;
    /**
     * Written by validatingRequired, the checkbox listeners and the date picker, and read when the
     * update request is built. birthday and anniversary hold a month/day string such as "3/7", not
     * the month name shown in their fields.
     */
    private String message, firstname, lastname, email, contactno, birthday, anniversary, email_notification, text_notification;
    private ImageView miv_menu_drawer;
    private Button mBtn_submit;
    private Locale locale;
    private ListView mLv_address;
    private TextView mTv_add;
    private TextView mDelivery_address;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching to any other activity type throw ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Static method to initiate this fragment instance.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment myAccountFragment = new MyAccountFragment();
        return myAccountFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initData looks views up in mView, so the layout must be inflated first,
        // and bindControls needs the views that initData found.
        mView = inflater.inflate(R.layout.fragment_myaccount, container, false);
        initData();
        bindControls();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened here and closed in onDestroyView, so server callbacks and
        // adapter callbacks that arrive while the fragment is paused can still use it.
        mDBOperations.open();
        // ProfileDataAvailable is set true only when a profile response with data arrives, so
        // until then every resume asks the server again.
        if (mUtility.getBooleanSharedValue("ProfileDataAvailable", false)) {
            populateValuesFromPreferences();
            // Stored addresses are used first; the network is asked only when the database holds
            // none.
            if (mDBOperations.isDeliveryAddressStored()) {
                populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
            } else {
                getDeliveryAddress();
            }
        } else {
            getProfile();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the request only when connected and a customer id is stored. The progress dialog shown
     * here is hidden in onSuccessRedirection or onFailureRedirection.
     */
    private void getProfile() {
        if (isNetworkAvailable()) {
            if (!sCustomerId.isEmpty()) {
                mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                CartRequest loginRequest = new CartRequest();
                loginRequest.authtoken = "YOUR_AUTH_TOKEN";
                loginRequest.restaurant_id = "21";
                loginRequest.customer_id = sCustomerId;
                // The unique id comes from preferences and falls back to an empty string.
                loginRequest.unique_id = mUtility.getSharedValue("unique_id", "");
                datamamager.getProfile(loginRequest);
            }
        }
    }

    /**
     * Method to initiate all the views.
     */
    public void initData() {
        message = "";
        mContext = getActivity();
        mUtility = new Utility(mContext);
        locale = new Locale("en");
        // Locale.setDefault changes the process-wide default, which also makes DateFormatSymbols
        // in the date picker callback give English month names.
        Locale.setDefault(locale);
        // DataManager gets this fragment as its listener, so server results arrive through
        // onSuccessRedirection and onFailureRedirection.
        datamamager = new DataManager(mContext, this);
        mDBOperations = new DBOperations(mContext);
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        edFirstName = (EditText) mView.findViewById(R.id.et_firstname);
        edLastName = (EditText) mView.findViewById(R.id.et_lastname);
        edEmail = (EditText) mView.findViewById(R.id.et_email);
        edContactNo = (EditText) mView.findViewById(R.id.et_phone);
        edBirthday = (EditText) mView.findViewById(R.id.et_birthday);
        edAnnivarsary = (EditText) mView.findViewById(R.id.et_anniversary);
        chkBxEmail_Special = (CheckBox) mView.findViewById(R.id.iv_email_me_specials);
        chkBxText_Special = (CheckBox) mView.findViewById(R.id.iv_text_me_specials);
        mBtn_submit = (Button) mView.findViewById(R.id.btn_submit);
        mLv_address = (ListView) mView.findViewById(R.id.lv_address);
        mDelivery_address = (TextView) mView.findViewById(R.id.delivery_address);

        mDashboardActivity.hideShowBottomNavigationView(false);

        // Both notification flags start as "1"; the checkbox listeners overwrite them whenever a
        // box changes state.
        email_notification = "1";
        text_notification = "1";

        mTv_add = (TextView) mView.findViewById(R.id.tv_add);
        mDashboardActivity.hideShowBottomNavigationView(false);
        email = mUtility.getSharedValue("email", "");
        contactno = mUtility.getSharedValue("contact_number", "");

        // Only a missing value unlocks its field, with a text or numeric keyboard; when both are
        // stored this block changes nothing.
        if (email.isEmpty() || contactno.isEmpty()) {
            if (email.isEmpty()) {
                edEmail.setEnabled(true);
                edEmail.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if (contactno.isEmpty()) {
                edContactNo.setEnabled(true);
                edContactNo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * Method to bind all the listeners to the views.
     */
    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        // Maps the checkbox state to "1" or "0", the form the update request sends.
        chkBxEmail_Special.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    email_notification = "1";
                } else {
                    email_notification = "0";
                }
            }
        });
        chkBxText_Special.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    text_notification = "1";
                } else {
                    text_notification = "0";
                }

            }
        });
        mBtn_submit.setOnClickListener(this);
        edBirthday.setOnClickListener(this);
        edAnnivarsary.setOnClickListener(this);
        mTv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.btn_submit:
                // Validation also copies the field text into the fields the request reads, so it
                // must run before the request is built.
                if (validatingRequired()) {
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    // The update payload is carried in an OrderResponse object; the progress
                    // dialog is dismissed in whichever callback answers.
                    OrderResponse loginRequest = new OrderResponse();
                    loginRequest.authtoken = "YOUR_AUTH_TOKEN";
                    loginRequest.restaurant_id = "21";
                    loginRequest.customer_id = sCustomerId;
                    loginRequest.setEmail(email);
                    loginRequest.setFirst_name(firstname);
                    loginRequest.setLast_name(lastname);
                    loginRequest.setBirthday(birthday);
                    loginRequest.setContact_number(contactno);
                    loginRequest.setAnniversary(anniversary);
                    loginRequest.setText_notification(text_notification);
                    loginRequest.setEmail_notification(email_notification);
                    datamamager.updateProfile(loginRequest);
                }
                break;
            case R.id.et_birthday:
                datePickerDialog(edBirthday, getResources().getString(R.string.birthday_small));
                break;
            case R.id.et_anniversary:
                datePickerDialog(edAnnivarsary, getResources().getString(R.string.anniversary_small));
                break;
            case R.id.tv_add:
                // Opens the add-address screen with empty values and puts it on the back stack, so
                // back navigation returns to this fragment and runs onResume again.
                AddAddressFragment mAddAddressFragment = AddAddressFragment.newInstance(getResources().getString(R.string.addAddressFragment), "", "", "", "");
                mDashboardActivity.commitAndAddToBackStack(mAddAddressFragment, AddAddressFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Method to Trigger a date picker Dialog to choose the Date.
     */
    public void datePickerDialog(final EditText edt, final String event) {
        // The picker opens on today's date, not on the date already in the field.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);    // current year
        int mMonth = c.get(Calendar.MONTH);   // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH);   // current day
        DatePickerDialog dpd = new DatePickerDialog(
                mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The event label picks which value to set; a label matching neither leaves both
                // values as they are but still sets the field text.
                if (event.equalsIgnoreCase(getResources().getString(R.string.birthday_small))) {
                    // Example: choosing 7 March gives monthOfYear 2, so birthday becomes "3/7" and
                    // the field shows "March 7"; the year is dropped.
                    birthday = (monthOfYear + 1) + "/" + dayOfMonth;
                } else if (event.equalsIgnoreCase(getResources().getString(R.string.anniversary_small))) {
                    anniversary = (monthOfYear + 1) + "/" + dayOfMonth;
                }
                edt.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
            }
        }, mYear, mMonth, mDay);
        // hides the first child of the date picker's top-level layout
        if (dpd != null) {
            ((ViewGroup) dpd.getDatePicker().getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
        }
        dpd.show();
    }

    /**
     * Method to check whether the required values are entered by the user or not.
     */
    private boolean validatingRequired() {
        // Checks run in a fixed order and only the first failure is shown; the method returns true
        // only when message is still empty.
        message = "";
        email = edEmail.getText().toString();
        contactno = edContactNo.getText().toString();
        // The dates keep the month/day value set by the picker or read from preferences, and are
        // cleared only when their field is empty.
        if (edBirthday.getText().toString().isEmpty())
            birthday = "";
        if (edAnnivarsary.getText().toString().isEmpty())
            anniversary = "";
        firstname = edFirstName.getText().toString();
        lastname = edLastName.getText().toString();

        if (firstname.isEmpty()) {
            message = mContext.getResources().getString(R.string.validFirstNameErr);
            mUtility.errorPopup(mContext, message);
        } else if (lastname.isEmpty()) {
            message = mContext.getResources().getString(R.string.validLastNameErr);
            mUtility.errorPopup(mContext, message);
        } else if (email.isEmpty()) {
            message = mContext.getResources().getString(R.string.validEmailErr);
            mUtility.errorPopup(mContext, message);
        } else if (!mUtility.checkEmail(email)) {
            message = mContext.getResources().getString(R.string.validateEmailErr);
            mUtility.errorPopup(mContext, message);
        } else if (contactno.isEmpty()) {
            message = mContext.getResources().getString(R.string.noPhoneNoEnterMsg);
            mUtility.errorPopup(mContext, message);
        } else if (contactno.length() < 10) {
            message = mContext.getResources().getString(R.string.invalidPhoneNoMsg);
            mUtility.errorPopup(mContext, message);
        }
        return (message == null || message.isEmpty());
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        String mEmailSpecial, mTextSpecial;
        switch (taskID) {
            // This branch stores the submitted form and shows the update success message.
            case 107:
                mUtility.hideProgressDialog();
                // After a successful update, preferences are saved from the trimmed field
                // contents, and the dates keep their month/day value. The form is then reloaded
                // from those preferences.
                if (chkBxEmail_Special.isChecked()) {
                    mEmailSpecial = "1";
                } else {
                    mEmailSpecial = "0";
                }
                if (chkBxText_Special.isChecked()) {
                    mTextSpecial = "1";
                } else {
                    mTextSpecial = "0";
                }
                saveProfileValuesInPreferences(edFirstName.getText().toString().trim(), edLastName.getText().toString().trim(),
                        edEmail.getText().toString().trim(), edContactNo.getText().toString().trim(), birthday,
                        anniversary, mEmailSpecial, mTextSpecial);
                populateValuesFromPreferences();
                // errorPopup is used for the success message as well.
                mUtility.errorPopup(mContext, getResources().getString(R.string.updateProfileSuccess));
                break;
            // Profile data is used only when every link of the response chain is non-null;
            // otherwise the dialog is hidden and nothing else happens, so the flag stays false and
            // the next resume asks again.
            case 108:
                mUtility.hideProgressDialog();
                if (AppInstance.getProfile != null && AppInstance.getProfile.responseData != null && AppInstance.getProfile.responseData.response != null) {
                    // The flag is set first so later resumes fill the form from preferences
                    // instead of the server.
                    mUtility.setBooleanSharedValue("ProfileDataAvailable", true);
                    // Each profile value passes through checkNullString before it is stored.
                    saveProfileValuesInPreferences(mUtility.checkNullString(AppInstance.getProfile.responseData.response.getFirst_name()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getLast_name()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getEmail()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getContact_number()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getBirthday()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getAnniversary()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getEmail_notification()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getText_notification()));
                    populateValuesFromPreferences();
                    // Same address choice as onResume: database first, server only when nothing is
                    // stored.
                    if (mDBOperations.isDeliveryAddressStored()) {
                        populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
                    } else {
                        getDeliveryAddress();
                    }
                }
                break;
            case 121://getDeliveryAddress
                mUtility.hideProgressDialog();
                // A missing or empty address list leaves the screen as it was.
                if (AppInstance.deliveryAddress != null && AppInstance.deliveryAddress.responseData != null
                        && AppInstance.deliveryAddress.responseData.response != null && AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress() != null
                        && AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress().size() > 0) {
                    // Addresses are written to the database and read back, so the list shows what
                    // the database holds.
                    saveDeliveryAddressToDB(AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress());
                    populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
                }
                break;
        }
    }

    /**
     * Inserts the addresses one at a time in list order; an empty list writes nothing.
     */
    private void saveDeliveryAddressToDB(List<Address> myDeliveryAddress) {
        for (int i = 0; i < myDeliveryAddress.size(); i++) {
            mDBOperations.addMyDeliveryAddress(myDeliveryAddress.get(i));
        }
    }

    /**
     * A null or empty list hides the header and the list. Both branches still set a fresh adapter
     * and resize, so the list view always holds an AddressAdapter built from the latest data.
     */
    private void populateDeliveryAddress(List<Address> myDeliveryAddress) {
        if (myDeliveryAddress != null && !myDeliveryAddress.isEmpty()) {

            mDelivery_address.setVisibility(View.VISIBLE);
            mLv_address.setVisibility(View.VISIBLE);
            // Passing this lets the adapter call onCallBackResult, which reloads the list from the
            // database.
            AddressAdapter mAddressAdapter = new AddressAdapter(mContext, myDeliveryAddress, mDashboardActivity, sCustomerId, mDBOperations, this);
            mLv_address.setAdapter(mAddressAdapter);
            setListViewHeightBasedOnItems(mLv_address);
        } else {

            mDelivery_address.setVisibility(View.GONE);
            mLv_address.setVisibility(View.GONE);
            AddressAdapter mAddressAdapter = new AddressAdapter(mContext, myDeliveryAddress, mDashboardActivity, sCustomerId, mDBOperations, this);
            mLv_address.setAdapter(mAddressAdapter);
            setListViewHeightBasedOnItems(mLv_address);
        }
    }

    /**
     * Keys must match saveProfileValuesInPreferences exactly, including the "Annivarsary" and
     * "Text_Special" spellings, or the field stays empty.
     */
    private void populateValuesFromPreferences() {
        edFirstName.setText(mUtility.getSharedValue("FirstName", ""));
        edLastName.setText(mUtility.getSharedValue("LastName", ""));
        edEmail.setText(mUtility.getSharedValue("email", ""));
        edContactNo.setText(mUtility.getSharedValue("contact_number", ""));
        // The date fields and the birthday and anniversary values get the same stored string, so
        // after a reload the fields show month/day text such as "3/7".
        edBirthday.setText(mUtility.getSharedValue("Birthday", ""));
        birthday = mUtility.getSharedValue("Birthday", "");
        anniversary = mUtility.getSharedValue("Annivarsary", "");

        edAnnivarsary.setText(mUtility.getSharedValue("Annivarsary", ""));
        // Only the exact string "1" checks a box; an empty or any other value unchecks it.
        if (mUtility.getSharedValue("EmailSpecial", "").equals("1")) {
            chkBxEmail_Special.setChecked(true);
        } else {
            chkBxEmail_Special.setChecked(false);
        }
        if (mUtility.getSharedValue("Text_Special", "").equals("1")) {
            chkBxText_Special.setChecked(true);
        } else {
            chkBxText_Special.setChecked(false);
        }

    }

    /**
     * Writes eight keys. email and contact_number are the same keys initData reads to decide which
     * fields to unlock.
     */
    private void saveProfileValuesInPreferences(String firstName, String lastName, String email, String contactNo,
                                                String birthday, String annivarsary, String emailSpecial, String textSpecial) {
        mUtility.setSharedValue("FirstName", firstName);
        mUtility.setSharedValue("LastName", lastName);
        mUtility.setSharedValue("email", email);
        mUtility.setSharedValue("contact_number", contactNo);
        mUtility.setSharedValue("Birthday", birthday);
        mUtility.setSharedValue("Annivarsary", annivarsary);
        mUtility.setSharedValue("EmailSpecial", emailSpecial);
        mUtility.setSharedValue("Text_Special", textSpecial);
    }

    /**
     * Unlike getProfile, this sends the request even when the customer id is empty.
     */
    private void getDeliveryAddress() {
        if (isNetworkAvailable()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest loginRequest = new CartRequest();
            loginRequest.authtoken = "YOUR_AUTH_TOKEN";
            loginRequest.restaurant_id = "21";
            loginRequest.customer_id = sCustomerId;
            loginRequest.unique_id = mUtility.getSharedValue("unique_id", "");
            datamamager.getDeliveryAddress(loginRequest);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onResume, so the database stays open while the fragment's view
        // exists.
        mDBOperations.close();

    }

    /**
     * Utility method to resize list view to the size of the wrapped contents
     *
     * @param listView The list view that needs to be resized
     * @return boolean Returns true when it is resized contents matching wrap contents, false otherwise
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        // The cast requires an AddressAdapter, which populateDeliveryAddress always sets before
        // calling this.
        AddressAdapter listAdapter = (AddressAdapter) listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is inflated fresh with no recycled view, so the cost grows with the
                // number of items.
                View item = listAdapter.getView(itemPos, null, listView);

                // Rows are measured against a width cap of 300 dp in pixels, e.g. 900 px at
                // density 3.0; the height spec is unspecified, so each row reports its full
                // height.
                float px = 300 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalItemsHeight += item.getMeasuredHeight();

            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
            params.height = totalItemsHeight + totalDividersHeight;
            // Setting the height and requesting layout make the list as tall as its content, so
            // every row is laid out at once.
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    @Override
    public void onFailureRedirection(String message) {
        // Hides the dialog after every failed request. The no-delivery-address message is compared
        // ignoring case and not shown, so a customer with no addresses sees no popup.
        mUtility.hideProgressDialog();
        if (!message.equalsIgnoreCase(mContext.getResources().getString(R.string.noDeliveryAddressFound))){
            mUtility.errorPopup(mContext, message);
        }
    }

    private boolean isNetworkAvailable() {
        // A slow connection only shows a toast and still returns true; no connection shows a popup
        // and returns false, so the caller skips its request.
        if (NetworkUtils.isConnected(getActivity())) {
            if (!NetworkUtils.isConnectedFast(getActivity())) {
                mUtility.showToast(getActivity(), getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
            }
            return true;
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
            return false;
        }
    }

    @Override
    public void onCallBackResult(int functionType) {
        // functionType is ignored, so every callback from the adapter reloads the list from the
        // database.
        populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
    }
}
