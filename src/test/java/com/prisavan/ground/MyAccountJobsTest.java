/*
 * Drives the My Account screens of a signed-in DashboardActivity under Robolectric and checks each
 * result both on screen and at the local server over HTTP. Each test first calls register, which
 * signs up a new customer through the guest drawer and stores that customer's id and the restarted
 * activity's controller in the two fields. api, raw, serverAddress and serverAddresses send that
 * id with every request, so they only work after register. openMyAccount, openAddAddress and
 * openEdit walk the drawer to the screen under test and wait for its requests to settle, while
 * chooseCountry, chooseState, field and rows drive or read single widgets.
 */
package com.prisavan.ground;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.AddAddressFragment;
import com.prisavan.ground.fragments.EditAddressFragment;
import com.prisavan.ground.fragments.MyAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Account's jobs from the signed-in drawer against the replacement server: profile and delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobsTest extends TestApp {
    /**
     * Set by register from the server's lookup by email; raw sends it as customer_id, so it is
     * null until register has run.
     */
    private String customerId;
    /**
     * Controller of the dashboard restarted after sign-up, kept so tests can pause and resume it
     * while a reply is still pending.
     */
    private ActivityController<DashboardActivity> signedIn;

    @Test
    public void profileLoadsOnceAndSubmitUpdatesTheServer() throws Exception {
        DashboardActivity activity = register("profile@example.com", "2145551001");
        MyAccountFragment account = openMyAccount(activity);
        EditText first = field(account, R.id.et_firstname), last = field(account, R.id.et_lastname);
        EditText birthday = field(account, R.id.et_birthday);
        assertEquals("Ada", first.getText().toString());
        assertEquals("profile@example.com", field(account, R.id.et_email).getText().toString());
        // Email and phone come from sign-up and are shown disabled, so the profile form can't
        // change them.
        assertFalse(field(account, R.id.et_email).isEnabled());
        assertFalse(field(account, R.id.et_phone).isEnabled());

        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: month 2 with day 5 is shown as March 5 and sent as
        // 3/5, and the year is dropped.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the positive button's callback has written the date into the
        // field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("March 5", birthday.getText().toString());
        // Toggles the text-specials box; the server later reports text_notification 1 and
        // email_notification 0.
        account.getView().findViewById(R.id.iv_text_me_specials).performClick();

        View submit = account.getView().findViewById(R.id.btn_submit);
        // Both names are emptied so the checks show one at a time: first name is checked before
        // last name, and each failed submit shows its own popup.
        first.setText("");
        last.setText("");
        submit.performClick();
        assertEquals(app.getString(R.string.validFirstNameErr), TestApp.latestPopupMessage());
        first.setText("Grace");
        submit.performClick();
        assertEquals(app.getString(R.string.validLastNameErr), TestApp.latestPopupMessage());
        last.setText("Hopper");
        submit.performClick();
        // Only this third submit passes the checks; the success popup appears after the server
        // replies, so the test waits for it instead of asserting at once.
        TestApp.waitUntil(() -> app.getString(R.string.updateProfileSuccess).equals(TestApp.latestPopupMessage()));

        JsonObject profile = api("getProfile", "{}");
        assertEquals("Grace Hopper", profile.get("first_name").getAsString() + " " + profile.get("last_name").getAsString());
        assertEquals("3/5", profile.get("birthday").getAsString());
        assertEquals("0", profile.get("email_notification").getAsString());
        assertEquals("1", profile.get("text_notification").getAsString());

        // Opened again, the screen shows the stored values: the profile is not fetched again.
        api("updateProfile", "{\"first_name\":\"Changed\"}");
        // The server now holds first name Changed, yet the reopened screen still shows Grace and a
        // checked box.
        MyAccountFragment again = openMyAccount(activity);
        assertEquals("Grace", field(again, R.id.et_firstname).getText().toString());
        assertTrue(((CheckBox) again.getView().findViewById(R.id.iv_text_me_specials)).isChecked());
    }

    @Test
    public void addressesComeFromTheServerOnceThenFromTheLocalTable() throws Exception {
        DashboardActivity activity = register("list@example.com", "2145551002");
        MyAccountFragment account = openMyAccount(activity);
        // A fresh customer has no addresses, so the heading and the list stay hidden.
        assertEquals(View.GONE, account.getView().findViewById(R.id.delivery_address).getVisibility());
        assertEquals(View.GONE, account.getView().findViewById(R.id.lv_address).getVisibility());
        // The newest dialog is still the progress one: the server's noDeliveryAddressFound brought no popup.
        assertEquals(app.getString(R.string.pleasewait), TestApp.latestPopupMessage());

        // Added at the server after the first open found none; the next open still lists it, so an
        // empty first answer does not stop the screen from asking again.
        String id = serverAddress("Home", "1 Elm St", "1", "2", "Dallas", "75201");
        // The app goes to the background while the addresses are on their way, and they are still stored.
        ((ListView) activity.findViewById(R.id.lv_menu_list_after_login)).performItemClick(null, 1, 1);
        account = (MyAccountFragment) TestApp.currentFragment(activity);
        signedIn.pause();
        // rows waits for the list adapter, so this check passes once the reply has been stored
        // even though the activity is paused.
        assertEquals(Arrays.asList("Home | 1 Elm St | Dallas, 75201"), rows(account));
        signedIn.resume();
        // After resume the heading shows, since the list now has a row.
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.delivery_address).getVisibility());
        assertEquals(Arrays.asList("Home | 1 Elm St | Dallas, 75201"), rows(account));

        // Deleted straight at the server; the next open still lists the address, so this time the
        // rows come from the local table, not from the server.
        raw("deleteDeliveryAddress", "{\"delivery_address_id\":\"" + id + "\"}");
        assertEquals(Arrays.asList("Home | 1 Elm St | Dallas, 75201"), rows(openMyAccount(activity)));
    }

    @Test
    public void addedAddressIsStoredByTheServerAndListed() throws Exception {
        DashboardActivity activity = register("add@example.com", "2145551003");
        AddAddressFragment add = openAddAddress(activity);
        field(add, R.id.et_address).setText("Office");
        field(add, R.id.et_street_address_one).setText("200 Main St");
        field(add, R.id.et_street_address_two).setText("Suite 4");
        field(add, R.id.et_city).setText("Austin");
        field(add, R.id.et_zipcode).setText("73301");
        // Spinner positions 1 and 3 reach the server as country_id 1 and state_id 3, as the server
        // check below shows.
        chooseCountry(add, 1);
        chooseState(add, 3);
        // The pause right after this submit keeps the activity in the background while the reply
        // arrives.
        add.getView().findViewById(R.id.btn_submit).performClick();
        // The app goes to the background before the reply comes, and the reply is still stored.
        signedIn.pause();
        // The screen returns to My Account once the reply is handled, even while paused.
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof MyAccountFragment);
        signedIn.resume();
        assertEquals(app.getString(R.string.successAddAdress), TestApp.latestPopupMessage());

        assertEquals(Arrays.asList("Office|200 Main St|Suite 4|1|3|Austin|73301"), serverAddresses());
        // Street line two is shown under line one in the same text, hence the newline inside one
        // row cell.
        assertEquals(Arrays.asList("Office | 200 Main St\nSuite 4 | Austin, 73301"),
                rows((MyAccountFragment) TestApp.currentFragment(activity)));
    }

    @Test
    public void editedAddressOpensPrefilledAndIsSaved() throws Exception {
        DashboardActivity activity = register("edit@example.com", "2145551004");
        // The edit form is expected below to preselect Canada and Ontario for country 2 and state
        // 13.
        serverAddress("Cottage", "9 Lake Rd", "2", "13", "Toronto", "M5H");
        EditAddressFragment edit = openEdit(activity);
        assertEquals("Canada", ((Spinner) edit.getView().findViewById(R.id.spinner_country)).getSelectedItem());
        assertEquals("Ontario", ((Spinner) edit.getView().findViewById(R.id.spinner_state)).getSelectedItem());
        assertEquals("Cottage", field(edit, R.id.et_address).getText().toString());
        assertEquals("9 Lake Rd", field(edit, R.id.et_street_address_one).getText().toString());

        // Only the city changes; the other values, including the empty second street line, go back
        // unchanged.
        field(edit, R.id.et_city).setText("Ottawa");
        edit.getView().findViewById(R.id.btn_submit).performClick();
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof MyAccountFragment);
        assertEquals(app.getString(R.string.successEditAdress), TestApp.latestPopupMessage());
        assertEquals(Arrays.asList("Cottage|9 Lake Rd||2|13|Ottawa|M5H"), serverAddresses());
        assertEquals(Arrays.asList("Cottage | 9 Lake Rd | Ottawa, M5H"), rows((MyAccountFragment) TestApp.currentFragment(activity)));
    }

    @Test
    public void deletedAddressLeavesTheServerAndTheList() throws Exception {
        DashboardActivity activity = register("delete@example.com", "2145551005");
        // Two addresses let the test tell which one is removed: openEdit taps the first row, Old
        // flat, and only Studio must remain.
        serverAddress("Old flat", "5 Oak Ave", "1", "1", "Fresno", "93650");
        serverAddress("Studio", "7 Pine St", "1", "2", "Albany", "12207");
        EditAddressFragment edit = openEdit(activity);
        // Delete opens a confirmation sheet; nothing is sent until its send button is pressed.
        edit.getView().findViewById(R.id.bDelete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.deleteAddressMsg), ((TextView) sheet.findViewById(R.id.tv_msg)).getText().toString());
        sheet.findViewById(R.id.btn_send).performClick();
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof MyAccountFragment);
        assertEquals(app.getString(R.string.successDeleteAddress), TestApp.latestPopupMessage());
        assertEquals(Arrays.asList("Studio|7 Pine St||1|2|Albany|12207"), serverAddresses());
        assertEquals(Arrays.asList("Studio | 7 Pine St | Albany, 12207"), rows((MyAccountFragment) TestApp.currentFragment(activity)));
    }

    @Test
    public void addAddressChecksRunInOrderAndTheServerGetsNothingUntilTheyPass() throws Exception {
        DashboardActivity activity = register("checks@example.com", "2145551006");
        AddAddressFragment add = openAddAddress(activity);
        View submit = add.getView().findViewById(R.id.btn_submit);
        // Zero marks the country and state steps, which are set through spinners instead of text
        // fields; positions line up with errors.
        int[] fields = {R.id.et_address, R.id.et_street_address_one, 0, 0, R.id.et_city, R.id.et_zipcode};
        int[] errors = {R.string.validAddressErr, R.string.validStreetAddressErr, R.string.validCountryErr,
                R.string.validStateErr, R.string.validCityErr, R.string.validZipcodeErr};
        // Each pass submits, expects the popup for the first still-invalid value, then fills in
        // only that value, so the six errors must appear in exactly this order.
        for (int i = 0; i < errors.length; i++) {
            submit.performClick();
            assertEquals(app.getString(errors[i]), TestApp.latestPopupMessage());
            if (fields[i] != 0) {
                field(add, fields[i]).setText("x");
            } else if (i == 2) {
                chooseCountry(add, 2);
            } else {
                chooseState(add, 1);
            }
        }
        // No submit follows the last step and every earlier submit failed a check, so the server
        // holds no address for this customer and answers with status failure.
        assertEquals("failure", raw("getDeliveryAddress", "{}").get("status").getAsString());
    }

    @Test
    public void eachCountryListsItsOwnStates() {
        AddAddressFragment add = openAddAddress(register("states@example.com", "2145551007"));
        String prompt = app.getString(R.string.validStateErr);
        // Each list starts with the prompt string at position 0, which is why the real choices
        // count from 1.
        assertEquals(Arrays.asList(prompt, "California", "New York", "Texas", "Washington"), chooseCountry(add, 1));
        assertEquals(Arrays.asList(prompt, "Alberta", "British Columbia", "Ontario", "Quebec"), chooseCountry(add, 2));
        assertEquals(Arrays.asList(prompt, "Karnataka", "Maharashtra", "Tamil Nadu"), chooseCountry(add, 3));
        // Position 0 is the empty choice and leaves only the prompt.
        assertEquals(Arrays.asList(prompt), chooseCountry(add, 0));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a new customer through the guest drawer and returns the dashboard it restarts. */
    private DashboardActivity register(String email, String phone) {
        // A fresh dashboard starts in guest mode; position 2 of its drawer opens the sign-up form.
        DashboardActivity guest = TestApp.launch(new Intent(app, DashboardActivity.class));
        ListView drawer = guest.findViewById(R.id.lv_menu_list);
        drawer.performItemClick(null, 2, 2);
        View screen = TestApp.currentFragment(guest).getView();
        ((EditText) screen.findViewById(R.id.et_firstname)).setText("Ada");
        ((EditText) screen.findViewById(R.id.et_lastname)).setText("Lovelace");
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_contact_no)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("secret1");
        screen.findViewById(R.id.iv_terms_and_condition).performClick();
        screen.findViewById(R.id.create_account).performClick();
        // Sign-up ends by starting a new activity, so the test waits for that intent rather than
        // for a popup.
        TestApp.waitUntil(() -> shadowOf(guest).peekNextStartedActivity() != null);
        // The id is read from the server by email so later direct requests act for this same
        // customer.
        customerId = TestApp.server.customerIdByEmail(email);
        // getNextStartedActivity takes the intent off the queue; it is started under a controller
        // kept in signedIn, and the returned activity is the signed-in dashboard.
        signedIn = TestApp.start(shadowOf(guest).getNextStartedActivity());
        return signedIn.get();
    }

    /** Opens My Account from the signed-in drawer and waits until its profile and address requests are answered. */
    private MyAccountFragment openMyAccount(DashboardActivity activity) {
        ((ListView) activity.findViewById(R.id.lv_menu_list_after_login)).performItemClick(null, 1, 1);
        MyAccountFragment account = (MyAccountFragment) TestApp.currentFragment(activity);
        // A filled first-name field shows the profile has arrived; the dialog check waits until no
        // progress dialog is left showing, so the address request has finished too.
        TestApp.waitUntil(() -> field(account, R.id.et_firstname).length() > 0
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return account;
    }

    private AddAddressFragment openAddAddress(DashboardActivity activity) {
        // Goes through My Account, whose wait is over before tv_add opens the add form.
        openMyAccount(activity).getView().findViewById(R.id.tv_add).performClick();
        return (AddAddressFragment) TestApp.currentFragment(activity);
    }

    /** Opens My Account, taps the first address row and waits until the states of its country are shown. */
    private EditAddressFragment openEdit(DashboardActivity activity) {
        ListView list = openMyAccount(activity).getView().findViewById(R.id.lv_address);
        // Idling lets the list lay out its rows so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        EditAddressFragment edit = (EditAddressFragment) TestApp.currentFragment(activity);
        Spinner states = edit.getView().findViewById(R.id.spinner_state);
        // More than one entry means the states of the saved country have replaced a list holding
        // only the prompt.
        TestApp.waitUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() > 1);
        return edit;
    }

    /** Chooses a country as a person would and returns the entries the state spinner then offers. */
    private List<String> chooseCountry(AddAddressFragment add, int position) {
        Spinner states = add.getView().findViewById(R.id.spinner_state);
        // Idles first so any earlier adapter change has landed; otherwise before could be an
        // adapter that is about to be replaced.
        shadowOf(Looper.getMainLooper()).idle();
        SpinnerAdapter before = states.getAdapter();
        ((Spinner) add.getView().findViewById(R.id.spinner_country)).setSelection(position, false);
        // Compares by identity, so this relies on each country choice giving the state spinner a
        // new adapter object.
        TestApp.waitUntil(() -> states.getAdapter() != before);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < states.getAdapter().getCount(); i++) {
            // String.valueOf turns each item, the prompt included, into the text the assertions
            // compare.
            names.add(String.valueOf(states.getAdapter().getItem(i)));
        }
        return names;
    }

    private void chooseState(AddAddressFragment add, int position) {
        ((Spinner) add.getView().findViewById(R.id.spinner_state)).setSelection(position, false);
        // Idles so the selection's listener has run before the next submit reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(android.app.Fragment screen, int id) {
        // Cast without checking, so it only suits ids of EditText views.
        return (EditText) screen.getView().findViewById(id);
    }

    /** The address rows the list shows, each as its visible texts joined with " | ". */
    private List<String> rows(MyAccountFragment account) {
        ListView list = account.getView().findViewById(R.id.lv_address);
        // Waits for an adapter to be set before counting rows.
        TestApp.waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row fresh, so rows can be read whether or
            // not the list has laid them out.
            rows.add(String.join(" | ", AppStartTest.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Stores an address for this customer at the server, as another device of theirs would; returns its id. */
    private String serverAddress(String name, String street, String country, String state, String city, String zip) throws Exception {
        // The reply's id is the new address id, which deleteDeliveryAddress takes later.
        return api("addDeliveryAddress", "{\"name\":\"" + name + "\",\"street_address1\":\"" + street + "\",\"country_id\":\""
                + country + "\",\"state_id\":\"" + state + "\",\"city\":\"" + city + "\",\"zip\":\"" + zip + "\"}").get("id").getAsString();
    }

    /** The customer's addresses the server holds, each as name|street 1|street 2|country|state|city|zip. */
    private List<String> serverAddresses() throws Exception {
        List<String> rows = new ArrayList<>();
        // The key order below sets the order of the joined fields, which the expected strings in
        // the tests follow.
        for (JsonElement a : api("getDeliveryAddress", "{}").getAsJsonArray("myDeliveryAddress")) {
            List<String> values = new ArrayList<>();
            for (String key : new String[]{"name", "street_address1", "street_address2", "country_id", "state_id", "city", "zip"}) {
                values.add(a.getAsJsonObject().get(key).getAsString());
            }
            rows.add(String.join("|", values));
        }
        return rows;
    }

    /** The server's answer (responseData.response) to a call for this customer. */
    private JsonObject api(String call, String json) throws Exception {
        // Replies without responseData, such as the failure status read in the checks test, must
        // go through raw instead.
        return raw(call, json).getAsJsonObject("responseData").getAsJsonObject("response");
    }

    private JsonObject raw(String call, String json) throws Exception {
        JsonObject body = new Gson().fromJson(json, JsonObject.class);
        // Every request carries restaurant_id 14 and this test's customer id, replacing any keys
        // of the same names in json.
        body.addProperty("restaurant_id", "14");
        body.addProperty("customer_id", customerId);
        // The local server on port 8089 takes each call as a POST to /api/ followed by the call
        // name.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/" + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here when the server answers with an error
        // status, so a failed call fails the test.
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }
}
