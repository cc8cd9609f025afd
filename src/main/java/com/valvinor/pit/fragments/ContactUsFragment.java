/*
 * Presents a contact form inside the dashboard activity, checks its five fields locally and sends
 * them as one request through DataManager, which reports back through the
 * RetrofitServiceRedirection callbacks. onCreateView runs initData to find views and create the
 * helpers, then bindControls to attach listeners to those views. A submit click runs
 * validatingRequired, which copies the field text into fields that onClick then reads to fill the
 * request. A progress dialog is shown before the request and hidden in either callback, and both
 * callbacks check isAdded before touching views or resources.
 */
package com.valvinor.pit.fragments;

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

import com.valvinor.pit.R;
import com.valvinor.pit.activities.DashboardActivity;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.utils.Utility;

public class ContactUsFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
	private DashboardActivity mDashboardActivity = null;
	private View mView = null;
	private Context mContext;
	private Utility mUtility;
	private ImageView miv_menu_drawer; 
	private Button mSubmit;
	/**
	 * errMsg holds the message of the first failed check in validatingRequired; the other strings
	 * are snapshots of the fields taken by that method.
	 */
	private String firstname,email,phone,subject,message,errMsg="";
	private EditText mFirstname,mEmail,mPhone,mSubject,mMessage;
	private DataManager dataManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be hosted by a DashboardActivity; any other host
		// throws ClassCastException here.
		mDashboardActivity = (DashboardActivity) activity;
	}
	
	public static ContactUsFragment newInstance() {
		ContactUsFragment fragment = new ContactUsFragment();
        return fragment;

    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_contactus, container, false);
		// initData must run first, because bindControls attaches listeners to the views it looks
		// up.
		initData();
        bindControls();
		return mView;
	}
	
	public void initData(){
		mContext = getActivity();
		mUtility = new Utility(mContext);
		// Passing this registers the fragment as the receiver of the request's success and failure
		// callbacks.
		dataManager = new DataManager(mContext, this);
		
		miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
		mFirstname = (EditText) mView.findViewById(R.id.et_firstname);
		mEmail = (EditText) mView.findViewById(R.id.et_email);
		mPhone = (EditText) mView.findViewById(R.id.et_phone);
		mSubject = (EditText) mView.findViewById(R.id.et_subject);
		mMessage = (EditText) mView.findViewById(R.id.et_message_feedback);
		mSubmit = (Button) mView.findViewById(R.id.btn_submit);
		
		mDashboardActivity.hideShowBottomNavigationView(true);
		
		// SRC_IN keeps the shape of each field's background drawable but paints it in the light
		// grey colour.
		mEmail.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
		mFirstname.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
		mPhone.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
		mSubject.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
		mMessage.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
	}
	public void bindControls(){
		miv_menu_drawer.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		
		// Multi-line edit text with a Done action
		mMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
		// The Done key this adds to the keyboard is handled by the listener below.
		mMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override 
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only a null event with IME_ACTION_DONE is handled here; any other action returns
	            // false, so the editor keeps its default behaviour.
	            if (event == null) {	               
	                if (actionId == EditorInfo.IME_ACTION_DONE){	                    
	                	mMessage.clearFocus();
	                	// Hide Keyboard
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
		mUtility.backPressed(mView, mDashboardActivity);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// validatingRequired fills firstname, email, phone, subject, message and errMsg as
			// side effects, so it must run before these fields are read below.
			if (validatingRequired()) {
				mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
				CartRequest cartRequest = new CartRequest();
				cartRequest.authtoken = "YOUR_AUTH_TOKEN";
				cartRequest.restaurant_id = "2";
				cartRequest.name = firstname;
				cartRequest.email = email;
				cartRequest.contact_number = phone;
				cartRequest.subject = subject;
				cartRequest.message = message;
				// The reply arrives later in onSuccessRedirection or onFailureRedirection, and the
				// progress dialog stays up until one of them hides it.
				dataManager.contactUS(cartRequest);
			} else
				mUtility.errorPopup(mContext, errMsg);
			break;
		case R.id.iv_menu_drawer:
			// There is no break here, so control falls into default, which only breaks; the effect
			// is the same as a break.
			mDashboardActivity.toggleDrawerVisibility();
		default:
			break;
		}
	}
	/**
	 * The checks run in a fixed order and stop at the first failure, so errMsg names one problem
	 * at a time. For example, an empty name together with a bad email reports only the name. For
	 * the phone, only the length is checked: any 10 characters pass, while a 12-character entry
	 * such as 555-123-4567 fails.
	 */
	private boolean validatingRequired() {
		// Cleared first so that a message from an earlier failed attempt does not remain.
		errMsg = "";
		firstname = mFirstname.getText().toString();
		email = mEmail.getText().toString();
		phone = mPhone.getText().toString();
		subject = mSubject.getText().toString();
		message = mMessage.getText().toString();
		boolean valid = false;
		if (firstname.isEmpty())// Check first name isEmpty
			errMsg = mContext.getResources().getString(R.string.validFirstNameErr);

		else if (email.isEmpty())// Check email isEmpty
			errMsg = mContext.getResources().getString(R.string.validEmailErr);

		else if (!mUtility.checkEmail(email))// Check email is valid or not
			errMsg = getResources().getString(R.string.validateEmailErr);

		else if (phone.isEmpty())// Check phone isEmpty
			errMsg = mContext.getResources().getString(R.string.validContactNoErr);

		else if (phone.length() != 10) // Check phone is 10 digit Valid or Not
			errMsg = mContext.getResources().getString(R.string.validateContactNo);

		else if (subject.isEmpty())// Check subject isEmpty
			errMsg = mContext.getResources().getString(R.string.subjectErr);

		else if (message.isEmpty())// Check message isEmpty
			errMsg = mContext.getResources().getString(R.string.please_write);

		else
			valid = true;

		return valid;
	}

	@Override
	public void onSuccessRedirection(int taskID) {
		// The reply can arrive after the fragment has been detached; without this guard,
		// getResources and the view updates below would run on a detached fragment.
		if (isAdded() ) {
			mUtility.hideProgressDialog();
			switch (taskID) {
			// Only task id 106 has further handling; for any other id, the dialog is simply
			// hidden.
			case 106:
				mFirstname.getText().clear();
				mEmail.getText().clear();
				mPhone.getText().clear();
				mSubject.getText().clear();
				mMessage.getText().clear();
				mUtility.errorPopup(mContext, getResources().getString(R.string.contactSuccessMsg));
				// After the form is cleared and the success popup is shown, the screen moves on to
				// a new MainDashboard through the activity's commitStack.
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
		if (isAdded()) {
			mUtility.hideProgressDialog();
			mUtility.errorPopup(mContext, errorMessage);
		}
	}
}
