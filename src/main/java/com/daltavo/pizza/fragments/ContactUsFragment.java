/*
 * Shows a contact form inside DashboardActivity, checks its five fields in a fixed order and sends
 * them through DataManager as a CartRequest. onCreateView inflates the layout and then calls
 * initData, which looks up views and builds the Utility and DataManager helpers. It then calls
 * bindControls, which needs the views initData found. On submit, validatingRequired copies the
 * field texts into string fields, and onClick reads those fields to build the request. The
 * fragment passes itself to DataManager as the callback, so replies reach onSuccessRedirection or
 * onFailureRedirection, which close the progress dialog and show the outcome.
 */
package com.daltavo.pizza.fragments;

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

import com.daltavo.pizza.R;
import com.daltavo.pizza.activities.DashboardActivity;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.utils.Utility;

/**
 * ContactUsFragment- This fragment hold view to contact us.
 * In this fragment the user can fill a form to send an inquiry.
 */

public class ContactUsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    /**
     * Set in onAttach; the cast means attaching this fragment to any activity other than
     * DashboardActivity throws ClassCastException.
     */
    private DashboardActivity mDashboardActivity = null;
    private Context mContext;
    private View mView = null;

    private EditText mFirstname;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mSubject;
    private EditText mMessage;
    private Button mSubmit;

    /**
     * errMsg holds the message of the first rule that failed in validatingRequired; the other
     * strings hold the untrimmed field texts from the last submit.
     */
    private String errMsg = "", firstname, email, phone, subject, message;
    private ImageView miv_menu_drawer;
    private DataManager dataManager;
    private Utility mUtility;

    /**
     * Called once the fragment is associated with its activity.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * This method creates an instance of ContactUsFragment
     */

    public static ContactUsFragment newInstance() {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        return contactUsFragment;
    }

    /**
     * Inflates the fragment's view, initializes it and returns the fragment's root view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contactus, container, false);
        initData();
        bindControls();
        return mView;
    }

    /**
     * Find layout resource with id of Fragment.
     */
    public void initData() {
        // Runs from onCreateView, which comes after onAttach, so getActivity and
        // mDashboardActivity are already set here.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this as the callback makes contactUS results arrive in onSuccessRedirection or
        // onFailureRedirection below.
        dataManager = new DataManager(mContext,this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mFirstname = (EditText) mView.findViewById(R.id.et_firstname);
        mEmail = (EditText) mView.findViewById(R.id.et_email);
        mPhone = (EditText) mView.findViewById(R.id.et_phone);
        mSubject = (EditText) mView.findViewById(R.id.et_subject);
        mMessage = (EditText) mView.findViewById(R.id.et_message_feedback);
        mSubmit = (Button) mView.findViewById(R.id.btn_submit);

        // This screen passes true, while CouponListingFragment passes false for its own screen.
        mDashboardActivity.hideShowBottomNavigationView(true);

        // Tints each field's background drawable light grey; SRC_IN keeps the drawable's shape and
        // replaces only its colour.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mFirstname.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mPhone.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSubject.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mMessage.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Here we find views apply action listener and set their own operation.
     */


    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // A plain text input class without the multi-line flag, together with IME_ACTION_DONE,
        // gives the message field a Done key instead of a newline key.
        mMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done action from the soft keyboard arrives with a null event and is consumed
                // here; calls that carry a KeyEvent return false and fall through to default
                // handling.
                if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                    mMessage.clearFocus();
                    mUtility.hideVirtualKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

    }

    /*
    * Called when the fragment is visible to the user and actively running. This is generally tied to Activity.onResume() of the containing Activity's lifecycle
    */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the root view and activity, so back handling is set up each
        // time this screen comes back to the foreground.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    /**
     * Define on click listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
            case R.id.btn_submit:
                // When validation fails, no request is sent and the popup shows only the first
                // failing rule's message.
                if (validatingRequired()) {
                    // The dialog stays up until one of the redirection callbacks hides it.
                    mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                    CartRequest request = new CartRequest();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "19";
                    // These values were captured by validatingRequired just above and are sent
                    // without trimming.
                    request.name = firstname;
                    request.email = email;
                    request.contact_number = phone;
                    request.subject = subject;
                    request.message = message;
                    dataManager.contactUS(request);
                } else {
                    mUtility.errorPopup(mContext, errMsg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method is use to valid all value of contact us form.
     */

    private boolean validatingRequired() {
        // Resetting errMsg and valid on each call stops an earlier failure from carrying into this
        // check.
        errMsg = "";
        boolean valid = false;
        firstname = mFirstname.getText().toString();
        email = mEmail.getText().toString();
        phone = mPhone.getText().toString();
        subject = mSubject.getText().toString();
        message = mMessage.getText().toString();

        // Checks run in form order and stop at the first failure, so an empty name with a bad
        // email reports only the name error; the phone check compares only length, so a
        // 9-character entry gives validateContactNo and any 10-character entry passes.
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
        // isAdded guards against a reply that arrives after the fragment has left its activity,
        // when getResources would throw IllegalStateException.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // contact us request sent
                case 106:
                    // Clears all five fields, shows the success text through errorPopup, then
                    // commits MainDashboard through the activity.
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

    //Error Message
    @Override
    public void onFailureRedirection(String errorMessage) {
        // Only hides the dialog and shows the message; the typed values stay in the fields so the
        // user can submit again.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }
}
