/*
 * Presents a five-field contact form inside the dashboard activity, checks it locally and sends it
 * to the server through DataManager. onCreateView runs initData before bindControls because
 * bindControls attaches listeners to the views that initData looks up, and initData needs the
 * DashboardActivity that onAttach stored. On submit, validatingRequired copies the field texts
 * into shared string fields, and onClick then builds a CartRequest from those copies. DataManager
 * answers through the RetrofitServiceRedirection callbacks, which hide the progress dialog and
 * then either reset the form or show the error.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.Utility;

public class ContactUsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private Context mContext;
    private Utility mUtility;
    private View mView = null;
    private DataManager dataManager;


    private EditText mFirstname,mEmail,mPhone,mSubject,mMessage;
    private Button mSubmit;
    private ImageView miv_menu_drawer;

    /**
     * Holds the message for the first failed check of the latest validatingRequired run, which
     * empties it first; onClick shows it in a popup when validation fails.
     */
    private String errMsg = "";

    /**
     * Snapshots of the field texts taken by validatingRequired, which onClick reads right
     * afterwards to fill the request.
     */
    private String firstname,email,phone,subject,message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DashboardActivity; attaching to any other activity
        // throws ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public ContactUsFragment() {
    }

    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_contactus, container, false);
        initData();
        bindControls();
        return mView;
    }

    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // The fragment itself is passed as the RetrofitServiceRedirection, so request outcomes
        // come back to onSuccessRedirection or onFailureRedirection below.
        dataManager = new DataManager(mContext,this);
        miv_menu_drawer     = (ImageView)mView.findViewById(R.id.iv_menu_drawer);
        mFirstname = (EditText)mView.findViewById(R.id.et_firstname);
        mEmail = (EditText)mView.findViewById(R.id.et_email);
        mPhone = (EditText)mView.findViewById(R.id.et_phone);
        mSubject = (EditText)mView.findViewById(R.id.et_subject);
        mMessage = (EditText)mView.findViewById(R.id.et_message_feedback);
        mSubmit = (Button) mView.findViewById(R.id.btn_submit);

        mDashboardActivity.hideShowBottomNavigationView(true);

        // SRC_IN keeps the shape of each field's background drawable but replaces its colour with
        // light grey.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mFirstname.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPhone.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSubject.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mMessage.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);


        // A raw input type without the multi-line flag lets the keyboard offer the Done action set
        // on the next line instead of a newline key.
        mMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Soft-keyboard actions arrive with a null KeyEvent, so only the keyboard's Done
                // action clears focus and hides the keyboard; hardware key events return false and
                // are left to default handling.
                if( event == null ) {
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

    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView,mDashboardActivity);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The progress dialog shown here stays up until one of the redirection callbacks
                // hides it.
                if (validatingRequired()){
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest request = new CartRequest();

                    request.authtoken= "YOUR_AUTH_TOKEN";
                    request.restaurant_id="32";
                    request.name = firstname;
                    request.email = email;
                    request.contact_number = phone;
                    request.subject = subject;
                    request.message = message;
                    // The call returns before the reply; the result arrives later in
                    // onSuccessRedirection or onFailureRedirection.
                    dataManager.contactUS(request);
                } else {
                    mUtility.errorPopup(mContext, errMsg);
                }
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
              break;
        }
    }


    /**
     * Reads all five fields, then checks them in a fixed order and reports only the first failure:
     * an empty name with a bad email yields just the name message. The phone must be exactly 10
     * characters long, so "12345" fails with the contact-number message. Returns true only when
     * every check passes.
     */
    private boolean validatingRequired() {

        boolean valid = false;
        errMsg = "";
        firstname = mFirstname.getText().toString();
        email = mEmail.getText().toString();
        phone= mPhone.getText().toString();
        subject= mSubject.getText().toString();
        message= mMessage.getText().toString();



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


    @Override
    public void onSuccessRedirection(int taskID) {
        // isAdded stops the callback from touching resources or views once the fragment is
        // detached, since getResources would then throw.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 106:
                    // On task ID 106 the form is emptied, a success popup shown and MainDashboard
                    // pushed through commitStack; other task IDs only dismiss the dialog.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The server's message is shown as given, and the form keeps its contents so the user can
        // retry.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }

}
