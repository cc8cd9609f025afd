package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Utility;

/**
 * Purpose - Contact form for user to send a message with name, email, phone and subject
 */
public class ContactUsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private ImageView miv_menu_drawer;
    private DataManager dataManager;
    private EditText mFirstname, mEmail, mPhone, mSubject, mMessage;
    private Button mSubmit;
    private String errMsg = "";
    private String firstname, email, phone, subject, message;


    /**
     * Defined here after attaching to an activity i.e parent activity
     *
     * @param activity defined the activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DashboardActivity; any other activity makes this cast throw
        // ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Defined to get the instance of the fragment
     *
     * @return this fragment
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment currentFragment = new ContactUsFragment();
        return currentFragment;
    }

    /**
     * Defined to get the view of the fragment
     *
     * @param inflater           defined to inflate the layout of the fragment
     * @param container          defined to {@link ViewGroup}
     * @param savedInstanceState defined to Instance
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contactus, container, false);
        // initData must run first because it finds the views that bindControls attaches listeners
        // to. Both need mView to be set already.
        initData();
        bindControls();
        return mView;
    }

    /***********
     * Defined to initialise the variables rnd so on.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mFirstname = (EditText) mView.findViewById(R.id.et_firstname);
        mEmail = (EditText) mView.findViewById(R.id.et_email);
        mPhone = (EditText) mView.findViewById(R.id.et_phone);
        mSubject = (EditText) mView.findViewById(R.id.et_subject);
        mMessage = (EditText) mView.findViewById(R.id.et_message_feedback);
        mSubmit = (Button) mView.findViewById(R.id.btn_submit);
        mDashboardActivity.hideShowBottomNavigationView(true);
        // SRC_IN keeps the shape of each field's background and replaces its colour with light
        // grey.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mFirstname.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPhone.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSubject.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mMessage.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
    }

    /*********************
     * onClickListener, Set the data or information to the views
     * such as text views, image views, Edit texts and so on.
     */

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        // Setting the raw input type changes only what the keyboard is told, so it offers the Done
        // action set on the next line.
        mMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A null event means the action came from the soft keyboard's action button rather
                // than a hardware key. Only Done is consumed; returning false for anything else
                // leaves the default handling in place.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mMessage.clearFocus();
                        mUtility.hideVirtualKeyboard();
                        handled = true;
                    }
                }

                return handled;
            }
        });
    }

    /**
     * Detect the "back" key event when this fragment will displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }


    /**
     * Common method to redirect the clicks of views;
     *
     * @param v is the current clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.btn_submit:
                // The progress dialog stays up until onSuccessRedirection or onFailureRedirection
                // hides it.
                if (validatingRequired()) {
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest contactUS = new CartRequest();
                    contactUS.authtoken = "YOUR_AUTH_TOKEN";
                    contactUS.restaurant_id = "14";
                    contactUS.name = firstname;
                    contactUS.email = email;
                    contactUS.contact_number = phone;
                    contactUS.subject = subject;
                    contactUS.message = message;
                    dataManager.contactUS(contactUS);
                } else {
                    mUtility.errorPopup(mContext, errMsg);
                }
                break;
            default:
                break;
        }
    }

    /***********
     * Defined to validate the Mandatory fields
     *
     * @return boolean
     */
    private boolean validatingRequired() {
        // Clear the message from an earlier attempt so a passing check never leaves stale text
        // behind. Fields are checked in form order and only the first failure sets errMsg. The
        // values read here are kept in fields for onClick to send.
        errMsg = "";
        boolean valid = false;
        firstname = mFirstname.getText().toString();
        email = mEmail.getText().toString();
        phone = mPhone.getText().toString();
        subject = mSubject.getText().toString();
        message = mMessage.getText().toString();
        if (firstname.isEmpty()) {
            errMsg = mContext.getResources().getString(R.string.validFirstNameErr);
        } else if (email.isEmpty()) {
            errMsg = mContext.getResources().getString(R.string.validEmailErr);
        } else if (!mUtility.checkEmail(email)) {
            errMsg = getResources().getString(R.string.validateEmailErr);
        } else if (phone.isEmpty()) {
            errMsg = mContext.getResources().getString(R.string.validContactNoErr);
        } else if (phone.length() != 10) {
            errMsg = mContext.getResources().getString(R.string.validateContactNo);
        } else if (subject.isEmpty()) {
            errMsg = mContext.getResources().getString(R.string.subjectErr);
        } else if (message.isEmpty()) {
            errMsg = mContext.getResources().getString(R.string.please_write);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Defined to get the data from the web services calls via the {@link DataManager} class and the current
     * success - redirect - helper will check for the {@link RetrofitServiceRedirection} and then
     * will implement the other necessary stuffs and things.-->
     *
     * @param requestID defined to get the web services ID.
     */
    @Override
    public void onSuccessRedirection(int requestID) {
        // The reply can arrive after the fragment has left its activity, when getResources() and
        // the views can no longer be used, so nothing is done then. The progress dialog is hidden
        // for any request ID, not only the one handled below.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (requestID) {
                // On request 106 the form is emptied, the success text is shown in the same popup
                // used for errors, and the dashboard replaces this screen.
                case 106:
                    mFirstname.getText().clear();
                    mEmail.getText().clear();
                    mPhone.getText().clear();
                    mSubject.getText().clear();
                    mMessage.getText().clear();
                    mUtility.errorPopup(mContext, getResources().getString(R.string.contactSuccessMsg));
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());

                    break;
            }
        }
    }

    /**
     * Defined other things here and there if you need.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Defined to get the data from the web services calls via the {@link DataManager} class and the current
     * error-redirect-helper will check for the {@link RetrofitServiceRedirection} and then
     * will implement the other necessary stuffs and things.-->
     *
     * @param errorMessage defined the error message for failure cases
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        // Same detach guard as the success path.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }
}
