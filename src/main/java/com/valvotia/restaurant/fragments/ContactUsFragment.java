/*
 * Shows a contact form for name, email, phone, subject and message, and sends it to the server
 * through DataManager. Setup runs in a fixed order: onCreateView inflates the layout, initData
 * finds the views and creates Utility and DataManager, and bindControls attaches the listeners. A
 * submit tap runs validatingRequired, which copies the field text into members and sets errMsg.
 * onClick then either builds the request from those members or shows errMsg. DataManager answers
 * through onSuccessRedirection, which clears the form and returns to MainDashboard, or through
 * onFailureRedirection, which shows the error.
 */
package com.valvotia.restaurant.fragments;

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

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.Utility;

public class ContactUsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    private         DashboardActivity   mDashboardActivity  =   null;
    private         View                mView               =   null;
    private Context mContext;
    private Utility mUtility;
    private ImageView miv_menu_drawer;
    private DataManager dataManager;
    private Button mSubmit;

    private EditText mFirstname, mEmail, mPhone, mSubject, mMessage;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast ties this fragment to DashboardActivity; any other host throws
        // ClassCastException here.
        mDashboardActivity=(DashboardActivity)activity;
    }

    public static ContactUsFragment newInstance( ) {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        return contactUsFragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contactus, container, false);
        initData();
        bindControls();
        return mView;
    }

    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // This fragment is registered as the receiver of DataManager's success and failure
        // callbacks.
        dataManager = new DataManager( mContext, ContactUsFragment.this );
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mFirstname = (EditText) mView.findViewById(R.id.et_firstname);
        mEmail = (EditText) mView.findViewById(R.id.et_email);
        mPhone = (EditText) mView.findViewById(R.id.et_phone);
        mSubject = (EditText) mView.findViewById(R.id.et_subject);
        mMessage = (EditText) mView.findViewById(R.id.et_message_feedback);
        mSubmit = (Button) mView.findViewById(R.id.btn_submit);
        mDashboardActivity.hideShowBottomNavigationView(true);
        // Tints each field's background light grey; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mFirstname.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPhone.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSubject.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mMessage.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener( this );
        mSubmit.setOnClickListener(this);

        // A plain-text raw input type together with IME_ACTION_DONE makes the keyboard offer a
        // Done action on this field.
        mMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction ( TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // A null event means the call came from the keyboard's action button, not a
                // hardware key. Only Done from the keyboard is consumed; returning false leaves
                // every other action to default handling.
                if ((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)) {
                    mMessage.clearFocus();
                    mUtility.hideVirtualKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, handing back-key handling for this view to Utility.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.btn_submit:
                if (validatingRequired()) {
                    // The dialog stays open until one of the redirection callbacks hides it.
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest request = new CartRequest();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "21";
                    // These values are the members that validatingRequired filled during this same
                    // tap.
                    request.name = firstname;
                    request.email = email;
                    request.contact_number = phone;
                    request.subject = subject;
                    request.message = message;
                    dataManager.contactUS(request);
                } else {
                    // errMsg holds the message of the first check that failed.
                    mUtility.errorPopup(mContext, errMsg);
                }

                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }
    }

    /**
     * Written by validatingRequired and read by onClick in the same tap; although declared after
     * onClick, both methods share them.
     */
    private String firstname, email, phone, subject, message;
    private String errMsg = "";

    /**
     * Checks run in order and stop at the first failure. Unlike the password screen, this method
     * shows nothing itself; onClick shows errMsg. Email must be non-empty and pass
     * Utility.checkEmail. The phone must be exactly 10 characters: '98765' fails and any
     * 10-character entry passes, because only its length is checked here.
     */
    private boolean validatingRequired() {
        boolean result = false;
        errMsg = "";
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
            result = true;
        }
        return result;
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // isAdded skips the handling when the response arrives after the fragment has left its
        // activity.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // contact us task
                case 106:
                    // The form is cleared so that returning to this screen starts empty.
                    mFirstname.getText().clear();
                    mEmail.getText().clear();
                    mPhone.getText().clear();
                    mSubject.getText().clear();
                    mMessage.getText().clear();
                    // errorPopup is reused here to show the success text.
                    mUtility.errorPopup(mContext, getResources().getString(R.string.contactSuccessMsg));
                    // After a successful send, the dashboard switches to MainDashboard through the
                    // activity's commitStack.
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onFailureRedirection(String errorMessage) {
        // The server or network error text is shown as-is in a popup, behind the same isAdded
        // guard.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }
}
