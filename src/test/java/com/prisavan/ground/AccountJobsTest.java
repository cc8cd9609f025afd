/*
 * Robolectric tests that drive the account flows through DashboardActivity's drawer, bottom
 * navigation and dialogs: sign-up, sign-in, remember-me, forgot password, the two social buttons,
 * the profile popup, logout with a cart and change password. Accounts come from registered(), and
 * signedOutElsewhere() clears the stored values when a test needs a signed-out app that already
 * has an account. Results are read from the current fragment, from popup messages, and from the
 * same preferences file that Utility writes, where an empty customer_id means nobody is signed in.
 * Server answers are awaited with TestApp.waitUntil before asserting.
 */
package com.prisavan.ground;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.fragments.ChangePasswordFragment;
import com.prisavan.ground.fragments.MainDashboard;
import com.prisavan.ground.fragments.NormalSignInFragment;
import com.prisavan.ground.fragments.OrderHistoryDetailsFragment;
import com.prisavan.ground.fragments.RegistrationFragment;
import com.prisavan.ground.fragments.RewardsFragment;
import com.prisavan.ground.fragments.TermsAndConditionFragment;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, driven from DashboardActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestApp {
    @Test
    public void signUpFromTheSignInScreenSignsInAndSwitchesTheDrawer() {
        DashboardActivity activity = launch();
        drawer(activity, R.id.lv_menu_list, 1);
        click(activity, R.id.btn_normalsignup);
        click(activity, R.id.tv_title_terms_condition);
        assertTrue(TestApp.currentFragment(activity) instanceof TermsAndConditionFragment);
        activity.onBackPressed();
        assertTrue(TestApp.currentFragment(activity) instanceof RegistrationFragment);

        fillRegistration(activity, "Rita", "Reg", "rita@example.com", "5550000001", "secret1", "secret1", true);
        click(activity, R.id.create_account);
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof MainDashboard);
        // The stored customer id must be the one the replacement server gave that email, and mode
        // records a normal, not social, sign-in.
        assertEquals(TestApp.server.customerIdByEmail("rita@example.com"), pref("customer_id"));
        assertEquals("normal", pref("mode"));
        // The signed-in and signed-out drawer lists are exclusive: exactly one is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_menu_list_after_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_menu_list).getVisibility());
    }

    @Test
    public void registrationChecksInOrderAndTheServerRefusesDuplicates() {
        registered("dup@example.com", "5550000002", "secret1");
        signedOutElsewhere();
        DashboardActivity activity = launch();
        drawer(activity, R.id.lv_menu_list, 2);
        // Each row adds one more valid field to the one before it, so the row order is the order
        // in which the screen checks its fields; the last column is a string resource name. For
        // example "al@" passes the empty check but fails the format check (validateEmailErr),
        // "555" fails the phone check, and "abc" fails minimumSixcharsPassword.
        String[][] steps = {
                {"", "", "", "", "", "", "validFirstNameErr"},
                {"Al", "", "", "", "", "", "validLastNameErr"},
                {"Al", "Bo", "", "", "", "", "validEmailErr"},
                {"Al", "Bo", "al@", "", "", "", "validateEmailErr"},
                {"Al", "Bo", "al@example.com", "", "", "", "validContactNoErr"},
                {"Al", "Bo", "al@example.com", "555", "", "", "validateContactNo"},
                {"Al", "Bo", "al@example.com", "5550000003", "", "", "PasswordErrorMessage"},
                {"Al", "Bo", "al@example.com", "5550000003", "abc", "", "minimumSixcharsPassword"},
                {"Al", "Bo", "al@example.com", "5550000003", "secret1", "", "validConfirmPasswordErr"},
                {"Al", "Bo", "al@example.com", "5550000003", "secret1", "secret2", "validNotMatchesPasswordErr"},
                {"Al", "Bo", "al@example.com", "5550000003", "secret1", "secret1", "termsNConditionsUncheckMsg"},
        };
        for (String[] s : steps) {
            fillRegistration(activity, s[0], s[1], s[2], s[3], s[4], s[5], false);
            // The resource name is passed as the assertion message, so a failing row shows which
            // check was expected.
            assertEquals(s[6], string(s[6]), popupAfter(activity, R.id.create_account));
        }
        fillRegistration(activity, "Al", "Bo", "DUP@example.com", "5550000003", "secret1", "secret1", true);
        assertEquals("An account with this email already exists.", submitForFailure(activity.findViewById(R.id.create_account)));
        fillRegistration(activity, "Al", "Bo", "al@example.com", "5550000002", "secret1", "secret1", true);
        assertEquals("An account with this phone number already exists.", submitForFailure(activity.findViewById(R.id.create_account)));
        // Neither refusal may leave a customer id stored.
        assertEquals("", pref("customer_id"));
    }

    @Test
    public void signInWithPhoneRemembersTheUserAndGoesWhereItWasAsked() {
        registered("sam@example.com", "5550000004", "secret1");
        signedOutElsewhere();
        DashboardActivity activity = launch();
        // Choosing Rewards while signed out opens sign-in first; after a successful sign-in the
        // app is expected to go to Rewards, not to the dashboard.
        activity.<BottomNavigationView>findViewById(R.id.bottomNavigationView).setSelectedItemId(R.id.navigation_rewards);
        assertTrue(TestApp.currentFragment(activity) instanceof NormalSignInFragment);

        // Nine digits and "sam@" are both refused as neither a phone number nor an email; "abc" is
        // refused as a password before any request is sent.
        String[][] steps = {
                {"", "", "validEmailContactNoError"},
                {"555000000", "", "wrongEmailOrContactNo"},
                {"sam@", "", "wrongEmailOrContactNo"},
                {"5550000004", "", "PasswordErrorMessage"},
                {"5550000004", "abc", "validatePasswordErr"},
        };
        for (String[] s : steps) {
            type(activity, R.id.et_email, s[0]);
            type(activity, R.id.et_password, s[1]);
            assertEquals(s[2], string(s[2]), popupAfter(activity, R.id.btn_normalsignin));
        }
        // "wrong1" passes every local check, so this refusal can only come from the server.
        type(activity, R.id.et_password, "wrong1");
        assertEquals("Invalid email/phone number or password.", submitForFailure(activity.findViewById(R.id.btn_normalsignin)));

        type(activity, R.id.et_password, "secret1");
        ((CheckBox) activity.findViewById(R.id.rememberMe)).setChecked(true);
        click(activity, R.id.btn_normalsignin);
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof RewardsFragment);
        assertEquals(TestApp.server.customerIdByEmail("sam@example.com"), pref("customer_id"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_menu_list_after_login).getVisibility());

        // After logout, remember-me restores the phone number and the ticked box but leaves the
        // password empty.
        DashboardActivity after = logout(activity);
        drawer(after, R.id.lv_menu_list, 1);
        assertEquals("5550000004", after.<EditText>findViewById(R.id.et_email).getText().toString());
        assertEquals("", after.<EditText>findViewById(R.id.et_password).getText().toString());
        assertTrue(after.<CheckBox>findViewById(R.id.rememberMe).isChecked());
    }

    @Test
    public void forgotPasswordSetsATemporaryOneThatAsksForAChange() {
        registered("fay@example.com", "5550000005", "secret1");
        signedOutElsewhere();
        DashboardActivity activity = launch();
        drawer(activity, R.id.lv_menu_list, 1);
        click(activity, R.id.tv_forgotPassword);
        Dialog forgot = ShadowDialog.getLatestDialog();
        forgot.findViewById(R.id.btn_send).performClick();
        // An empty email gives a toast, not a popup.
        assertEquals(text(R.string.please_write), ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.et_email)).setText("nobody@example.com");
        assertEquals("No account is registered with this email.", submitForFailure(forgot.findViewById(R.id.btn_send)));

        // A fresh dialog is fetched from ShadowDialog for the second attempt.
        click(activity, R.id.tv_forgotPassword);
        forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.et_email)).setText("fay@example.com");
        forgot.findViewById(R.id.btn_send).performClick();
        TestApp.waitUntil(() -> text(R.string.successForgotPassword).equals(TestApp.latestPopupMessage()));
        // The temporary password is read from the replacement server, since the app never shows
        // it.
        String temporary = TestApp.server.temporaryPassword("fay@example.com");
        assertNotNull(temporary);

        type(activity, R.id.et_email, "fay@example.com");
        type(activity, R.id.et_password, temporary);
        click(activity, R.id.btn_normalsignin);
        TestApp.waitUntil(() -> !pref("customer_id").isEmpty());
        // Signing in with the temporary password leads to a restart; the new dashboard is expected
        // to offer a dialog whose change-password link opens ChangePasswordFragment.
        DashboardActivity home = restarted(activity);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_changePassword) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_changePassword).performClick();
        assertTrue(TestApp.currentFragment(home) instanceof ChangePasswordFragment);
    }

    @Test
    public void facebookTapStartsFacebooksLoginActivity() {
        DashboardActivity activity = launch();
        drawer(activity, R.id.lv_menu_list, 1);
        click(activity, R.id.signInFacebook);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        assertEquals(64206, started.requestCode);
        // Cancelling the login activity's result must leave the sign-in screen in place.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestApp.currentFragment(activity) instanceof NormalSignInFragment);
    }

    @Test
    public void twitterFailureIsLoggedAndTheScreenStays() {
        DashboardActivity activity = launch();
        drawer(activity, R.id.lv_menu_list, 1);
        click(activity, R.id.signInTwitter);
        assertTrue(TestApp.currentFragment(activity) instanceof NormalSignInFragment);
        // The failure is only logged, under the twitter_login tag, and nothing is stored.
        assertTrue(ShadowLog.getLogsForTag(text(R.string.twitter_login)).stream()
                .anyMatch(l -> text(R.string.twitter_login_failure).equals(l.msg)));
        assertEquals("", pref("customer_id"));
    }

    @Test
    public void updateProfilePopupChecksAndSaves() {
        registered("pat@example.com", "5550000006", "secret1");
        // Emptying the stored phone number before launching is what makes the dashboard show the
        // update-profile sheet.
        prefs().edit().putString("contact_number", "").commit();
        DashboardActivity activity = launch();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.bUpdateProfile));
        EditText phone = sheet.findViewById(R.id.edPhoneNo_UpdateProfile);
        sheet.findViewById(R.id.bUpdateProfile).performClick();
        // This popup reports errors on its TextInputLayouts instead of in an alert, and checks the
        // phone before the email.
        assertEquals(text(R.string.noPhoneNoEnterMsg), ((TextInputLayout) sheet.findViewById(R.id.inLayPhoneNo_UpdatePopup)).getError());
        phone.setText("555");
        sheet.findViewById(R.id.bUpdateProfile).performClick();
        assertEquals(text(R.string.invalidPhoneNoMsg), ((TextInputLayout) sheet.findViewById(R.id.inLayPhoneNo_UpdatePopup)).getError());
        ((EditText) sheet.findViewById(R.id.edEmail_UpdateProfile)).setText("pat@");
        sheet.findViewById(R.id.bUpdateProfile).performClick();
        assertEquals(text(R.string.validateEmailErr), ((TextInputLayout) sheet.findViewById(R.id.inLayEmail_UpdatePopup)).getError());

        ((EditText) sheet.findViewById(R.id.edEmail_UpdateProfile)).setText("pat@example.com");
        phone.setText("5550000007");
        // The picked birthday shows as "March 5" and is sent and kept as month/day.
        sheet.findViewById(R.id.edBirthday_UpdateProfile).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March; the year is dropped, giving "March 5"
        // on screen and "3/5" when stored.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date-set callback run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("March 5", ((EditText) sheet.findViewById(R.id.edBirthday_UpdateProfile)).getText().toString());
        sheet.findViewById(R.id.bUpdateProfile).performClick();
        Dialog shown = sheet;
        // The sheet closing marks success; the new values must then be both in the preferences and
        // in the cached profile.
        TestApp.waitUntil(() -> !shown.isShowing());
        assertEquals("5550000007", pref("contact_number"));
        assertEquals("5550000007", AppInstance.getProfile.responseData.response.getContact_number());
        assertEquals("3/5", pref("Birthday"));
        assertEquals("3/5", AppInstance.getProfile.responseData.response.getBirthday());
    }

    @Test
    public void logoutWithACartEmptiesItOnTheServerFirst() {
        DashboardActivity activity = registered("cat@example.com", "5550000008", "secret1");
        String id = pref("customer_id");
        // A completed order is seeded so that reordering it from history fills a cart.
        TestApp.server.seedOrder(id, "1", "completed", "Burger", 2, "8.99");
        drawer(activity, R.id.lv_menu_list_after_login, 5);
        ListView orders = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        orders.getAdapter().getView(0, null, orders).performClick();
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof OrderHistoryDetailsFragment);
        ListView items = activity.findViewById(R.id.lv_orders);
        TestApp.waitUntil(() -> items.getFooterViewsCount() > 0);
        // getCount includes footer views, so the last position is the footer row that holds the
        // submit button.
        items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items).findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The stored cart location becoming "1" shows that the reorder reached the cart.
        TestApp.waitUntil(() -> "1".equals(pref("add_to_cart_location_id")));

        DashboardActivity after = logout(activity);
        assertEquals(View.VISIBLE, after.findViewById(R.id.lv_menu_list).getVisibility());
        // The request is built by hand with the saved id, because the app no longer stores it
        // after logout; a cart count of 0 shows logout emptied the cart on the server.
        CartRequest request = new CartRequest();
        request.restaurant_id = "14";
        request.customer_id = id;
        request.location_id = "1";
        askServer(m -> m.getCartListing(request));
        assertEquals(0, AppInstance.cartListing.responseData.response.cart_count);
    }

    @Test
    public void changePasswordChecksAndTheNewPasswordSignsIn() {
        DashboardActivity activity = registered("cho@example.com", "5550000009", "secret1");
        drawer(activity, R.id.lv_menu_list_after_login, 2);
        // As in registration, each row fixes one more field; "x" is accepted locally as an old
        // password, so only the server can refuse it.
        String[][] steps = {
                {"", "", "", "validOldPasswordErr"},
                {"x", "", "", "validNewPasswordErr"},
                {"x", "abc", "", "minimumSixcharsPassword"},
                {"x", "secret2", "", "validConfirmPasswordErr"},
                {"x", "secret2", "secret3", "validNotMatchesPasswordErr"},
        };
        for (String[] s : steps) {
            type(activity, R.id.et_old_password, s[0]);
            type(activity, R.id.et_new_password, s[1]);
            type(activity, R.id.et_confirm_password, s[2]);
            assertEquals(s[3], string(s[3]), popupAfter(activity, R.id.change_password));
        }
        type(activity, R.id.et_confirm_password, "secret2");
        assertEquals("Your old password is incorrect.", submitForFailure(activity.findViewById(R.id.change_password)));
        type(activity, R.id.et_old_password, "secret1");
        click(activity, R.id.change_password);
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof MainDashboard);
        // After a successful change the app returns to MainDashboard and shows
        // passwordChangeSucces.
        assertEquals(text(R.string.passwordChangeSucces), TestApp.latestPopupMessage());

        DashboardActivity after = logout(activity);
        drawer(after, R.id.lv_menu_list, 1);
        type(after, R.id.et_email, "cho@example.com");
        type(after, R.id.et_password, "secret2");
        click(after, R.id.btn_normalsignin);
        // Signing in with the new password after logout proves the server stored it.
        TestApp.waitUntil(() -> !pref("customer_id").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private DashboardActivity launch() {
        return TestApp.launch(new Intent(app, DashboardActivity.class));
    }

    /** Follows the restart the app asked for, as Android would. */
    private DashboardActivity restarted(Activity from) {
        // getNextStartedActivity consumes the recorded intent, and the class check makes sure the
        // restart targets the dashboard.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(next);
    }

    /** Registers through the drawer's Register screen; returns the app it restarts, signed in. */
    private DashboardActivity registered(String email, String phone, String password) {
        DashboardActivity activity = launch();
        // Item 2 of the signed-out drawer is the register screen.
        drawer(activity, R.id.lv_menu_list, 2);
        fillRegistration(activity, "Ann", "Lee", email, phone, password, password, true);
        click(activity, R.id.create_account);
        // The restart is followed only once a customer id is stored, so the returned activity
        // starts signed in.
        TestApp.waitUntil(() -> !pref("customer_id").isEmpty());
        return restarted(activity);
    }

    /** The same account, this app freshly installed: nothing stored. */
    private void signedOutElsewhere() {
        // commit writes at once, so the next launch already sees the empty file.
        prefs().edit().clear().commit();
    }

    private DashboardActivity logout(DashboardActivity activity) {
        // Item 8 of the signed-in drawer is logout, which asks for confirmation first.
        drawer(activity, R.id.lv_menu_list_after_login, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Both conditions are awaited because the id is cleared before the app asks for its
        // restart.
        TestApp.waitUntil(() -> pref("customer_id").isEmpty() && shadowOf(activity).peekNextStartedActivity() != null);
        return restarted(activity);
    }

    private void fillRegistration(Activity a, String first, String last, String email, String phone,
                                  String password, String confirm, boolean terms) {
        type(a, R.id.et_firstname, first);
        type(a, R.id.et_lastname, last);
        type(a, R.id.et_email, email);
        type(a, R.id.et_contact_no, phone);
        type(a, R.id.et_password, password);
        type(a, R.id.et_confirm_password, confirm);
        a.<CheckBox>findViewById(R.id.iv_terms_and_condition).setChecked(terms);
    }

    /** Clicks and returns the message of the popup the click itself brings, or null. */
    private String popupAfter(Activity a, int button) {
        // Resetting first keeps a popup from an earlier step from being returned; null means the
        // click itself brought none.
        ShadowAlertDialog.reset();
        a.findViewById(button).performClick();
        return TestApp.latestPopupMessage();
    }

    /** Submits and returns the popup that the server's answer brings (the progress dialog aside). */
    private String submitForFailure(View button) {
        String before = TestApp.latestPopupMessage();
        button.performClick();
        // Waits until the latest popup differs from the one seen before the click and is not the
        // progress dialog's please-wait text.
        TestApp.waitUntil(() -> !String.valueOf(before).equals(TestApp.latestPopupMessage())
                && !text(R.string.pleasewait).equals(TestApp.latestPopupMessage()));
        return TestApp.latestPopupMessage();
    }

    private void askServer(Consumer<DataManager> call) {
        // A one-element array lets the anonymous callbacks set the flag. Failure counts as done as
        // well, so callers check the outcome through AppInstance.
        boolean[] done = {false};
        call.accept(new DataManager(app, new RetrofitServiceRedirection() {
            @Override
            public void onSuccessRedirection(int taskID) {
                done[0] = true;
            }

            @Override
            public void onFailureRedirection(String errorMessage) {
                done[0] = true;
            }
        }));
        TestApp.waitUntil(() -> done[0]);
    }

    private static void drawer(Activity a, int list, int position) {
        ListView lv = a.findViewById(list);
        // Asserting visibility first makes a click on the wrong drawer list, signed-in or
        // signed-out, fail plainly.
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Position doubles as the item id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        TestApp.currentFragment(a);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestApp.currentFragment(a);
    }

    private String string(String name) {
        // Looks a string up by its resource name, so the step tables can hold names; an unknown
        // name gives id 0, which getString rejects with an exception.
        return text(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private String text(int id) {
        return app.getString(id);
    }

    private SharedPreferences prefs() {
        // The same file name Utility uses; mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("com.prisavan.ground.preferences", 0);
    }

    private String pref(String key) {
        // A missing key reads as "", so isEmpty means the value was never stored or was cleared.
        return prefs().getString(key, "");
    }
}
