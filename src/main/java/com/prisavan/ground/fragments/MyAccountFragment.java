/*
 * Shows and edits the signed-in customer's profile and lists their delivery addresses. On resume
 * it fills the form from stored preferences if a profile was saved before, and otherwise asks
 * DataManager for the profile. Replies come back through onSuccessRedirection by request code:
 * profile data and updates are written to preferences and read back into the form, and addresses
 * are written to the local database and then listed from it. The submit button validates the form
 * before sending an update. The address adapter gets this fragment as its callback so the list can
 * be reloaded from the database.
 */
package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.AddressAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.helpers.DBOperations;
import com.prisavan.ground.interfaces.CommonCallBackInteface;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.interfaces.ServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.Address;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.OrderResponse;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Used for handling all myAccount module related data
 */
public class MyAccountFragment extends Fragment implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener, CommonCallBackInteface {
    private Context mContext;
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private ImageView miv_menu_drawer;
    private Utility mUtility;
    private Locale locale;
    private String message;
    /**
     * Given this fragment as its listener, so request results are handled by the redirection
     * methods below.
     */
    private DataManager datamamager;
    private DBOperations mDBOperations;
    /**
     * Read once from preferences in initData. An empty value stops getProfile from sending a
     * request.
     */
    private String sCustomerId;
    private EditText edFirstName, edLastName, edEmail, edContactNo, edBirthday, edAnnivarsary;
    private Button mBtn_submit;
    /**
     * These hold the values sent by an update. The two dates use month/day form such as "3/5", and
     * the two notification flags are "1" or "0".
     */
    private String firstname, lastname, email, contactno, birthday, anniversary, email_notification, text_notification;
    private CheckBox chkBxEmail_Special;
    private CheckBox chkBxText_Special;
    private TextView mDelivery_address,mTv_add;
    private ListView mLv_address;

    /**
     * @param activity called used for manage screen navigation
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host to be a DashboardActivity. onAttach runs before onCreateView, so
        // initData can already call it.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * @return MyAccountFragment
     */
    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be set before initData, which finds every control through it. initData must
        // run before bindControls, which attaches listeners to those controls.
        mView = inflater.inflate(R.layout.fragment_myaccount, container, false);
        initData();
        bindControls();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened here and closed in onDestroyView, so replies that arrive while
        // the screen is paused can still use it.
        mDBOperations.open();
        // This flag is set only after a profile reply with data. Until then each resume requests
        // the profile again, and that reply also loads the addresses. Later resumes use
        // preferences and load addresses from the database, or from the network if none are
        // stored.
        if (mUtility.getBooleanSharedValue("ProfileDataAvailable", false)) {
            populateValuesFromPreferences();
            if (mDBOperations.isDeliveryAddressStored())
                populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
            else
                getDeliveryAddress();
        } else {
            getProfile();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getProfile() {
        // The network check runs first, so the offline popup still appears when the customer id is
        // empty.
        if (isNetworkAvailable() && !sCustomerId.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest client = new CartRequest();
            client.authtoken = "YOUR_AUTH_TOKEN";
            client.restaurant_id = "14";
            client.customer_id = sCustomerId;
            // Defaults to an empty string when no unique id is stored.
            client.unique_id = mUtility.getSharedValue("unique_id", "");
            datamamager.getProfile(client);
        }
    }

    /**
     * Used for initializing all required data commonly throughout class
     */
    public void initData() {
        message = "";
        mContext = getActivity();
        mUtility = new Utility(mContext);
        locale = new Locale("en");
        // Setting the default locale affects the whole process. It also makes DateFormatSymbols in
        // datePickerDialog return English month names.
        Locale.setDefault(locale);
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
        // Both flags start at "1" and change only through the checkbox listeners set in
        // bindControls.
        email_notification = "1";
        text_notification = "1";
        mTv_add=(TextView) mView.findViewById(R.id.tv_add);

        mDashboardActivity.hideShowBottomNavigationView(false);
        email = mUtility.getSharedValue("email", "");
        contactno = mUtility.getSharedValue("contact_number", "");
        // Only a field whose stored value is empty is enabled and given a plain text or number
        // input type. The other fields keep the settings from the layout.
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

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        // setChecked in populateValuesFromPreferences also fires this listener when the checked
        // state changes, so the flag follows the loaded value.
        chkBxEmail_Special.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    email_notification = "1";
                else
                    email_notification = "0";
            }
        });
        chkBxText_Special.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text_notification = "1";
                else
                    text_notification = "0";
            }
        });
        mBtn_submit.setOnClickListener(this);
        edBirthday.setOnClickListener(this);
        edAnnivarsary.setOnClickListener(this);
        mTv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case is a view id registered in bindControls. Any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.btn_submit:
                // validatingRequired reads the form into the fields used below and shows its own
                // popup on failure, so a false result only skips sending.
                boolean validate = validatingRequired();
                if (validate) {
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    OrderResponse client = new OrderResponse();
                    client.authtoken = "YOUR_AUTH_TOKEN";
                    client.restaurant_id = "14";
                    client.customer_id = sCustomerId;
                    // These values were just captured by validatingRequired. Birthday and
                    // anniversary stay in month/day form, or are empty when their field is empty.
                    client.setEmail(email);
                    client.setFirst_name(firstname);
                    client.setLast_name(lastname);
                    client.setBirthday(birthday);
                    client.setContact_number(contactno);
                    client.setAnniversary(anniversary);
                    client.setText_notification(text_notification);
                    client.setEmail_notification(email_notification);
                    datamamager.updateProfile(client);
                }
                break;
            case R.id.et_birthday:
                datePickerDialog(edBirthday, getResources().getString(R.string.birthday_small));
                break;
            case R.id.et_anniversary:
                datePickerDialog(edAnnivarsary, getResources().getString(R.string.anniversary_small));
                break;

            case R.id.tv_add:

                // Opens the add-address screen with four empty strings and pushes it onto the back
                // stack.
                AddAddressFragment addAddressFragment=AddAddressFragment.newInstance(getResources().getString(R.string.addAddressFragment),"","","","");
                mDashboardActivity.commitAndAddToBackStack(addAddressFragment,AddAddressFragment.class.getSimpleName());
                break;
            default:
                break;

        }

    }



    /**
     * @param edt  Which edittext used for birthday and Anniversary Date
     * @param event for birthday and anniversary
     *
     */
    public void datePickerDialog(final EditText edt, final String event) {
        // The picker opens on today's date because the current year, month and day are passed in.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The event label decides which field gets the value. The month is zero-based, so
                // choosing March 5 gives monthOfYear 2 and stores "3/5".
                if (event.equalsIgnoreCase(getResources().getString(R.string.birthday_small)))
                    birthday = (monthOfYear + 1) + "/" + dayOfMonth;
                else if (event.equalsIgnoreCase(getResources().getString(R.string.anniversary_small)))
                    anniversary = (monthOfYear + 1) + "/" + dayOfMonth;
                // The field shows the month name instead, so the same pick reads "March 5". Only
                // the month/day string is sent or saved.
                edt.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);

            }


        }, mYear, mMonth, mDay);
        if (dpd != null) {
            // Hide the first child of the picker's layout (year selection)
            ((ViewGroup) dpd.getDatePicker().getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
        }
        dpd.show();
    }

    private boolean validatingRequired() {
        // Cleared on every call so a popup message from an earlier attempt cannot cause a failure
        // now.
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

        // Checks run in order and stop at the first failure, so only one popup is shown.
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


        // True only when no check above set a message.
        if (message == null || message.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onSuccessRedirection(int requestCode) {
        // Each code selects a reply handler. Unknown codes are ignored and leave any progress
        // dialog open.
        switch (requestCode) {
            case 107:
                mUtility.hideProgressDialog();
                // After a successful update, the notification flags are taken from the checkboxes,
                // the text fields are trimmed and the dates keep their month/day value. The values
                // are saved, then read back so the screen shows exactly what was stored.
                String mEmailSpecial;
                // The saved flags come from the checkboxes themselves, not from the
                // email_notification and text_notification fields.
                if (chkBxEmail_Special.isChecked())
                    mEmailSpecial = "1";
                else
                    mEmailSpecial = "0";
                String mTextSpecial;
                if (chkBxText_Special.isChecked())
                    mTextSpecial = "1";
                else
                    mTextSpecial = "0";

                saveProfileValuesInPreferences(edFirstName.getText().toString().trim(), edLastName.getText().toString().trim(), edEmail.getText().toString().trim(), edContactNo.getText().toString().trim(), birthday, anniversary, mEmailSpecial, mTextSpecial);
                populateValuesFromPreferences();
                mUtility.errorPopup(mContext, getResources().getString(R.string.updateProfileSuccess));
                break;

            case 108:
                mUtility.hideProgressDialog();
                // If any part of the reply is null, nothing is saved and the flag stays false, so
                // the next resume asks for the profile again.
                if (AppInstance.getProfile != null && AppInstance.getProfile.responseData != null && AppInstance.getProfile.responseData.response != null) {
                    mUtility.setBooleanSharedValue("ProfileDataAvailable", true);
                    saveProfileValuesInPreferences(mUtility.checkNullString(AppInstance.getProfile.responseData.response.getFirst_name()), mUtility.checkNullString(AppInstance.getProfile.responseData.response.getLast_name()), mUtility.checkNullString(AppInstance.getProfile.responseData.response.getEmail()), mUtility.checkNullString(AppInstance.getProfile.responseData.response.getContact_number()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getBirthday()), mUtility.checkNullString(AppInstance.getProfile.responseData.response.getAnniversary()), mUtility.checkNullString(AppInstance.getProfile.responseData.response.getEmail_notification()),
                            mUtility.checkNullString(AppInstance.getProfile.responseData.response.getText_notification()));
                    populateValuesFromPreferences();
                    // After a profile load, addresses follow the same path as in onResume:
                    // database first, then the network.
                    if (mDBOperations.isDeliveryAddressStored())
                        populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
                    else
                        getDeliveryAddress();
                }
                break;
            case 121:
                mUtility.hideProgressDialog();
                // An empty or missing list changes nothing, so rows already shown stay on screen.
                if (AppInstance.deliveryAddress != null && AppInstance.deliveryAddress.responseData != null && AppInstance.deliveryAddress.responseData.response != null && AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress() != null && AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress().size() > 0) {
                    saveDeliveryAddressToDB(AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress());
                    // The list is read back from the database, so it shows the stored rows rather
                    // than the reply objects.
                    populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
                }
                break;
            default:
                break;
        }
    }

    private void saveDeliveryAddressToDB(List<Address> myDeliveryAddress) {
        // Adds each address in reply order. Any handling of rows already stored is left to
        // DBOperations.
        for (int i = 0; i < myDeliveryAddress.size(); i++) {
            mDBOperations.addMyDeliveryAddress(myDeliveryAddress.get(i));
        }
    }

    private void populateDeliveryAddress(List<Address> myDeliveryAddress) {
        // Both branches install a new adapter, so rows from an earlier list are replaced. An empty
        // or null list also hides the header and the list view.
        if (myDeliveryAddress == null || myDeliveryAddress.isEmpty()) {
            mDelivery_address.setVisibility(View.GONE);
            mLv_address.setVisibility(View.GONE);
            AddressAdapter addressAdapter = new AddressAdapter(mContext, myDeliveryAddress, mDashboardActivity, sCustomerId, mDBOperations, this);
            mLv_address.setAdapter(addressAdapter);
            setListViewHeightBasedOnItems(mLv_address);
        } else {
            mDelivery_address.setVisibility(View.VISIBLE);
            mLv_address.setVisibility(View.VISIBLE);
            AddressAdapter addressAdapter = new AddressAdapter(mContext, myDeliveryAddress, mDashboardActivity, sCustomerId, mDBOperations, this);
            mLv_address.setAdapter(addressAdapter);
            setListViewHeightBasedOnItems(mLv_address);
        }
    }

    private void populateValuesFromPreferences() {
        edFirstName.setText(mUtility.getSharedValue("FirstName", ""));
        edLastName.setText(mUtility.getSharedValue("LastName", ""));
        edEmail.setText(mUtility.getSharedValue("email", ""));
        edContactNo.setText(mUtility.getSharedValue("contact_number", ""));
        edBirthday.setText(mUtility.getSharedValue("Birthday", ""));
        birthday = mUtility.getSharedValue("Birthday", "");
        anniversary = mUtility.getSharedValue("Annivarsary", "");
        edAnnivarsary.setText(mUtility.getSharedValue("Annivarsary", ""));

        if (mUtility.getSharedValue("EmailSpecial", "").equals("1"))
            chkBxEmail_Special.setChecked(true);
        else
            chkBxEmail_Special.setChecked(false);
        if (mUtility.getSharedValue("Text_Special", "").equals("1"))
            chkBxText_Special.setChecked(true);
        else
            chkBxText_Special.setChecked(false);
    }

    /**
     * The keys "email" and "contact_number" are the same ones initData reads, so once they are
     * saved those fields are no longer enabled by initData.
     */
    private void saveProfileValuesInPreferences(String firstName, String lastName, String email, String contactNo, String birthday, String annivarsary, String emailSpecial, String textSpecial) {
        mUtility.setSharedValue("FirstName", firstName);
        mUtility.setSharedValue("LastName", lastName);
        mUtility.setSharedValue("email", email);
        mUtility.setSharedValue("contact_number", contactNo);
        mUtility.setSharedValue("Birthday", birthday);
        mUtility.setSharedValue("Annivarsary", annivarsary);
        mUtility.setSharedValue("EmailSpecial", emailSpecial);
        mUtility.setSharedValue("Text_Special", textSpecial);
    }

    private void getDeliveryAddress() {
        // Unlike getProfile, this does not check for a customer id.
        if (isNetworkAvailable()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest client = new CartRequest();
            client.authtoken = "YOUR_AUTH_TOKEN";
            client.restaurant_id = "14";
            client.customer_id = sCustomerId;
            client.unique_id = mUtility.getSharedValue("unique_id", "");
            datamamager.getDeliveryAddress(client);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the open call in onResume.
        mDBOperations.close();
    }

    /**
     * Sizes the list to fit all its rows so it can sit in a scrolling layout. Each row is built
     * and measured in turn, the measured heights are added together, and the divider heights are
     * added to that total.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        AddressAdapter listAdapter = (AddressAdapter) listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // Rows are limited to 300 dp wide, turned into pixels with the screen density. At
                // density 2.0 that is 600 px.
                float px = 300 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            // The callers here do not use this return value.
            return true;

        } else {
            return false;
        }

    }

    @Override
    public void onFailureRedirection(String errorMsg) {
        mUtility.hideProgressDialog();
        // A "no delivery address found" reply, compared without regard to case, closes the dialog
        // silently. Any other message is shown.
        if (!errorMsg.equalsIgnoreCase(mContext.getResources().getString(R.string.noDeliveryAddressFound))) {
            mUtility.errorPopup(mContext, errorMsg);
        }
    }

    /**
     * @return check network connection
     * <p>
     * Used for check the network availability
     */
    private boolean isNetworkAvailable() {
        boolean status = false;

        // A slow connection still counts as available. It only adds a toast. Being offline shows a
        // popup and returns false.
        if (NetworkUtils.isConnected(getActivity())) {

            if (!NetworkUtils.isConnectedFast(getActivity()))
                mUtility.showToast(getActivity(), getResources().getString(R.string.slowInternetNetwork), 0);

            status = true;
        } else {

            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }

        return status;
    }

    @Override
    public void onCallBackResult(int callBackType) {
        // The callback type is not checked. Any callback reloads the list from the database.
        populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
    }
}
