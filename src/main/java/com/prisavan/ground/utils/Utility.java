package com.prisavan.ground.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prisavan.ground.activities.DashboardActivity;

import java.util.UUID;

/**
 * Purpose - Shared helpers: the app's stored values (one preferences file, so every instance sees
 * the same values), popups, toasts, the progress dialog, the keyboard and simple checks
 */
public class Utility {

    private static final String PREFS_NAME = "com.prisavan.ground.preferences";

    private Context mContext;
    private SharedPreferences mPreferences;
    private ProgressDialog mProgressDialog;

    public Utility(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSharedValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setSharedValue(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getIntSharedValue(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setIntSharedValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBooleanSharedValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBooleanSharedValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Shows the message in a plain dialog with an OK button (used for errors and for success
     * messages alike).
     */
    public void errorPopup(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A dialog with a title, a message and a positive button; the negative button is shown only
     * when negativeText is not empty, the icon only when iconResId is not 0.
     */
    public void showAlertDialog(Activity activity, String title, String message, String positiveText,
                                DialogInterface.OnClickListener positiveListener, String negativeText, int iconResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeText != null && !negativeText.isEmpty()) {
            builder.setNegativeButton(negativeText, null);
        }
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        builder.show();
    }

    public void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public void showProgressDialog(String message) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /** Safe to call when no dialog shows. */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already gone.
            }
        }
    }

    public boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public String checkNullString(String value) {
        return value == null ? "" : value;
    }

    /** "0" for null or empty, else the value. */
    public String checkNullInt(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    /**
     * There is no push registration: the device token is a random id, made once and kept under
     * "deviceTokenId".
     */
    public String gcmRegistration() {
        String token = getSharedValue("deviceTokenId", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            setSharedValue("deviceTokenId", token);
        }
        return token;
    }

    public void hideVirtualKeyboard() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            hideKeyboardFrom(activity, view);
        }
    }

    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * Makes the view take focus and sends the hardware Back key (on release) to the activity's
     * onBackPressed.
     */
    public void backPressed(View view, final DashboardActivity activity) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    activity.onBackPressed();
                }
                return true;
            }
        });
    }
}
