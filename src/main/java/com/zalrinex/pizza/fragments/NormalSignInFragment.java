/*
 * Runs the sign-in screen inside DashboardActivity, where a user signs in with email or phone and
 * password, Facebook, or Twitter. Every path ends in login(), which fills a CartRequest and hands
 * it to DataManager; DataManager answers through onSuccessRedirection or onFailureRedirection with
 * a task id. On a successful login the customer fields go into shared values, delivery addresses
 * go into the local database, and the next screen depends on the "Fragment_From" argument.
 * onCreateView must call initData first, because getUser, bindControls and facebookLogin all use
 * the views and helpers it sets up. The static callbackManager and twitter_loginButton are shared
 * with onActivityResult, which passes login results back to the two SDKs.
 */
package com.zalrinex.pizza.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zalrinex.pizza.R;
import com.zalrinex.pizza.activities.DashboardActivity;
import com.zalrinex.pizza.dataobject.AppInstance;
import com.zalrinex.pizza.helpers.DBOperations;
import com.zalrinex.pizza.interfaces.RetrofitServiceRedirection;
import com.zalrinex.pizza.interfaces.ServiceRedirection;
import com.zalrinex.pizza.managers.DataManager;
import com.zalrinex.pizza.models.Address;
import com.zalrinex.pizza.models.CartRequest;
import com.zalrinex.pizza.utils.NetworkUtils;
import com.zalrinex.pizza.utils.Utility;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both redirection interfaces because DataManager is built with this fragment as its
 * listener, and also handles clicks for every button on the screen.
 */
public class NormalSignInFragment extends Fragment implements RetrofitServiceRedirection, ServiceRedirection, View.OnClickListener {
    /**
     * Matches strings made only of digits, so validatingRequired treats such input as a contact
     * number rather than an email.
     */
    String regex = "\\d+";
    private final String TAG = NormalSignInFragment.class.getSimpleName();
    private ImageView miv_menu_drawer;
    private TextView tvBack;
    private Context mContext;
    private View mView;
    private ImageView mFbLogin, mTwitterLogin;
    private Utility mUitility;
    private LoginButton loginButton;
    private String email, password, message;
    private Button mbtn_signin;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mtv_forgotPassword;
    private CheckBox mRememberMe;
    private DataManager dataManager;
    /**
     * Set in onAttach by a cast, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private DashboardActivity mDashboardActivity = null;
    /**
     * PendingAction has only NONE, so the alert branches in the Facebook callbacks run only if
     * this field is set to some other value.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Filled in initData from the cached "deviceTokenId" or from a fresh registration, then sent
     * as device_token with each login.
     */
    private String deviceId = "";
    private String oneSignal_UserId = "";
    private Button mbtn_normalsignup;
    private String mLocationId = "";
    /**
     * Comes from the "Fragment_From" argument: 0 shows the drawer icon and restarts
     * DashboardActivity after login, 1 pops back, and 2 opens RewardsFragment.
     */
    private int iFromOtherFragment = 0;
    private DBOperations mDBOperations;
    /**
     * Static and recreated on each onCreateView, so onActivityResult always sends Facebook results
     * to the manager registered by the newest view.
     */
    private static CallbackManager callbackManager;
    /**
     * Static so onActivityResult can reach it; onDestroyView sets it to null, and onActivityResult
     * checks for null before using it.
     */
    public static TwitterLoginButton twitter_loginButton;

    /**
     * Stores the caller code in the arguments Bundle so it survives recreation and can be read
     * back in onCreate.
     */
    public static NormalSignInFragment newInstance(int iFromAnotherFragment) {
        NormalSignInFragment normalSignInFragment = new NormalSignInFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Fragment_From", iFromAnotherFragment);
        normalSignInFragment.setArguments(bundle);
        return normalSignInFragment;
    }

    /**
     * Only the "email" read permission is requested from Facebook, because updateUI asks the Graph
     * API for the user's email.
     */
    private final List<String> mPermissions = Arrays.asList("email");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 0, the drawer-menu entry mode, when the key is missing.
            iFromOtherFragment = getArguments().getInt("Fragment_From", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialises the Facebook SDK and creates the callback manager before the layout with the
        // LoginButton is inflated and registered.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_normalsignin, container, false);

        Log.e("NormalSignInFragment", "onCreateView()");
        // initData must come first: it finds every view and creates mUitility, which the next
        // three calls use.
        initData();
        getUser();
        bindControls();
        facebookLogin();

        mUitility.hideVirtualKeyboard();


        return mView;
    }

    /**
     * Fills in the email field and ticks "remember me" when an earlier sign-in saved a
     * "remember_email" value; an empty stored value leaves the form blank.
     */
    public void getUser() {

        Log.e("NormalSignInFragment", "getUser()");

        String username = mUitility.getSharedValue("remember_email", "");


        if (!username.isEmpty()) {
            mEmail.setText(username);
            mRememberMe.setChecked(true);
        }

    }

    /**
     * Registers this fragment's Facebook callback on the hidden LoginButton; the result arrives
     * later through onActivityResult and callbackManager.
     */
    public void facebookLogin() {
        try {
            loginButton.setReadPermissions(mPermissions);
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Only the access token is used; updateUI then fetches the profile with it.
                    AccessToken accessToken = loginResult.getAccessToken();
                    updateUI(accessToken);
                }

                @Override
                public void onCancel() {
                    // A cancelled login shows the alert only when an action was pending;
                    // updateUI(null) does nothing further.
                    if (pendingAction != PendingAction.NONE) {
                        showAlert();
                        pendingAction = PendingAction.NONE;
                    }
                    updateUI(null);
                }

                @Override
                public void onError(FacebookException exception) {
                    // The permission alert is limited to authorisation failures while an action is
                    // pending; other errors only reach updateUI(null).
                    if (pendingAction != PendingAction.NONE
                            && exception instanceof FacebookAuthorizationException) {
                        showAlert();
                        pendingAction = PendingAction.NONE;
                    }
                    updateUI(null);
                }

                private void showAlert() {
                    mUitility.showAlertDialog(getActivity(), getResources().getString(R.string.cancelled),
                            getResources().getString(R.string.permission_not_granted), getResources().getString(R.string.ok), null, "", 0);

                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null token returns without doing anything; otherwise a Graph "me" request fetches the
     * profile and, when it arrives, calls login as a Facebook sign-in.
     */
    private void updateUI(AccessToken loginResult) {
        if (loginResult != null) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                            if (user != null) {
                                Log.e("Graph Request: ", user.toString());

                                // optString returns an empty string for missing keys, so a profile
                                // without an email still reaches login with email "".
                                String userId = user.optString("id");
                                String first_name = user.optString("first_name");
                                String last_name = user.optString("last_name");
                                String email = user.optString("email");
                                String token_for_business = user.optString("token_for_business");
                                // Facebook path: socialLoginType 1 with mode "3" and an empty
                                // contact number; the Facebook id and business token go into the
                                // request.
                                login(email, first_name, last_name, "", true, 1, userId, token_for_business, "3");
                            }


                        }
                    });
            Bundle parameters = new Bundle();
            // The requested Graph fields come from a string resource, so the keys read in
            // onCompleted depend on that resource listing them.
            parameters.putString("fields", getResources().getString(R.string.facebook_parameters));
            request.setParameters(parameters);
            // Runs off the calling thread; onCompleted above fires when the response arrives.
            request.executeAsync();
        }
    }

    /**
     * Finds every view and creates the helpers, sets up device and push ids, picks the header
     * control for the caller mode, and leaves the screen when a customer is already stored.
     */
    private void initData() {
        Log.e("NormalSignInFragment", "initData()");
        mContext = getActivity();
        mUitility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        mDBOperations = new DBOperations(mContext);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        tvBack = (TextView) mView.findViewById(R.id.tvBack);
        mbtn_signin = (Button) mView.findViewById(R.id.btn_normalsignin);
        mEmail = (EditText) mView.findViewById(R.id.et_email);
        mPassword = (EditText) mView.findViewById(R.id.et_password);
        mtv_forgotPassword = (TextView) mView.findViewById(R.id.tv_forgotPassword);
        loginButton = (LoginButton) mView.findViewById(R.id.fb_login);
        mRememberMe = (CheckBox) mView.findViewById(R.id.rememberMe);
        mbtn_normalsignup = (Button) mView.findViewById(R.id.btn_normalsignup);

        // Tints the underline of both input fields light grey.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        twitter_loginButton = (TwitterLoginButton) mView.findViewById(R.id.twitter_login_button);

        mFbLogin = (ImageView) mView.findViewById(R.id.signInFacebook);
        mTwitterLogin = (ImageView) mView.findViewById(R.id.signInTwitter);

        // Hides the activity's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);

        // Uses the cached device token when one exists; otherwise it gets a new one through
        // gcmRegistration.
        if (mUitility.getSharedValue("deviceTokenId", "").isEmpty()) {
            deviceId = mUitility.gcmRegistration();
        } else {
            deviceId = mUitility.getSharedValue("deviceTokenId", "");
        }

        // Reads the OneSignal user id now so that both login and forgot-password requests can send
        // it.
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        oneSignal_UserId = status.getSubscriptionStatus().getUserId();

        String sCustomerId = mUitility.getSharedValue("customer_id", "");

        // Caller mode 0 shows the drawer icon; any other mode shows a back label instead.
        if (iFromOtherFragment == 0) {
            miv_menu_drawer.setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.GONE);
        } else {
            miv_menu_drawer.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        }

        // A stored customer_id means someone is already signed in, so the screen pops itself or,
        // with an empty back stack, replaces itself with MainDashboard.
        if (!sCustomerId.isEmpty()) {
            Log.e("NormalSignInFragment", "sCustomerId is Not Empty");
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
            }
        }
    }


    /**
     * Routes every visible button to onClick and attaches the Twitter callback; it runs after
     * initData so none of the views is null.
     */
    private void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        mbtn_signin.setOnClickListener(this);
        mtv_forgotPassword.setOnClickListener(this);
        mFbLogin.setOnClickListener(this);
        mTwitterLogin.setOnClickListener(this);
        mbtn_normalsignup.setOnClickListener(this);
        twitterLogin();
    }

    /**
     * Shows a dialog that asks for an email and sends a forgot-password request; the reply comes
     * back as task 102 in onSuccessRedirection or as an error in onFailureRedirection.
     */
    public void forgot() {
        Button btn_cancel, btn_ok;
        final EditText et_postMsg;
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.forgot_popup);
        // A transparent background so that only the custom popup layout is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Not cancelable, so only the Cancel or Send buttons close it.
        mDialog.setCancelable(false);

        btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        btn_ok = (Button) mDialog.findViewById(R.id.btn_send);
        et_postMsg = (EditText) mDialog.findViewById(R.id.et_email);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mUitility.hideVirtualKeyboard();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = et_postMsg.getText().toString();
                // getText().toString() never returns null, so in practice this only rejects an
                // empty field; whitespace-only input still passes.
                if (msg != null && !msg.isEmpty()) {
                    mDialog.dismiss();
                    mUitility.hideVirtualKeyboard();
                    mUitility.showProgressDialog(getResources().getString(R.string.pleasewait));
                    CartRequest request = new CartRequest();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "12";
                    request.email = msg;
                    request.unique_id = mUitility.getSharedValue("unique_id", "");
                    request.onesignal_userid = oneSignal_UserId;

                    // The progress dialog shown above is hidden in whichever redirection callback
                    // DataManager calls.
                    dataManager.forgetPassword(request);
                } else {
                    mUitility.showToast(mContext, mContext.getResources().getString(R.string.please_write), Toast.LENGTH_LONG);
                }
            }
        });

        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_normalsignin:
                // validatingRequired also copies the typed email and password into the fields that
                // are used below and inside login.
                if (validatingRequired()) {
                    // Keeps the typed email for getUser only when "remember me" is ticked; the
                    // stored password is cleared either way.
                    if (mRememberMe.isChecked()) {
                        mUitility.setSharedValue("remember_email", email);
                        mUitility.setSharedValue("password", "");
                    } else {
                        mUitility.setSharedValue("remember_email", "");
                        mUitility.setSharedValue("password", "");
                    }
                    mUitility.hideVirtualKeyboard();
                    // Normal path: not a social login, mode "1", and the identifier goes into
                    // login_emailNcell.
                    login(email, null, null, null, false, 0, null, "", "1");
                }
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.tv_forgotPassword:
                forgot();
                break;

            case R.id.signInFacebook:
                try {
                    // The visible Facebook image forwards the tap to the hidden SDK LoginButton,
                    // which starts the Facebook flow.
                    loginButton.performClick();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.signInTwitter:
                // The Twitter image likewise forwards the tap to the SDK button set up in
                // twitterLogin.
                twitter_loginButton.performClick();
                break;
            case R.id.tvBack:
                // Does nothing when the back stack is empty.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.btn_normalsignup:
                mDashboardActivity.commitAndAddToBackStack(RegistrationFragment.newInstance(true), RegistrationFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Builds one request for all three sign-in paths; socialLoginType 1 fills the Facebook fields,
     * 2 fills the Twitter fields, and a non-social call only sets login_emailNcell.
     */
    private void login(String email, String firstName, String lastName, String contactNo, boolean isSocialLogin,
                       int socialLoginType, String socialLoginId, String token_for_business, String mode) {

        // Shown before the request is sent and hidden in onSuccessRedirection or
        // onFailureRedirection.
        mUitility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "12";
        // Uses the password field from the last run of validatingRequired; the Twitter branch sets
        // it back to null.
        request.password = password;
        request.mode = mode;
        request.device_token = deviceId;
        request.device_type = "2";
        request.is_container_app = false;
        request.unique_id = mUitility.getSharedValue("unique_id", "");
        request.unique_device_identifier = mUitility.getSharedValue("unique_device_identifier", "");
        request.onesignal_userid = oneSignal_UserId;
        if (isSocialLogin) {
            if (socialLoginType == 1) {
                request.first_name = firstName;
                request.last_name = lastName;
                request.contact_number = contactNo;
                request.facebook_id = socialLoginId;
                request.email = email;
                request.token_for_business = token_for_business;
            } else if (socialLoginType == 2) {
                request.name = firstName;
                request.twitter_id = socialLoginId;
                request.password = null;
                request.login_emailNcell = email;
            }
        } else {
            request.login_emailNcell = email;

        }

        // Sends the request; the reply comes back through onSuccessRedirection (task 101) or
        // onFailureRedirection.
        dataManager.login(request);
    }

    /**
     * Reads both fields, then shows the first error found and returns true only when message stays
     * empty. For example, "9876543210" with "secret1" passes; "12345" fails on length; "a@b" fails
     * when checkEmail rejects it; a valid id with "abc" fails the six-character minimum.
     */
    private boolean validatingRequired() {
        message = "";
        email = mEmail.getText().toString();
        password = mPassword.getText().toString();
        if (email.isEmpty()) {
            message = mContext.getResources().getString(R.string.validEmailContactNoError);
            mUitility.errorPopup(mContext, message);
        } else {
            // Input made only of digits is checked as a phone number and must be exactly 10 digits
            // long.
            if (email.matches(regex)) {
                if (email.length() != 10) {
                    message = mContext.getResources().getString(R.string.wrongEmailOrContactNo);
                    mUitility.errorPopup(mContext, message);
                } else if (password.isEmpty()) {
                    message = mContext.getResources().getString(R.string.PasswordErrorMessage);
                    mUitility.errorPopup(mContext, message);
                } else if (password.length() < 6) {
                    message = mContext.getResources().getString(R.string.validatePasswordErr);
                    mUitility.errorPopup(mContext, message);
                }
            } else {
                // Any other input must pass Utility.checkEmail before the password is checked.
                if (!mUitility.checkEmail(email)) {
                    message = getResources().getString(R.string.wrongEmailOrContactNo);
                    mUitility.errorPopup(mContext, message);
                } else if (password.isEmpty()) {
                    message = mContext.getResources().getString(R.string.PasswordErrorMessage);
                    mUitility.errorPopup(mContext, message);
                } else if (password.length() < 6) {
                    message = mContext.getResources().getString(R.string.validatePasswordErr);
                    mUitility.errorPopup(mContext, message);
                }
            }


        }

        // Each error branch sets message, so an empty message means no check failed.
        return message == null || message.isEmpty();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference to the view button so onActivityResult skips Twitter after
        // the view is gone.
        twitter_loginButton = null;
    }

    private enum PendingAction {
        NONE
    }

    /**
     * Attaches the Twitter result callback to the SDK button; a success starts a type-2 login with
     * mode "4".
     */
    private void twitterLogin() {
        twitter_loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // The session gives a screen name and numeric id but no email, so login gets null
                // for email and the id as text.
                String userName = session.getUserName();
                long userId = session.getUserId();
                login(null, userName, null, null, true, 2, String.valueOf(userId), "", "4");


            }

            @Override
            public void failure(TwitterException exception) {
                // A failure is only logged; the user sees no message, and no progress dialog has
                // been shown yet.
                Log.e(getResources().getString(R.string.twitter_login), getResources().getString(R.string.twitter_login_failure), exception);
            }
        });
    }


    /**
     * Handles DataManager success: task 101 finishes a login and task 102 confirms a
     * forgot-password request; other ids only hide the progress dialog.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        // Skips all work when the fragment is no longer attached, because getResources and the
        // fragment manager need an attached fragment.
        if (isAdded()) {
            mUitility.hideProgressDialog();
            switch (taskID) {
                case 101:
                    // The status flags are written before the response is checked, so they are set
                    // even when the fields below are missing.
                    mUitility.setSharedValue("status", "true");

                    mUitility.setSharedValue("status_bar_visibility", "true");

                    if (AppInstance.loginDetails != null) {
                        if (AppInstance.loginDetails.responseData != null
                                && AppInstance.loginDetails.responseData.response != null) {
                            if (AppInstance.loginDetails.responseData.response.getCustomer() != null) {
                                // A non-empty customer id copies the profile into shared values;
                                // initData later uses customer_id to skip this screen.
                                if (AppInstance.loginDetails.responseData.response.getCustomer().getId() != null
                                        && !AppInstance.loginDetails.responseData.response.getCustomer().getId().isEmpty()) {
                                    mUitility.setSharedValue("customer_id", AppInstance.loginDetails.responseData.response.getCustomer().getId());
                                    mUitility.setSharedValue("mode", AppInstance.loginDetails.responseData.response.getCustomer().getMode());
                                    mUitility.setSharedValue("date", AppInstance.loginDetails.responseData.response.getCustomer().getCreated());
                                    mUitility.setSharedValue("FirstName", mUitility.checkNullString(AppInstance.loginDetails.responseData.response.getCustomer().getFirst_name()));
                                    mUitility.setSharedValue("LastName", mUitility.checkNullString(AppInstance.loginDetails.responseData.response.getCustomer().getLast_name()));
                                    mUitility.setSharedValue("email", AppInstance.loginDetails.responseData.response.getCustomer().getEmail());
                                    mUitility.setSharedValue("contact_number", AppInstance.loginDetails.responseData.response.getCustomer().getContact_number());
                                } else {
                                    // Without an id, every stored profile value is cleared so no
                                    // earlier customer's data stays behind.
                                    mUitility.setSharedValue("customer_id", "");
                                    mUitility.setSharedValue("mode", "");
                                    mUitility.setSharedValue("date", "");
                                    mUitility.setSharedValue("FirstName", "");
                                    mUitility.setSharedValue("LastName", "");
                                    mUitility.setSharedValue("email", "");
                                    mUitility.setSharedValue("contact_number", "");
                                }

                                // Addresses are saved only when the list is non-empty.
                                if (AppInstance.loginDetails.responseData.response.getDeliveryAddresses() != null
                                        && !AppInstance.loginDetails.responseData.response.getDeliveryAddresses().isEmpty()) {
                                    saveDeliveryAddressToDB(AppInstance.loginDetails.responseData.response.getDeliveryAddresses());
                                }

                                // Clears the cached location settings held in AppInstance.
                                AppInstance.getLocationSettings = null;

                                // Mode 0 restarts DashboardActivity in a cleared task; mode 1 pops
                                // back or shows MainDashboard; mode 2 opens RewardsFragment; any
                                // other value stays on this screen.
                                if (iFromOtherFragment == 0) {
                                    Intent i = new Intent(mContext, DashboardActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                } else if (iFromOtherFragment == 1) {
                                    mDashboardActivity.setDrawerType();
                                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                                        getFragmentManager().popBackStack();
                                    } else {
                                        mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                                    }
                                } else if (iFromOtherFragment == 2) {
                                    mDashboardActivity.setDrawerType();
                                    mDashboardActivity.commitStack(new RewardsFragment(), RewardsFragment.class.getSimpleName());
                                }
                            }
                        }
                    }
                    break;
                case 102:
                    mUitility.errorPopup(mContext, mContext.getResources().getString(R.string.successForgotPassword));
                    break;
            }
        }
    }

    /**
     * Opens the database once, adds each address in order, then closes it; there is no
     * try/finally, so an exception inside the loop skips close().
     */
    private void saveDeliveryAddressToDB(List<Address> myDeliveryAddress) {
        mDBOperations.open();
        for (int i = 0; i < myDeliveryAddress.size(); i++) {
            mDBOperations.addMyDeliveryAddress(myDeliveryAddress.get(i));
        }
        mDBOperations.close();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 64206 is the Facebook login request code
        if (requestCode == 64206) {
            // Any exception from the Facebook manager is shown as a long toast instead of being
            // thrown.
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode != 64207 && twitter_loginButton != null) {
            twitter_loginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("NormalSignInFragment", "onResume()");
    }

    /**
     * Hides the progress dialog and shows the server message, but only while the fragment is
     * attached.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        if (isAdded()) {
            mUitility.hideProgressDialog();
            // A device-token error message is swapped for the generic failure string; any other
            // message is shown as it is.
            if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.deviceTokenErr))) {
                mUitility.errorPopup(mContext, getResources().getString(R.string.failureMsg));
            } else {
                mUitility.errorPopup(mContext, errorMessage);
            }
        }
    }

    /**
     * Returns false only when there is no connection, after showing a popup; a slow connection
     * still returns true but shows a toast.
     */
    private boolean isNetWorkAvailable() {
        boolean ConnectionStatus;
        if (!NetworkUtils.isConnected(mContext)) {
            mUitility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
            ConnectionStatus = false;
        } else {
            if (!NetworkUtils.isConnectedFast(mContext)) {
                ConnectionStatus = true;
                mUitility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
            } else {
                ConnectionStatus = true;
            }
        }
        return ConnectionStatus;
    }
}
