/*
 * Shows the customer's profile and saved delivery addresses, lets the customer edit the profile
 * and opens a screen for adding an address. onResume fills the form from shared preferences and
 * the address list from the local database when both are cached. Otherwise it requests them
 * through DataManager, and the reply comes back to onSuccessRedirection keyed by task ID. A
 * profile reply is written to preferences and sets the ProfileDataAvailable flag; an address reply
 * is written to the database and then read back for display. Submitting validates the fields,
 * sends an update, and on success caches the form values and refills the screen from that cache.
 * onAttach must run before onCreateView, initData before bindControls, and onResume's open must
 * come before any database read.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.adapters.AddressAdapter;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.helpers.DBOperations;
import com.norvira.place.interfaces.CommonCallBackInteface;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.interfaces.ServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.Address;
import com.norvira.place.models.CartRequest;
import com.norvira.place.models.OrderResponse;
import com.norvira.place.utils.NetworkUtils;
import com.norvira.place.utils.Utility;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is passed as the listener to DataManager and AddressAdapter: server results arrive
 * in onSuccessRedirection or onFailureRedirection, and the adapter calls onCallBackResult.
 */
public class MyAccountFragment extends Fragment implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener,CommonCallBackInteface {
    /**
     * Set in onAttach and used for the bottom navigation, the drawer and fragment navigation; the
     * cast throws ClassCastException if another activity hosts this fragment.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private EditText edEmail, edContactNo, edBirthday, edAnnivarsary,edFirstName, edLastName;
    private CheckBox chkBxEmail_Special, chkBxText_Special;
    private ImageView miv_menu_drawer;
    private Button mBtn_submit;
    /**
     * birthday and anniversary hold the month/day form such as "3/5", which is separate from the
     * text shown in the date fields; the two notification strings hold "1" or "0".
     */
    private String firstname, lastname, email, contactno, text_notification, email_notification, message,sCustomerId, birthday, anniversary;
    private Context mContext;
    private Utility mUtility;
    private Locale locale;
    private DataManager datamamager;
    private ListView mLv_address;
    private TextView mDelivery_address,mTv_add;
    private DBOperations mDBOperations;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Takes no arguments; all data comes from preferences, the database or the server.
     */
    public static MyAccountFragment newInstance() {
        final MyAccountFragment myAccountFragment = new MyAccountFragment();
        return myAccountFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated first, because initData finds its widgets in mView and
        // bindControls attaches listeners to them.
        mView = inflater.inflate(R.layout.fragment_myaccount, container, false);
        initData();
        bindControls();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The DB is opened here and closed in onDestroyView, so replies that arrive while the
        // fragment is paused can still use it.
        mDBOperations.open();
        // The flag is set only in the get-profile branch of onSuccessRedirection, so the first
        // visit fetches from the server and later visits read the cache.
        if(mUtility.getBooleanSharedValue("ProfileDataAvailable",false)) {
            populateValuesFromPreferences();
            // Addresses are requested over the network only when the database holds none.
            if(mDBOperations.isDeliveryAddressStored()) {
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

    private void getProfile() {
        // isNetworkAvailable runs first and shows its own popup when offline; with no stored
        // customer id nothing is requested.
        if (isNetworkAvailable() && !sCustomerId.isEmpty()) {
            // The dialog is hidden again in onSuccessRedirection or onFailureRedirection.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            final CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "32";
            request.customer_id = sCustomerId;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            datamamager.getProfile(request);
        }
    }

    /**
     * This method is used to initialize the variables
     */
    public void initData() {
        message = "";
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Sets the process-wide default locale to English, which also makes DateFormatSymbols in
        // datePickerDialog produce English month names.
        locale = new Locale("en");
        Locale.setDefault(locale);
        datamamager = new DataManager(mContext, this);
        mDBOperations = new DBOperations(mContext);
        // Empty when nothing is stored, and in that case getProfile sends no request.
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
        // These defaults stand until a checkbox listener fires; the listeners run only when a
        // checked state actually changes.
        email_notification = "1";
        text_notification = "1";
        mTv_add = (TextView) mView.findViewById(R.id.tv_add);
        mDashboardActivity.hideShowBottomNavigationView(false);

        //email and contact number may already be stored in preferences
        email = mUtility.getSharedValue("email","");
        contactno = mUtility.getSharedValue("contact_number","");

        if(email.isEmpty() || contactno.isEmpty()) {
            if(email.isEmpty()) {
                edEmail.setEnabled(true);
                edEmail.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            if(contactno.isEmpty()) {
                edContactNo.setEnabled(true);
                edContactNo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * This method is used to attach listeners to the views
     */
    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        // Keeps email_notification in step with the checkbox; setChecked in
        // populateValuesFromPreferences also triggers it when the state changes.
        chkBxEmail_Special.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    email_notification = "1";
                } else {

                    email_notification = "0";
                }
            }
        });
        chkBxText_Special.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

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

    /**
     * This method is used to handle the click events of different views
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                /*
                Our profile submit button click handler
                */
                if (validatingRequired()) {
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    // if all required validation done perform update profile API call
                    final OrderResponse request = new OrderResponse();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "32";
                    request.customer_id = sCustomerId;
                    // birthday and anniversary are sent in month/day form, not as the displayed
                    // text.
                    request.setEmail(email);
                    request.setFirst_name(firstname);
                    request.setLast_name(lastname);
                    request.setBirthday(birthday);
                    request.setContact_number(contactno);
                    request.setAnniversary(anniversary);
                    request.setText_notification(text_notification);
                    request.setEmail_notification(email_notification);
                    datamamager.updateProfile(request);
                }
                break;

            case R.id.et_anniversary:
                //if user click on anniversary date text box then show date picker dialog
                datePickerDialog(edAnnivarsary, getResources().getString(R.string.anniversary_small));
                break;
            case R.id.et_birthday:
                //if user click on birthday date text box then show date picker dialog
                datePickerDialog(edBirthday, getResources().getString(R.string.birthday_small));
                break;
            case R.id.iv_menu_drawer:
                //ask dashboard activity to toggle its drawer
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tv_add:
                // if user click on add button then open the fragment for adding the address
                final AddAddressFragment fragment = AddAddressFragment.newInstance(getResources().getString(R.string.addAddressFragment),"","","","");
                // Pushed onto the back stack, so going back runs onResume again and reloads the
                // addresses from the database.
                mDashboardActivity.commitAndAddToBackStack(fragment,AddAddressFragment.class.getSimpleName());
        }
    }

    /**
     * Opens a picker set to today's date. On selection it stores "month/day" in birthday or
     * anniversary, chosen by matching event against the resource strings, and writes "MonthName
     * day" into edt. Example: choosing 5 March gives monthOfYear 2, so birthday becomes "3/5" and
     * the field shows "March 5". The year is discarded.
     */
    public void datePickerDialog(final EditText edt, final String event) {

        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR); // current year
        final int mMonth = c.get(Calendar.MONTH); // current month
        final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog

        final DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year,
                                          final int monthOfYear, final int dayOfMonth) {
                        // store month/day for the event and show month name and day in the edit text

                        if (event.equalsIgnoreCase(getResources().getString(R.string.birthday_small))) {
                            // DatePicker months are zero-based, so 1 is added.
                            final int month = monthOfYear + 1;
                            birthday = month + "/" + dayOfMonth;

                        } else if (event.equalsIgnoreCase(getResources().getString(R.string.anniversary_small))) {
                            final int month = monthOfYear + 1;
                            anniversary = month + "/" + dayOfMonth;
                        }
                        // The month index is the zero-based monthOfYear itself, which matches the
                        // order of the getMonths array.
                        edt.setText(new DateFormatSymbols().getMonths()[monthOfYear] + " " + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        //hide the first inner view of the date picker

        if (dpd != null) {
            ((ViewGroup) dpd.getDatePicker().getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
        }

        dpd.show();
    }


    /*

    * This method is used to validate fields before update the profile
    */
    private boolean validatingRequired() {

        // Fields are checked in a fixed order and only the first failure is reported. For example,
        // an empty last name together with a bad email shows only the last-name error.
        message = "";
        email = edEmail.getText().toString();
        contactno = edContactNo.getText().toString();
        // A month/day value that was already set is kept; the displayed text is used only when
        // none was ever set.
        birthday = birthday != null ? birthday : edBirthday.getText().toString();
        anniversary = anniversary != null ? anniversary : edAnnivarsary.getText().toString();
        firstname = edFirstName.getText().toString();
        lastname = edLastName.getText().toString();

        if(firstname.isEmpty()) {
            message = mContext.getResources().getString(R.string.validFirstNameErr);
            mUtility.errorPopup(mContext,message);
        } else if(lastname.isEmpty()) {
            message = mContext.getResources().getString(R.string.validLastNameErr);
            mUtility.errorPopup(mContext,message);
        } else if(email.isEmpty()) {
            message = mContext.getResources().getString(R.string.validEmailErr);
            mUtility.errorPopup(mContext,message);
        } else if(!mUtility.checkEmail(email)) {
            message = mContext.getResources().getString(R.string.validateEmailErr);
            mUtility.errorPopup(mContext,message);
        } else if(contactno.isEmpty()) {
            message = mContext.getResources().getString(R.string.noPhoneNoEnterMsg);
            mUtility.errorPopup(mContext,message);
        } else if(contactno.length() < 10) {
            message = mContext.getResources().getString(R.string.invalidPhoneNoMsg);
            mUtility.errorPopup(mContext,message);
        }

        // The result is true only when no check wrote a message.
        return (message == null || message.isEmpty());
    }

    /**
     * This method is being executed when there is successful response from the server
     */
    @Override
    public void onSuccessRedirection(final int taskID) {
        switch (taskID) {
            // What gets cached is the trimmed text of the fields, the dates' month/day value and the
            // current checkbox states. The screen is then refilled from that cache.
            case 107: // edit profile
                mUtility.hideProgressDialog();

                // The checkbox states are read directly here, not the notification strings.
                final String mEmailSpecial;
                if (chkBxEmail_Special.isChecked()) {
                    mEmailSpecial = "1";
                } else {
                    mEmailSpecial = "0";
                }

                final String mTextSpecial;
                if (chkBxText_Special.isChecked()) {
                    mTextSpecial = "1";
                } else {
                    mTextSpecial = "0";
                }
                //after successful edit profile update values in shared preferences
               saveProfileValuesInPreferences(edFirstName.getText().toString().trim(),edLastName.getText().toString().trim(),edEmail.getText().toString().trim(),edContactNo.getText().toString().trim(),birthday,
                        anniversary,mEmailSpecial,mTextSpecial);
               //show same values in UI from preferences again
                populateValuesFromPreferences();
                mUtility.errorPopup(mContext, getResources().getString(R.string.updateProfileSuccess));
                break;

            case 108: // get profile
                mUtility.hideProgressDialog();
                // If any part of the reply is missing, only the dialog is hidden; the flag stays
                // unset, so the next onResume fetches again.
                if(AppInstance.getProfile != null && AppInstance.getProfile.responseData != null && AppInstance.getProfile.responseData.response != null ) {
                    mUtility.setBooleanSharedValue("ProfileDataAvailable", true);
                    //save profile values in preferences
                    saveProfileValuesInPreferences(mUtility.checkNullString(AppInstance.getProfile.responseData.response.getFirst_name()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getLast_name()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getEmail()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getContact_number()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getBirthday()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getAnniversary()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getEmail_notification()),mUtility.checkNullString(AppInstance.getProfile.responseData.response.getText_notification()));
                    //show same values from preferences on UI
                    populateValuesFromPreferences();
                    if(mDBOperations.isDeliveryAddressStored()) {
                        populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
                    } else {
                        getDeliveryAddress();
                    }
                }
                break;
             case 121: // get delivery address
                 mUtility.hideProgressDialog();
                 // An empty or missing list changes nothing on screen.
                 if(AppInstance.deliveryAddress != null && AppInstance.deliveryAddress.responseData != null && AppInstance.deliveryAddress.responseData.response != null
                         && AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress() != null && AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress().size() > 0 ) {
                     // Each address is added to the database, and the displayed list is read back
                     // from the database rather than taken from the reply.
                     saveDeliveryAddressToDB(AppInstance.deliveryAddress.responseData.response.getMyDeliveryAddress());
                     populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
                 }
                break;
        }
    }

    // this method is used to store the delivery adress into db
    private void saveDeliveryAddressToDB(final List<Address> myDeliveryAddress) {
        for(int i=0;i<myDeliveryAddress.size();i++) {
            mDBOperations.addMyDeliveryAddress(myDeliveryAddress.get(i));
        }
    }

    // to show the address in listview
    private void populateDeliveryAddress(final List<Address> myDeliveryAddress) {
        // Both branches install an adapter and recompute the height, so an empty result also
        // replaces the old rows; only the header and list visibility differ.
        if (myDeliveryAddress != null && !myDeliveryAddress.isEmpty()) {
            mDelivery_address.setVisibility(View.VISIBLE);
            mLv_address.setVisibility(View.VISIBLE);
            // The adapter gets the database and this fragment so it can change rows and then call
            // onCallBackResult.
            final AddressAdapter addressAdapter = new AddressAdapter(mContext, myDeliveryAddress,mDashboardActivity,sCustomerId,mDBOperations,this);
            mLv_address.setAdapter(addressAdapter);
            setListViewHeightBasedOnItems(mLv_address);
        } else {
            mDelivery_address.setVisibility(View.GONE);
            mLv_address.setVisibility(View.GONE);
            final AddressAdapter addressAdapter = new AddressAdapter(mContext, myDeliveryAddress,mDashboardActivity,sCustomerId,mDBOperations,this);
            mLv_address.setAdapter(addressAdapter);
            setListViewHeightBasedOnItems(mLv_address);
        }
    }

    /**
     * Dates are shown exactly as stored, for example "3/5", not in the "March 5" form the picker
     * writes.
     */
    private void populateValuesFromPreferences() {
        edFirstName.setText(mUtility.getSharedValue("FirstName",""));
        edLastName.setText(mUtility.getSharedValue("LastName",""));
        edEmail.setText(mUtility.getSharedValue("email",""));
        edContactNo.setText(mUtility.getSharedValue("contact_number",""));
        edBirthday.setText(mUtility.getSharedValue("Birthday",""));
        birthday = mUtility.getSharedValue("Birthday","");
        anniversary = mUtility.getSharedValue("Annivarsary","");
        edAnnivarsary.setText(mUtility.getSharedValue("Annivarsary",""));

        // Any stored value other than "1", including a missing one, unchecks the box.
        if (mUtility.getSharedValue("EmailSpecial","").equals("1")) {
            chkBxEmail_Special.setChecked(true);
        } else {
            chkBxEmail_Special.setChecked(false);
        }

        if (mUtility.getSharedValue("Text_Special","").equals("1")) {
            chkBxText_Special.setChecked(true);
        } else {
            chkBxText_Special.setChecked(false);
        }
    }

    /**
     * The keys must match those read in populateValuesFromPreferences, including the spelling
     * "Annivarsary". initData also reads "email" and "contact_number".
     */
    private void saveProfileValuesInPreferences(final String strFirstName, final String strLastName,final String strEmail,final String strContactNo,final String strBirthday,final String strAnnivarsary,final String strEmailSpecial,final String strTextSpecial) {
        mUtility.setSharedValue("FirstName", strFirstName);
        mUtility.setSharedValue("LastName", strLastName);
        mUtility.setSharedValue("email", strEmail);
        mUtility.setSharedValue("contact_number",strContactNo);
        mUtility.setSharedValue("Birthday",strBirthday);
        mUtility.setSharedValue("Annivarsary",strAnnivarsary);
        mUtility.setSharedValue("EmailSpecial",strEmailSpecial);
        mUtility.setSharedValue("Text_Special",strTextSpecial);
    }

    /**
     * Unlike getProfile, this sends the request even when the customer id is empty.
     */
    private void getDeliveryAddress() {
        if (isNetworkAvailable()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            final CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "32";
            request.customer_id = sCustomerId;
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            datamamager.getDeliveryAddress(request);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onResume.
        mDBOperations.close();
    }

    /**
     * Gives the list the full height of its rows, so it shows every row without scrolling inside
     * its parent. Each row is measured at most 300dp wide with unbounded height, then the row
     * heights and dividers are summed. Example: 3 rows of 120px with 2px dividers give 360 + 4 =
     * 364px. Returns false when no adapter is set, and throws ClassCastException if the adapter is
     * not an AddressAdapter.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        boolean result = false;

        final AddressAdapter arrayAdapter =
                (AddressAdapter) listView.getAdapter();

        if (arrayAdapter != null) {

            int numberOfItems = arrayAdapter.getCount();
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing null as convertView makes the adapter build a fresh row for each
                // measurement.
                final View item = arrayAdapter.getView(itemPos, null, listView);
                // Converts 300dp to pixels; at density 2.0 this is 600px.
                float px = 300 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }

            int totalDividersHeight =
                    listView.getDividerHeight() *
                            (numberOfItems - 1);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            result = true;

        }

        return result;

    }

    /**
     * This method is used to stop the progress dialog and display an error popup on UI if the server request fails
     * @param errorMessage :error message from the server
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        // A "no delivery address found" message is not treated as an error, so a customer with no
        // addresses sees no popup.
        if(!errorMessage.equalsIgnoreCase(mContext.getResources().getString(R.string.noDeliveryAddressFound))) {
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

    /**
     * A slow connection still counts as available and only shows a toast; no connection shows a
     * popup and returns false.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;

        if (NetworkUtils.isConnected(getActivity())) {
            result = true;
            if(!NetworkUtils.isConnectedFast(getActivity())) {
                mUtility.showToast(getActivity(), getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_SHORT);
            }
        } else {
            mUtility.errorPopup(mContext, getResources().getString(R.string.noNetwork));
        }
        return result;
    }

    @Override
    public void onCallBackResult(final int functionType) {
        // reload the stored delivery addresses
        populateDeliveryAddress(mDBOperations.getDeliveryAddressList());
    }
}
