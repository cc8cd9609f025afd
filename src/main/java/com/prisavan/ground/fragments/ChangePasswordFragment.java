/*
 * Lets a logged-in user change their password. The three fields are checked locally, then the old,
 * new and confirm values are sent through DataManager with the stored customer and unique ids. On
 * task 113 the fields are cleared, a success popup is shown and the dashboard is opened. Server
 * callbacks are ignored once the fragment is no longer added.
 */
package com.prisavan.ground.fragments;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Utility;

public class ChangePasswordFragment extends Fragment implements RetrofitServiceRedirection ,View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Utility mUtility;
    private ImageView miv_menu_drawer;
    private Button mChangePassword;
    private EditText mOldPassword, mNewPassword, mConfirmPassword;
    private String oldPassword, newPassword, confirmPassword;
    private DataManager dataManager;
    private Context mContext;
    private String message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity)activity;
    }

    /**
     * Takes no arguments, so the fragment carries no state across re-creation beyond what the user
     * types.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        return changePasswordFragment;
    }

    /**
     * initData must run before bindControls, which attaches listeners to the views it finds.
     */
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
        dataManager = new DataManager(mContext,this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mChangePassword = (Button) mView.findViewById(R.id.change_password);
        mOldPassword = (EditText) mView.findViewById(R.id.et_old_password);
        mNewPassword = (EditText) mView.findViewById(R.id.et_new_password);
        mConfirmPassword = (EditText) mView.findViewById(R.id.et_confirm_password);
        // Hides the bottom navigation for this screen and tints the three inputs.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mOldPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mNewPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mConfirmPassword.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

    }

    public void bindControls() {
        miv_menu_drawer.setOnClickListener(this);
        mChangePassword.setOnClickListener(this);
    }


    /**
     * Handles submit and the menu icon, which toggles the drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password:
                if (validatingRequired()) {
                    String customer_id = mUtility.getSharedValue("customer_id", "");
                    // When no customer id is stored, the click ends here with no request and no
                    // popup.
                    if (!customer_id.isEmpty()) {
                        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                        CartRequest request =new CartRequest();
                        request.authtoken="YOUR_AUTH_TOKEN";
                        request.restaurant_id="14";
                        request.unique_id=mUtility.getSharedValue("unique_id", "");
                        request.customer_id= customer_id;
                        request.old_password= oldPassword;
                        request.new_password= newPassword;
                        request.confirm_password= confirmPassword;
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
     * Stops at the first failing rule, in order: old password present, new password present, new
     * password at least 6 characters, confirm present, confirm equal to new. For example, new
     * "abc12" and confirm "abc12" fail the length rule because 5 < 6. Only the matching-passwords
     * branch returns true.
     */
    private boolean validatingRequired() {
        message = "";
        boolean isValid;
        oldPassword = mOldPassword.getText().toString();
        newPassword = mNewPassword.getText().toString();
        confirmPassword = mConfirmPassword.getText().toString();
        if (oldPassword.isEmpty()) {
            isValid = false;
            message = mContext.getResources().getString(R.string.validOldPasswordErr);
            mUtility.errorPopup(mContext, message);

        } else if (newPassword.isEmpty()) {
            isValid = false;
            message = mContext.getResources().getString(R.string.validNewPasswordErr);
            mUtility.errorPopup(mContext, message);
        } else if (newPassword.length() < 6) {
            isValid = false;
            message = mContext.getResources().getString(R.string.minimumSixcharsPassword);
            mUtility.errorPopup(mContext, message);
        } else if (confirmPassword.isEmpty()) {
            isValid = false;
            message = mContext.getResources().getString(R.string.validConfirmPasswordErr);
            mUtility.errorPopup(mContext, message);
        } else if (!newPassword.equals(confirmPassword)) {
            isValid = false;
            message = mContext.getResources().getString(R.string.validNotMatchesPasswordErr);
            mUtility.errorPopup(mContext, message);
        } else {
            isValid = true;
        }
        return isValid;
    }

        @Override
        public void onSuccessRedirection(int taskID) {
            // The reply can arrive after the fragment is detached, when its views and resources
            // are no longer usable, so all handling is skipped then.
            if(isAdded()){
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 113:

                    mOldPassword.getText().clear();
                    mNewPassword.getText().clear();
                    mConfirmPassword.getText().clear();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.passwordChangeSucces));
                    // Replaces this screen with the dashboard after a successful change instead of
                    // popping the back stack.
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;
            }
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        // Registers back-press handling for this view with the dashboard activity each time the
        // screen resumes.
        mUtility.backPressed(mView,mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Same isAdded guard as the success path: the progress dialog is hidden and the message passed
     * in is shown only while the fragment is attached.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        if(isAdded()){
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
        }
    }
}
