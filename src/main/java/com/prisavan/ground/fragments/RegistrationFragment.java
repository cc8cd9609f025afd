/*
 * Registers a new customer. The form is checked locally, then every field is sent in one
 * CartRequest through DataManager. On success, the returned customer profile is saved as shared
 * values and any delivery addresses go into the local database. The boolean argument picks both
 * the header control and the exit path. A value of true shows a back label and later pops the back
 * stack or shows MainDashboard. A value of false shows the drawer icon and later restarts
 * DashboardActivity as a fresh task. The device token and OneSignal user id are gathered when the
 * view is built and sent with the request.
 */
package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.helpers.DBOperations;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.Address;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Utility;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import java.util.List;

public class RegistrationFragment extends Fragment implements View.OnClickListener, RetrofitServiceRedirection {
    // Fragment views
    private View mView;
    /**
     * Form inputs. Their text is read only when validatingRequired runs.
     */
    private EditText mFirstName, mLastName, mEmail, mPassword, mConfirmPassword, mContactNo;
    private ImageView miv_menu_drawer = null;
    private Button mCreate_account = null;

    private TextView tvBack;

    // Instance of classes
    private DashboardActivity mDashboardActivity = null;
    private Utility mUitility;
    private DataManager mDataManager;
    private Context mContext;
    private DBOperations mDBOperations;


    /**
     * Copies of the form text taken at the last validation, reused to fill the registration
     * request.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String contactNo;
    private String password;
    private String confirmPassword;
    /**
     * Error text from the last failed validation, reset to "" at the start of each run and shown
     * by onClick when validation fails.
     */
    private String message = "";
    /**
     * Set from Utility.gcmRegistration in onCreateView and sent as the request's device_token.
     */
    private String deviceId;

    private String confirmEmail;
    private String oneSignal_UserId = "";
    /**
     * True when opened by another fragment. It controls the header icons and where the user goes
     * after a successful registration.
     */
    private boolean isCalledFromOtherFragment = false;

    public static String registrationSuccessMessage = "";

    //Checkbox
    CheckBox mTerms_and_condition;

    TextView mTitle_Terms_Condition;

    /**
     * Mirrors the checkbox state. Validation refuses the form while it is false.
     */
    boolean termscondition = false;

    public static RegistrationFragment newInstance( boolean isOpenedFromAnotherFragment) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle arguments = new Bundle();
        // Must use the same key that onCreate reads.
        arguments.putBoolean("Fragment_From", isOpenedFromAnotherFragment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host must be DashboardActivity; the drawer, navigation and back stack
        // calls below all go through it.
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments this stays false, so the drawer icon is shown and a successful
            // registration restarts DashboardActivity.
            isCalledFromOtherFragment = getArguments().getBoolean("Fragment_From", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_registration, container, false);
        // initData creates mUitility, so it must run before the keyboard and gcmRegistration calls
        // below.
        initData();
        bindControls();
        mUitility.hideVirtualKeyboard();
        deviceId = mUitility.gcmRegistration();
        return mView;
    }

    /**
     * To initialize the view components
     */
    private void initData() {
        mContext = getActivity();
        mUitility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        // The database helper is used only after a successful registration, to save the returned
        // delivery addresses.
        mDBOperations = new DBOperations(mContext);
        mFirstName = mView.findViewById(R.id.et_firstname);
        mLastName = mView.findViewById(R.id.et_lastname);
        mEmail = mView.findViewById(R.id.et_email);
        mPassword = mView.findViewById(R.id.et_password);
        mConfirmPassword = mView.findViewById(R.id.et_confirm_password);
        miv_menu_drawer = mView.findViewById(R.id.iv_menu_drawer);
        tvBack = mView.findViewById(R.id.tvBack);
        mCreate_account = mView.findViewById(R.id.create_account);
        mContactNo = mView.findViewById(R.id.et_contact_no);

        mTerms_and_condition=mView.findViewById(R.id.iv_terms_and_condition);
        mTitle_Terms_Condition=mView.findViewById(R.id.tv_title_terms_condition);

        mDashboardActivity.hideShowBottomNavigationView(false);
        // Tints each input's background light grey with SRC_IN, which replaces the drawable's
        // colour while keeping its shape.
        mFirstName.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mLastName.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mContactNo.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mConfirmPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        // The OneSignal subscription state is read once each time the view is built; its user id
        // is sent as onesignal_userid.
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        oneSignal_UserId = status.getSubscriptionStatus().getUserId();

        // Exactly one of the drawer icon and the back label is visible, chosen by how the fragment
        // was opened.
        if (isCalledFromOtherFragment) {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        } else {
            miv_menu_drawer.setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.GONE);
        }

    }

    /**
     * Binding views from xml
     */
    private void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mCreate_account.setOnClickListener(this);
        // Keeps termscondition in step with the checkbox, so validation sees the current ticked
        // state.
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
                Fragment termsAndConditionFragment = TermsAndConditionFragment.newInstance();
                // Added to the back stack so that pressing back returns to this form.
                mDashboardActivity.commitAndAddToBackStack(termsAndConditionFragment, TermsAndConditionFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_account:
                // Validation also copies the form text into the fields that fill the request
                // below.
                if (validatingRequired()) {
                    mUitility.hideVirtualKeyboard();
                    mUitility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest cartRequest = new CartRequest();
                    cartRequest.authtoken = "YOUR_AUTH_TOKEN";
                    cartRequest.restaurant_id = "14";
                    cartRequest.first_name = firstname;
                    cartRequest.last_name = lastname;
                    cartRequest.email = email;
                    cartRequest.contact_number = contactNo;
                    cartRequest.password = password;
                    cartRequest.confirm_password = confirmPassword;
                    cartRequest.device_token = deviceId;
                    // Both identifiers come from shared values and are sent as "" when nothing is
                    // stored.
                    cartRequest.unique_id = mUitility.getSharedValue("unique_id", "");
                    cartRequest.device_type = "2";
                    cartRequest.is_container_app = false;
                    cartRequest.unique_device_identifier = mUitility.getSharedValue("unique_device_identifier", "");
                    cartRequest.onesignal_userid=oneSignal_UserId;
                    // The reply comes back through onSuccessRedirection or onFailureRedirection,
                    // because DataManager was given this fragment as its listener.
                    mDataManager.register(cartRequest);
                } else {
                    mUitility.errorPopup(mContext, message);
                }
                break;

            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;

            case R.id.tvBack:
                // To check the backstack count and go back to the previous fragment
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    // With an empty back stack the back label does nothing.
                    getFragmentManager().popBackStack();
                }
                break;

        }
    }

    /**
     * To validate the registration form fields
     *
     * @return true if all fields are valid
     */
    private boolean validatingRequired() {
        // Checks run in a fixed order and only the first failure's message is kept. The text is
        // not trimmed, so a field holding just a space counts as filled. Example: a 5-character
        // contact number with everything before it valid stops at the length check. A password
        // "abc12" stops at the six-character minimum.
        boolean isValidated = false;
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
            message =mContext.getResources().getString(R.string.PasswordErrorMessage);
        } else if (password.length() < 6) {
            message = mContext.getResources().getString(R.string.minimumSixcharsPassword);
        }
        else if (confirmPassword.isEmpty()) {
            message = mContext.getResources().getString(R.string.validConfirmPasswordErr);
        } else if (!password.equals(confirmPassword)) {
            // The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
            message = mContext.getResources().getString(R.string.validNotMatchesPasswordErr);
        }else if (!termscondition) {
            message = mContext.getResources().getString(R.string.termsNConditionsUncheckMsg);
        } else {
            isValidated = true;
        }
        return isValidated;
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden before the isAdded check, so it is dismissed even when the
        // fragment is no longer attached.
        mUitility.hideProgressDialog();
        if (isAdded()) {
            switch (taskID) {
                // Only task id 104 is handled; any other id is ignored once the dialog is hidden.
                case 104:
                    mUitility.setSharedValue("status", "true");
                    mUitility.setSharedValue("status_bar_visibility", "true");

                    // When the response carries no customer, nothing is stored and no navigation
                    // happens, leaving the user on the form.
                    if (AppInstance.loginDetails != null && AppInstance.loginDetails.responseData != null && AppInstance.loginDetails.responseData.response != null && AppInstance.loginDetails.responseData.response.getCustomer() != null) {
                        // An empty or null id clears all seven stored profile values to "", so no
                        // earlier profile remains. QRCodeScanFragment then finds customer_id empty
                        // and shows its error popup instead of requesting a code.
                        if (AppInstance.loginDetails.responseData.response.getCustomer().getId() != null && !AppInstance.loginDetails.responseData.response.getCustomer().getId().isEmpty()) {
                            mUitility.setSharedValue("customer_id", AppInstance.loginDetails.responseData.response.getCustomer().getId());
                            mUitility.setSharedValue("mode", AppInstance.loginDetails.responseData.response.getCustomer().getMode());
                            mUitility.setSharedValue("date", AppInstance.loginDetails.responseData.response.getCustomer().getCreated());
                            // Names go through checkNullString, while the other values are stored
                            // exactly as returned.
                            mUitility.setSharedValue("FirstName", mUitility.checkNullString(AppInstance.loginDetails.responseData.response.getCustomer().getFirst_name()));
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

                        // Addresses are written only when the returned list has at least one
                        // entry.
                        if (AppInstance.loginDetails.responseData.response.getDeliveryAddresses() != null && !AppInstance.loginDetails.responseData.response.getDeliveryAddresses().isEmpty()) {
                            saveDeliveryAddressToDB(AppInstance.loginDetails.responseData.response.getDeliveryAddresses());
                        }

                        // Drops the location settings cached in AppInstance once registration
                        // succeeds.
                        AppInstance.getLocationSettings = null;

                        if (isCalledFromOtherFragment) {
                            // Updates the drawer through the activity before leaving this screen.
                            mDashboardActivity.setDrawerType();
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStack();
                            } else {
                                mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                            }
                        } else {
                            Intent ii = new Intent(mContext, DashboardActivity.class);
                            // CLEAR_TASK together with NEW_TASK starts DashboardActivity as the
                            // only activity in a new task, discarding every screen behind it.
                            ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(ii);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * To store delivery address in DB
     *
     * @param myDeliveryAddress addresses to store
     */
    private void saveDeliveryAddressToDB(List<Address> myDeliveryAddress) {
        // The database is opened once, each address is added in list order, and it is closed after
        // the loop.
        mDBOperations.open();
        for (int i = 0; i < myDeliveryAddress.size(); i++) {
            mDBOperations.addMyDeliveryAddress(myDeliveryAddress.get(i));
        }
        mDBOperations.close();
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The dialog is hidden even after detachment, but the error popup is shown only while the
        // fragment is attached.
        mUitility.hideProgressDialog();
        if (isAdded()) {
            mUitility.errorPopup(mContext, errorMessage);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the back-press setup from Utility is reapplied each time this
        // screen returns to the foreground.
        mUitility.backPressed(mView, mDashboardActivity);
    }
}
