/*
 * Collects sign-up fields, checks them in a fixed order, and sends a registration request through
 * DataManager. On success it stores the returned customer profile in shared values and the
 * delivery addresses in the local database, then leaves the screen. The newInstance flag decides
 * both the header (drawer button or back text) and the exit: pop back or MainDashboard, or restart
 * DashboardActivity as a new task. The device token comes from gcmRegistration in onCreateView and
 * the OneSignal user id from initData, and both go into the request. The answer is read from the
 * shared AppInstance.loginDetails once DataManager calls onSuccessRedirection.
 */
package com.torrafen.sushi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.torrafen.sushi.R;
import com.torrafen.sushi.activities.DashboardActivity;
import com.torrafen.sushi.dataobject.AppInstance;
import com.torrafen.sushi.helpers.DBOperations;
import com.torrafen.sushi.interfaces.RetrofitServiceRedirection;
import com.torrafen.sushi.managers.DataManager;
import com.torrafen.sushi.models.Address;
import com.torrafen.sushi.models.CartRequest;
import com.torrafen.sushi.utils.Utility;

import java.util.List;

public class RegistrationFragment extends Fragment implements View.OnClickListener, RetrofitServiceRedirection {
    private View mView;
    private Context mContext;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private EditText mContactNo;
    /**
     * Its checked state is mirrored into termscondition by a listener, and validation reads the
     * flag rather than the checkbox.
     */
    CheckBox mTerms_and_condition;

    /**
     * These six strings are filled from the inputs by validatingRequired, and onClick builds the
     * request from them, so validation must run first.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String password;
    private String confirmPassword;
    private String contactNo;
    private DataManager mDataManager;
    private Utility mUitility;
    private DashboardActivity mDashboardActivity = null;
    private ImageView miv_menu_drawer = null;
    private Button mCreate_account = null;
    /**
     * Holds the text of the first failed rule. It is reset to "" on each validation and shown in
     * the error popup.
     */
    private String message = "";
    /**
     * Set in onCreateView after initData and sent only when Create Account is clicked.
     */
    private String deviceId;
    private TextView tvBack;
    private DBOperations mDBOperations;
    /**
     * Read from the "Fragment_From" argument, with false when absent. It controls the header in
     * initData and the exit path after success.
     */
    private boolean isCalledFromOtherFragment = false;
    private String oneSignal_UserId = "";
    public static String registrationSuccessMessage = "";
    TextView mTitle_Terms_Condition;
    boolean termscondition = false;

    /**
     * Method to instantiate fragment instance with required fields
     *
     * @param isOpenedFromAnotherFragment indicate fragment opened from another fragment
     * @return RegistrationFragment
     */
    public static RegistrationFragment newInstance(boolean isOpenedFromAnotherFragment) {
        RegistrationFragment registrationFragment = new RegistrationFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putBoolean("Fragment_From", isOpenedFromAnotherFragment);
        registrationFragment.setArguments(args);
        return registrationFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isCalledFromOtherFragment = getArguments().getBoolean("Fragment_From", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_registration, container, false);
        initData();
        bindControls();
        mUitility.hideVirtualKeyboard();
        // Runs after initData, so mUitility already exists.
        deviceId = mUitility.gcmRegistration();
        return mView;
    }

    /**
     * initialize all variables and fields
     */
    private void initData() {
        mContext = getActivity();
        mUitility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        mDBOperations = new DBOperations(mContext);
        mFirstName = (EditText) mView.findViewById(R.id.et_firstname);
        mLastName = (EditText) mView.findViewById(R.id.et_lastname);
        mEmail = (EditText) mView.findViewById(R.id.et_email);
        mPassword = (EditText) mView.findViewById(R.id.et_password);
        mConfirmPassword = (EditText) mView.findViewById(R.id.et_confirm_password);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        tvBack = (TextView) mView.findViewById(R.id.tvBack);
        mCreate_account = (Button) mView.findViewById(R.id.create_account);
        mContactNo = (EditText) mView.findViewById(R.id.et_contact_no);
        mTerms_and_condition = (CheckBox) mView.findViewById(R.id.iv_terms_and_condition);
        mTitle_Terms_Condition = (TextView) mView.findViewById(R.id.tv_title_terms_condition);

        mDashboardActivity.hideShowBottomNavigationView(false);
        // Each input's background is tinted light grey with SRC_IN, which recolours the drawable
        // while keeping its shape.
        mFirstName.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mLastName.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mContactNo.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mConfirmPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        // The OneSignal subscription state is read once per view creation, and its user id is kept
        // for the request.
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        oneSignal_UserId = status.getSubscriptionStatus().getUserId();
        // Opened from another fragment, the screen shows a back link. Otherwise it shows the
        // drawer button.
        if (isCalledFromOtherFragment) {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.GONE);
        }
    }

    /**
     * Binding the listener for the click action
     */
    private void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mCreate_account.setOnClickListener(this);
        // Keeps termscondition equal to the checkbox on every change, so unchecking after a check
        // fails validation again.
        mTerms_and_condition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    termscondition = true;
                } else {
                    termscondition = false;
                }
            }
        });
        mTitle_Terms_Condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms screen is added to the back stack so back returns to registration.
                Fragment fragment = TermsAndConditionFragment.newInstance();
                mDashboardActivity.commitAndAddToBackStack(fragment, TermsAndConditionFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Click listener for the clickable view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account:
                // Besides checking, this call copies the field text into the string fields used to
                // fill the request below.
                if (validatingRequired()) {
                    mUitility.hideVirtualKeyboard();
                    mUitility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest cartRequest = new CartRequest();
                    // The token, restaurant id, device type and container flag are fixed values
                    // sent as they are.
                    cartRequest.authtoken = "YOUR_AUTH_TOKEN";
                    cartRequest.restaurant_id = "85";
                    cartRequest.first_name = firstname;
                    cartRequest.last_name = lastname;
                    cartRequest.email = email;
                    cartRequest.contact_number = contactNo;
                    cartRequest.password = password;
                    cartRequest.confirm_password = confirmPassword;
                    cartRequest.device_token = deviceId;
                    // Both identifiers come from shared values with a default of "" when none is
                    // stored.
                    cartRequest.unique_id = mUitility.getSharedValue("unique_id", "");
                    cartRequest.device_type = "2";
                    cartRequest.is_container_app = false;
                    cartRequest.unique_device_identifier = mUitility.getSharedValue("unique_device_identifier", "");
                    cartRequest.onesignal_userid = oneSignal_UserId;
                    // The outcome arrives in onSuccessRedirection or onFailureRedirection, and
                    // either one hides the progress dialog.
                    mDataManager.register(cartRequest);

                } else {
                    mUitility.errorPopup(mContext, message);
                }
                break;

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;

            case R.id.tvBack:
                // With an empty back stack this back link does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStack();
                break;
        }
    }


    /**
     * Method to perform internal validation for the fields
     *
     * @return boolean
     */
    private boolean validatingRequired() {
        // The rules are checked in order and only the first failure is reported. For example,
        // first name "Ana", last name "Lee", a valid email and contact "12345" stop at the length
        // rule (5 is not 10), and the password rules are never checked.
        boolean status = false;
        message = "";
        firstname = mFirstName.getText().toString();
        lastname = mLastName.getText().toString();
        email = mEmail.getText().toString();
        password = mPassword.getText().toString();
        confirmPassword = mConfirmPassword.getText().toString();
        contactNo = mContactNo.getText().toString();

        if (firstname.isEmpty()) {
            message = mContext.getResources().getString(R.string.validFirstNameErr);
        } else if (lastname.isEmpty()) {
            message = mContext.getResources().getString(R.string.validLastNameErr);
        } else if (email.isEmpty()) {
            message = mContext.getResources().getString(R.string.validEmailErr);
        } else if (!mUitility.checkEmail(email)) {
            message = getResources().getString(R.string.validateEmailErr);
        } else if (contactNo.isEmpty()) {
            message = mContext.getResources().getString(R.string.validContactNoErr);
        } else if (contactNo.length() != 10) {
            message = mContext.getResources().getString(R.string.validateContactNo);
        } else if (password.isEmpty()) {
            message = mContext.getResources().getString(R.string.PasswordErrorMessage);
        } else if (password.length() < 6) {
            message = mContext.getResources().getString(R.string.minimumSixcharsPassword);
        } else if (confirmPassword.isEmpty()) {
            message = mContext.getResources().getString(R.string.validConfirmPasswordErr);
        } else if (!password.equals(confirmPassword)) {
            message = mContext.getResources().getString(R.string.validNotMatchesPasswordErr);
        } else if (!termscondition) {
            message = mContext.getResources().getString(R.string.termsNConditionsUncheckMsg);
        } else
            status = true;


        return status;
    }

    /**
     * Success call back of the web requests
     *
     * @param taskID id of the completed request
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden before the attached check, so it is dismissed even if the
        // fragment has left.
        mUitility.hideProgressDialog();
        if (isAdded()) {
            switch (taskID) {
                case 104:
                    // Both flags are stored as soon as task 104 succeeds, before the response
                    // contents are checked.
                    mUitility.setSharedValue("status", "true");
                    mUitility.setSharedValue("status_bar_visibility", "true");
                    if (AppInstance.loginDetails != null) {
                        if (AppInstance.loginDetails.responseData != null) {
                            if (AppInstance.loginDetails.responseData.response != null) {
                                if (AppInstance.loginDetails.responseData.response.getCustomer() != null) {
                                    // If the customer id is null or empty, every profile key is
                                    // cleared to "" instead, so no earlier profile survives.
                                    if (AppInstance.loginDetails.responseData.response.getCustomer().getId() != null &&
                                            !AppInstance.loginDetails.responseData.response.getCustomer().getId().isEmpty()) {
                                        mUitility.setSharedValue("customer_id", AppInstance.loginDetails.responseData.response.getCustomer().getId());
                                        mUitility.setSharedValue("mode", AppInstance.loginDetails.responseData.response.getCustomer().getMode());
                                        mUitility.setSharedValue("date", AppInstance.loginDetails.responseData.response.getCustomer().getCreated());
                                        // Names pass through checkNullString before storage,
                                        // unlike the other profile values.
                                        mUitility.setSharedValue("FirstName", mUitility.checkNullString( AppInstance.loginDetails.responseData.response.getCustomer().getFirst_name()));
                                        mUitility.setSharedValue("LastName", mUitility.checkNullString(AppInstance.loginDetails.responseData.response.getCustomer().getLast_name()));
                                        mUitility.setSharedValue("email", AppInstance.loginDetails.responseData.response.getCustomer().getEmail());
                                        mUitility.setSharedValue("contact_number", AppInstance.loginDetails.responseData.response.getCustomer().getContact_number());
                                    } else {
                                        mUitility.setSharedValue("customer_id", "");
                                        mUitility.setSharedValue("mode", "");
                                        mUitility.setSharedValue("date", "");
                                        mUitility.setSharedValue("FirstName", "");
                                        mUitility.setSharedValue("LastName", "");
                                        mUitility.setSharedValue("email", "");
                                        mUitility.setSharedValue("contact_number", "");
                                    }

                                    // Addresses are saved only when the list is non-null and
                                    // non-empty.
                                    if (AppInstance.loginDetails.responseData.response.getDeliveryAddresses() != null
                                            && !AppInstance.loginDetails.responseData.response.getDeliveryAddresses().isEmpty())
                                        saveDeliveryAddressToDB(AppInstance.loginDetails.responseData.response.getDeliveryAddresses());
                                    // Drops the location settings cached in AppInstance.
                                    AppInstance.getLocationSettings = null;

                                    //Check if called from other fragment
                                    if (isCalledFromOtherFragment) {
                                        // The host's setDrawerType is called before leaving. The
                                        // user then returns to the previous screen, or to
                                        // MainDashboard if the back stack is empty.
                                        mDashboardActivity.setDrawerType();
                                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                                            getFragmentManager().popBackStack();
                                        } else
                                            mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());

                                    } else {
                                        Intent ii = new Intent(mContext, DashboardActivity.class);
                                        // NEW_TASK with CLEAR_TASK restarts DashboardActivity as a
                                        // fresh task and removes the activities that were on the
                                        // old one.
                                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(ii);
                                    }
                                }

                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Method to save delivery addresses
     *
     * @param myDeliveryAddress addresses to store in the local database
     */
    private void saveDeliveryAddressToDB(List<Address> myDeliveryAddress) {
        // The database is opened once, each address is inserted in list order, and it is closed
        // after the loop.
        mDBOperations.open();
        for (int i = 0; i < myDeliveryAddress.size(); i++) {
            mDBOperations.addMyDeliveryAddress(myDeliveryAddress.get(i));
        }

        mDBOperations.close();

    }

    /**
     * Failure call back
     *
     * @param errorMessage message to show to the user
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUitility.hideProgressDialog();
        if (isAdded()) {
            mUitility.errorPopup(mContext, errorMessage);
        }
    }

    /**
     * Lifecycle Destroy view method
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Back-press handling is registered again on every resume, using the view and host
        // activity from this instance.
        mUitility.backPressed(mView, mDashboardActivity);
    }

}
