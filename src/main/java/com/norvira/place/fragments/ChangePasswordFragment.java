/*
 * Lets a signed-in customer change their password. Three fields are checked locally, then sent
 * with the stored customer and device ids through DataManager.changePassword. When the server
 * confirms (task 113), the fields are cleared, a success popup is shown and the dashboard's main
 * screen replaces this one. Both server callbacks do nothing once the fragment is no longer added,
 * so late replies do not touch views or resources.
 */
package com.norvira.place.fragments;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.Utility;

public class ChangePasswordFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private ImageView miv_menu_drawer;
    private EditText mOldPassword, mNewPassword, mConfirmPassword;
    private String oldPassword, newPassword, confirmPassword;
    private Button mChangePassword;
    private Context mContext;
    private Utility mUtility;
    private DataManager dataManager;
    private String message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment assumes a DashboardActivity host; any other activity throws
        // ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        return changePasswordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.change_password, container, false);
        // initData must run first because bindControls uses the views it looks up.
        initData();
        bindControls();
        return mView;
    }

    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        miv_menu_drawer = (ImageView) mView.findViewById(R.id.iv_menu_drawer);
        mChangePassword = (Button) mView.findViewById(R.id.change_password);
        mOldPassword = (EditText) mView.findViewById(R.id.et_old_password);
        mNewPassword = (EditText) mView.findViewById(R.id.et_new_password);
        mConfirmPassword = (EditText) mView.findViewById(R.id.et_confirm_password);
        // Hides the bottom navigation while the password form is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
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
                    String customer_id = mUtility.getSharedValue("customer_id", "");
                    // With no stored customer id, nothing is sent and no message is shown.
                    if (!customer_id.isEmpty()) {
                        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
                        CartRequest request = new CartRequest();
                        request.authtoken = "YOUR_AUTH_TOKEN";
                        request.restaurant_id = "32";
                        request.unique_id = mUtility.getSharedValue("unique_id", "");
                        request.customer_id = customer_id;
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
     * Checks the rules in order and reports only the first one that fails. For example, a new
     * password "abc12" has 5 characters, so it fails the six-character minimum before the confirm
     * field is even compared. The confirm text must then equal the new password exactly, including
     * case. Returns true only when every rule passes.
     */
    private boolean validatingRequired() {
        message = "";
        boolean flag = false;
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
            flag = true;
        }

        return flag;
    }


    @Override
    public void onSuccessRedirection(int taskID) {
        // getResources and the views cannot be used once the fragment is detached, so replies that
        // arrive after that are dropped.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {

                case 113: // password changed
                    // The fields are cleared before this screen is replaced.
                    mOldPassword.getText().clear();
                    mNewPassword.getText().clear();
                    mConfirmPassword.getText().clear();
                    mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.passwordChangeSucces));
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mUtility.backPressed(mView,mDashboardActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFailureRedirection(String message) {
        // The same guard as on success: a failure that arrives after detach is ignored, including
        // hiding the dialog.
        if(isAdded()) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext, message);
        }

    }
}
