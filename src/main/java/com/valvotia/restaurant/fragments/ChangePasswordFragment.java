/*
 * Lets the signed-in customer change their password from a dashboard screen. onCreateView inflates
 * the layout, then initData looks up the views and creates a DataManager with this fragment as its
 * callback target, and bindControls attaches the click listeners. initData must run first because
 * bindControls uses the views it finds. A tap on the change button runs validatingRequired, which
 * copies the three fields into members. Only if validation passes and a customer id is stored is
 * the request sent. DataManager reports back through onSuccessRedirection or onFailureRedirection,
 * which close the progress dialog that onClick opened.
 */
package com.valvotia.restaurant.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.Utility;

public class ChangePasswordFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private DataManager dataManager;
    private ImageView miv_menu_drawer;
    private Button mChangePassword;
    /**
     * Filled by validatingRequired on each tap and read by onClick right after, so the request
     * carries exactly the text that passed validation.
     */
    private String message, oldPassword, newPassword, confirmPassword;
    private EditText mOldPassword, mNewPassword, mConfirmPassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by DashboardActivity; any other host
        // throws ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        return changePasswordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.change_password, container, false);
        initData();
        bindControls();
        return mView;
    }

    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        // Passing this fragment makes it the receiver of DataManager's success and failure
        // callbacks.
        dataManager = new DataManager(mContext, ChangePasswordFragment.this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mChangePassword = (Button) mView.findViewById(R.id.change_password);
        mOldPassword = (EditText) mView.findViewById(R.id.et_old_password);
        mNewPassword = (EditText) mView.findViewById(R.id.et_new_password);
        mConfirmPassword = (EditText) mView.findViewById(R.id.et_confirm_password);
        mDashboardActivity.hideShowBottomNavigationView(false);
        // Tints each field's background light grey; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        mOldPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mNewPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mConfirmPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mChangePassword.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password:
                if (validatingRequired()) {
                    // An empty default means no customer is stored; in that case a valid form does
                    // nothing on tap and shows no message.
                    String customer_id = mUtility.getSharedValue("customer_id", "");
                    if (!customer_id.isEmpty()) {
                        // The dialog stays open until one of the redirection callbacks hides it.
                        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "21";

                        request.unique_id = mUtility.getSharedValue("unique_id", "");
                        request.customer_id = customer_id;
                        // These are the members set by validatingRequired during this same tap.
                        request.old_password = oldPassword;
                        request.new_password = newPassword;
                        request.confirm_password = confirmPassword;

                        dataManager.changePassword(request);
                    }

                }
                break;
            case R.id.iv_menu_drawer:
                mDashboardActivity.toggleDrawerVisibility();
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, so an empty old password
     * hides any problem with the new one. Example: a new password of 'abc12' (5 chars) fails the
     * six-character minimum even when the confirm field matches, while 'abc123' typed in both
     * fields passes. Returns true only when every check passes.
     */
    private boolean validatingRequired() {
        boolean result = false;
        message = "";
        oldPassword = mOldPassword.getText().toString();
        newPassword = mNewPassword.getText().toString();
        confirmPassword = mConfirmPassword.getText().toString();
        if (oldPassword.isEmpty()) {
            message = mContext.getResources().getString(R.string.validOldPasswordErr);
            mUtility.errorPopup(mContext, message);

        } else if (newPassword.isEmpty()) {
            message = mContext.getResources().getString(R.string.validNewPasswordErr);
            mUtility.errorPopup(mContext, message);

        } else if (newPassword.length() < 6) {
            message = mContext.getResources().getString(R.string.minimumSixcharsPassword);
            mUtility.errorPopup(mContext, message);
        } else if (confirmPassword.isEmpty()) {
            message = mContext.getResources().getString(R.string.validConfirmPasswordErr);
            mUtility.errorPopup(mContext, message);
        } else if (!newPassword.equals(confirmPassword)) {
            message = mContext.getResources().getString(R.string.validNotMatchesPasswordErr);
            mUtility.errorPopup(mContext, message);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // isAdded skips the handling when the response arrives after the fragment has left its
        // activity, since the views and resources are then unusable.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                // change password task
                case 113:
                    // The fields are cleared before leaving, so the passwords do not remain in the
                    // views.
                    mOldPassword.getText().clear();
                    mNewPassword.getText().clear();
                    mConfirmPassword.getText().clear();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.passwordChangeSucces));

                    // After a successful change, the dashboard switches to MainDashboard through
                    // the activity's commitStack.
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, handing back-key handling for this view to Utility.
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // Any error text from DataManager is shown as-is in a popup, using the same isAdded guard
        // as the success path.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, errorMessage);
        }
    }
}
