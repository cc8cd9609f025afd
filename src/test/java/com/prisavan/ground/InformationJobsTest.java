/*
 * Drives the dashboard through Robolectric to check the four information screens and the Contact
 * Us form. Drawer clicks and the bottom navigation open each screen, and page() reads the single
 * text view that About Us, Privacy Policy and Terms all use. fill() types the five contact fields
 * in a fixed order. The tests compare the size of the server's stored contact list before and
 * after, which shows that a send added exactly one message or none. popupAfter() waits for a
 * different dialog object than the one that existed before the action, so an older popup with the
 * same text cannot satisfy a check.
 */
package com.prisavan.ground;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.AboutUsFragment;
import com.prisavan.ground.fragments.ContactUsFragment;
import com.prisavan.ground.fragments.MainDashboard;
import com.prisavan.ground.fragments.PrivacyPolicyFragment;
import com.prisavan.ground.fragments.TermsAndConditionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About Us, Privacy Policy, Terms and Conditions and Contact Us, from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InformationJobsTest extends TestApp {
    @Test
    public void aboutUsShowsTheRestaurantsTextAndReusesItOnTheSecondVisit() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        // In the guest drawer, position 3 opens About Us, 4 opens Privacy Policy, 2 opens the
        // screen holding the terms link, and 0 opens home, as the assertions here show.
        drawer(activity, 3);
        assertTrue(TestApp.currentFragment(activity) instanceof AboutUsFragment);
        // The text arrives after a server reply, so the test waits for the heading before reading
        // the body. The "<p>" check proves the markup is rendered rather than shown raw.
        TestApp.waitUntil(() -> page(activity).startsWith("About us"));
        assertTrue(page(activity).contains("Corner Table Kitchen has served fresh, made-to-order food since 2009."));
        assertFalse(page(activity).contains("<p>"));

        drawer(activity, 0);
        assertTrue(TestApp.currentFragment(activity) instanceof MainDashboard);
        // The second visit asserts straight away without waiting, so the text has to be present as
        // soon as the screen reopens.
        drawer(activity, 3);
        assertTrue(page(activity).contains("made-to-order food"));
    }

    @Test
    public void privacyPolicyShowsItsOwnPage() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        drawer(activity, 4);
        assertTrue(TestApp.currentFragment(activity) instanceof PrivacyPolicyFragment);
        // The test waits for any text and then checks the heading, so the wrong page fails an
        // assertion instead of timing out.
        TestApp.waitUntil(() -> !page(activity).isEmpty());
        assertTrue(page(activity).startsWith("Privacy Policy"));
        assertTrue(page(activity).contains("we keep only the last four digits."));
    }

    @Test
    public void termsAndConditionsFromTheRegistrationLinkShowItsOwnPage() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        drawer(activity, 4);
        // Privacy Policy is loaded first into the shared text view, so a Terms screen that only
        // kept that earlier text would fail the heading check below.
        TestApp.waitUntil(() -> page(activity).startsWith("Privacy Policy"));
        drawer(activity, 2);
        activity.findViewById(R.id.tv_title_terms_condition).performClick();
        assertTrue(TestApp.currentFragment(activity) instanceof TermsAndConditionFragment);
        TestApp.waitUntil(() -> page(activity).startsWith("Terms and Conditions"));
        assertTrue(page(activity).contains("Coupons cannot be combined and expire on the date shown."));
    }

    @Test
    public void contactUsStoresWhatWasTypedClearsTheFormAndOpensHome() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        support(activity);
        // The server's list can already hold messages from earlier tests, so the new one is
        // expected at index before.
        int before = TestApp.server.contactMessages().size();
        fill(activity, "Ada Lovelace", "ada.contact@example.com", "5551234567", "Catering", "Do you cater for 40 people?");
        activity.findViewById(R.id.btn_submit).performClick();
        EditText name = activity.findViewById(R.id.et_firstname);
        // A success popup, an emptied name field and a return to home together show that the form
        // finished its success path.
        TestApp.waitUntil(() -> app.getString(R.string.contactSuccessMsg).equals(TestApp.latestPopupMessage()));
        assertEquals("", name.getText().toString());
        assertTrue(TestApp.currentFragment(activity) instanceof MainDashboard);

        assertEquals(before + 1, TestApp.server.contactMessages().size());
        Map<String, String> stored = TestApp.server.contactMessages().get(before);
        assertEquals("Ada Lovelace", stored.get("name"));
        assertEquals("ada.contact@example.com", stored.get("email"));
        assertEquals("5551234567", stored.get("contact_number"));
        assertEquals("Catering", stored.get("subject"));
        assertEquals("Do you cater for 40 people?", stored.get("message"));
    }

    @Test
    public void contactUsReportsTheFirstFailingFieldInOrderAndSendsNothing() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        support(activity);
        int before = TestApp.server.contactMessages().size();
        // Each row fixes every field before the failing one, so the expected error is that of the
        // first bad field. Row 3 fails on the malformed "bo@". Row 5 fails on a nine-digit number.
        String[][] forms = {
                {"", "", "", "", ""},
                {"Bo", "", "", "", ""},
                {"Bo", "bo@", "5551234567", "Hi", "Text"},
                {"Bo", "bo@example.com", "", "Hi", "Text"},
                {"Bo", "bo@example.com", "555123456", "Hi", "Text"},
                {"Bo", "bo@example.com", "5551234567", "", "Text"},
                {"Bo", "bo@example.com", "5551234567", "Hi", ""}};
        int[] errors = {R.string.validFirstNameErr, R.string.validEmailErr, R.string.validateEmailErr,
                R.string.validContactNoErr, R.string.validateContactNo, R.string.subjectErr, R.string.please_write};
        for (int i = 0; i < forms.length; i++) {
            // fill() overwrites all five fields each round, so nothing left over from the previous
            // row affects the result.
            fill(activity, forms[i]);
            assertEquals(app.getString(errors[i]), popupAfter(() -> activity.findViewById(R.id.btn_submit).performClick()));
        }
        assertEquals(before, TestApp.server.contactMessages().size());
    }

    @Test
    public void offlineEachScreenShowsNoNetworkAndSendsNothing() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        // Clearing the shadow's active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String noNetwork = app.getString(R.string.noNetwork);
        assertEquals(noNetwork, popupAfter(() -> drawer(activity, 3)));
        // An empty page shows that nothing was loaded after the no-network popup.
        assertEquals("", page(activity));
        assertEquals(noNetwork, popupAfter(() -> drawer(activity, 4)));
        assertEquals("", page(activity));
        drawer(activity, 2);
        assertEquals(noNetwork, popupAfter(() -> {
            activity.findViewById(R.id.tv_title_terms_condition).performClick();
            TestApp.currentFragment(activity);
        }));
        assertEquals("", page(activity));

        support(activity);
        int before = TestApp.server.contactMessages().size();
        fill(activity, "Cy", "cy@example.com", "5559876543", "Hours", "Open on Sundays?");
        assertEquals(noNetwork, popupAfter(() -> activity.findViewById(R.id.btn_submit).performClick()));
        // A failed send leaves the user on Contact Us instead of moving to home.
        assertTrue(TestApp.currentFragment(activity) instanceof ContactUsFragment);
        assertEquals(before, TestApp.server.contactMessages().size());
    }

    /**
     * The dialog is captured before the action, and the wait compares object identity, so only a
     * newly shown dialog ends it.
     */
    private static String popupAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return TestApp.latestPopupMessage();
    }

    private static void drawer(DashboardActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_menu_list);
        // The row view comes from the list's own adapter, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.currentFragment(activity);
    }

    private static void support(DashboardActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_support);
        assertTrue(TestApp.currentFragment(activity) instanceof ContactUsFragment);
    }

    private static String page(DashboardActivity activity) {
        return ((TextView) TestApp.currentFragment(activity).getView().findViewById(R.id.tv_about_us)).getText().toString();
    }

    /**
     * values needs at least five entries, one per id in order. Fewer entries throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(DashboardActivity activity, String... values) {
        int[] ids = {R.id.et_firstname, R.id.et_email, R.id.et_phone, R.id.et_subject, R.id.et_message_feedback};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }
}
