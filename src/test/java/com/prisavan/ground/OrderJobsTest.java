/*
 * Robolectric tests that drive DashboardActivity through order history, order details with
 * reorder, the favourites list and the rating and share popups, all against the server held in
 * TestApp.server. Each test first registers a customer through the app's own register screen,
 * because seedOrder needs the customer id that registration leaves in the shared preferences. It
 * then seeds that customer's orders and launches the app again, now signed in, and opens a drawer
 * item: 5 opens the history and 3 the favourites. Server replies arrive on the main looper, so
 * every check that depends on them runs inside TestApp.waitUntil. The tests read results from
 * views, from preferences through Utility, and from the dialogs ShadowDialog records.
 */
package com.prisavan.ground;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.CartListingFragment;
import com.prisavan.ground.fragments.FavoriteFragment;
import com.prisavan.ground.fragments.OrderHistoryDetailsFragment;
import com.prisavan.ground.fragments.OrderHistoryFragment;
import com.prisavan.ground.models.OrderNew;
import com.prisavan.ground.utils.Constants;
import com.prisavan.ground.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs (history, details and reorder, favourites) driven from the app's start against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends TestApp {
    @Test
    public void historyAfterAnOrderListsOrdersRefreshesAndAsksForARatingOnce() throws Exception {
        // The email and phone differ in every test, so each test registers a customer of its own.
        String customer = register("history@orders.test", "5550000001");
        // The second argument ends up as add_to_cart_location_id in the reorder test, so it is the
        // order's location. The history lists the order seeded last first, which gives newer then
        // older here.
        String older = TestApp.server.seedOrder(customer, "1", "completed", "Soup", 2, "4.50");
        String newer = TestApp.server.seedOrder(customer, "2", "pending", "Tea", 1, "3.00");
        // What the payment screen leaves behind before it returns to the dashboard.
        Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
        // Launching with this extra, after the flag above, opens the dashboard on
        // OrderHistoryFragment instead of its usual first screen, as the next line asserts.
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class)
                .putExtra("order_confirm_activity", app.getString(R.string.order_confirm_activity)));
        assertTrue(TestApp.currentFragment(activity) instanceof OrderHistoryFragment);
        ListView list = activity.findViewById(R.id.lv_order_history);
        // The adapter fills only after the server replies, so the order of the ids is checked
        // inside waitUntil and not straight after the launch.
        TestApp.waitUntil(() -> shownOrders(list).equals(Arrays.asList(newer, older)));
        assertEquals("Order ID: " + newer, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_row_order_id)).getText().toString());
        // ratePopups counts every dialog shown so far whose layout has tvMsg. Exactly one means
        // the order message popup appeared a single time for this launch.
        assertEquals(1, ratePopups());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.orderSuccess)));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // Calling the listener directly does not set the layout's refreshing state, so the true
        // value asserted next can only have been set by the app's own listener.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        TestApp.waitUntil(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList(newer, older), shownOrders(list));
        // The count is still one after the reload, so a refresh of the list does not raise the
        // popup again.
        assertEquals(1, ratePopups());
    }

    @Test
    public void shareAfterASecondPaidOrderSendsTheStoreLinkTheServerGave() {
        String customer = register("share@orders.test", "5550000007");
        // Each call seeds one more order and relaunches the dashboard. It waits until the running
        // popup count reaches the given number, here the first popup, whose Yes button offers a
        // rating.
        Button rateUs = paidOrderPopupButton(customer, 1);
        assertEquals(app.getString(R.string.rate_us), rateUs.getText().toString());
        rateUs.performClick();
        // The rating button opens the store page built from this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // The second paid order turns the same popup's Yes button into a share button.
        Button share = paidOrderPopupButton(customer, 2);
        assertEquals(app.getString(R.string.share_app), share.getText().toString());
        // The shared text ends with the store link the server sent, which the app keeps as
        // App_Url. Clicking before that value arrives would share without it, so the test waits
        // for a non-empty value first.
        TestApp.waitUntil(() -> !new Utility(app).getSharedValue("App_Url", "").isEmpty());
        share.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, so the text is read from the
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://play.google.com/store/apps/details?id=com.prisavan.ground"));
    }

    @Test
    public void anOfflinePullSaysSoAndStopsAndAPullBackOnlineReloadsTheList() throws Exception {
        String customer = register("pull@orders.test", "5550000008");
        String first = TestApp.server.seedOrder(customer, "1", "completed", "Soup", 1, "4.50");
        DashboardActivity activity = openFromDrawer(5);
        ListView list = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> shownOrders(list).size() == 1);
        // This order is seeded only after the first load, so it can appear in the list only
        // through a reload that reached the server.
        String second = TestApp.server.seedOrder(customer, "1", "pending", "Tea", 1, "3.00");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept here so it can be restored after the offline pull.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app treats the device as offline. The pull then shows the
        // noNetwork popup and leaves the layout not refreshing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        pull(swipe);
        assertEquals(app.getString(R.string.noNetwork), TestApp.latestPopupMessage());
        assertFalse(swipe.isRefreshing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        TestApp.waitUntil(() -> !swipe.isRefreshing());
        // Only the online pull reached the server, so the list now holds both orders, the newer
        // one first.
        assertEquals(Arrays.asList(second, first), shownOrders(list));
    }

    @Test
    public void eachTabShowsTheOrdersOfItsFilterAndAnEmptyTabSaysSo() {
        String customer = register("tabs@orders.test", "5550000002");
        String accepted = TestApp.server.seedOrder(customer, "1", "accept", "Soup", 1, "4.50");
        String pending = TestApp.server.seedOrder(customer, "1", "pending", "Soup", 1, "4.50");
        String preparing = TestApp.server.seedOrder(customer, "1", "in_preparation", "Soup", 1, "4.50");
        String completed = TestApp.server.seedOrder(customer, "1", "completed", "Soup", 1, "4.50");
        DashboardActivity activity = openFromDrawer(5);
        ListView list = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> shownOrders(list).size() == 4);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_row_order_favorite)).performClick();
        waitForReply();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TextView empty = activity.findViewById(R.id.tv_error_msg);
        // The lists map one to one onto the tabs the loop visits. Tab 1 holds the favourite, tab 2
        // accept, tab 3 nothing, tab 4 pending, tab 5 in_preparation, tab 6 completed, and tab 0
        // all four orders, newest first.
        List<List<String>> expected = Arrays.asList(Collections.singletonList(completed),
                Collections.singletonList(accepted), Collections.<String>emptyList(), Collections.singletonList(pending),
                Collections.singletonList(preparing), Collections.singletonList(completed),
                Arrays.asList(completed, preparing, pending, accepted));
        for (int i = 0; i < expected.size(); i++) {
            // The loop visits tabs 1 to 6 and then tab 0, since i = 6 gives 7 % 7 = 0. Every
            // select therefore moves the selection away from the tab selected before it.
            int tab = (i + 1) % 7;
            List<String> orders = expected.get(i);
            tabs.getTabAt(tab).select();
            TestApp.waitUntil(() -> orders.isEmpty() ? empty.getVisibility() == View.VISIBLE
                    : list.getVisibility() == View.VISIBLE && shownOrders(list).equals(orders));
        }
        // The last tab shown has orders, but the empty view still holds the text it was given on
        // tab 3.
        assertEquals(app.getString(R.string.orderNotFound), empty.getText().toString());
    }

    @Test
    public void detailsShowTheCustomerTheAmountsAndTheItems() {
        String customer = register("details@orders.test", "5550000003");
        String order = TestApp.server.seedOrder(customer, "1", "completed", "Soup", 2, "4.50");
        DashboardActivity activity = openFromDrawer(5);
        ListView list = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> shownOrders(list).size() == 1);
        // Clicking a row of the history opens that order's details in the same fragment container.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(TestApp.currentFragment(activity) instanceof OrderHistoryDetailsFragment);

        ListView items = activity.findViewById(R.id.lv_orders);
        TestApp.waitUntil(() -> items.getAdapter() != null);
        // The name comes from the first and last names that register typed in.
        assertEquals("Name: Order Tester", text(activity, R.id.tvName));
        assertEquals("Order ID: " + order, text(activity, R.id.tvOrderId));
        assertEquals("Email : details@orders.test", text(activity, R.id.tvEmail));
        assertEquals("Order Notes : ---", text(activity, R.id.tvOrderNotes));
        ListAdapter adapter = items.getAdapter();
        // The details list has three rows. Row 1 holds the single item and row 2 is the footer
        // with the subtotal.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(1, null, items);
        assertEquals("Soup", ((TextView) row.findViewById(R.id.tv_row_item_name)).getText().toString());
        assertEquals("Qty: 2", ((TextView) row.findViewById(R.id.tv_row_item_quantity)).getText().toString());
        assertEquals("$4.50", ((TextView) row.findViewById(R.id.tv_row_item_price)).getText().toString());
        View footer = adapter.getView(2, null, items);
        // The subtotal is the quantity times the unit price: 2 × 4.50 = 9.00.
        assertEquals("$9.00", ((TextView) footer.findViewById(R.id.tv_subtotal_value)).getText().toString());
    }

    @Test
    public void reorderAsksFirstWhenTheCartIsElsewhereFillsTheCartAndOpensIt() {
        String customer = register("reorder@orders.test", "5550000004");
        // Tea at location 2 is seeded first, so it sits in row 1 of the history. Soup at location
        // 1 is seeded last and sits in row 0.
        TestApp.server.seedOrder(customer, "2", "completed", "Tea", 1, "3.00");
        TestApp.server.seedOrder(customer, "1", "completed", "Soup", 2, "4.50");
        DashboardActivity activity = openFromDrawer(5);
        Utility prefs = new Utility(activity);

        // An empty cart: the plain confirmation, then the order's items are the cart of its location.
        openDetailsAndReorder(activity, 1);
        // This is the confirmation shown when the cart is empty, worded in tv_remove. The location
        // prompt below uses tv_error_msg instead.
        assertEquals(app.getString(R.string.reorder_confirmation_msg), dialogText(R.id.tv_remove));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // CartCout becomes 1, the quantity of the single Tea item, and the cart now belongs to
        // location 2.
        TestApp.waitUntil(() -> prefs.getIntSharedValue("CartCout", 0) == 1);
        assertEquals("2", prefs.getSharedValue("add_to_cart_location_id", ""));
        assertEquals("1", text(activity, R.id.iv_cart_count));
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(TestApp.currentFragment(activity) instanceof OrderHistoryFragment);
        // The badge still reads 1 after going back, so it follows the stored cart and not the
        // fragment that set it.
        assertEquals("1", text(activity, R.id.iv_cart_count));

        // A cart of another location: the delete-previous-items prompt comes first.
        openDetailsAndReorder(activity, 0);
        // The cart holds Tea from location 2 while this order is from location 1, so the app first
        // asks to delete the earlier items.
        assertEquals(app.getString(R.string.deleteItems), dialogText(R.id.tv_error_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestApp.waitUntil(() -> "1".equals(prefs.getSharedValue("add_to_cart_location_id", "")));
        // The count is 2 because the Soup line, with quantity 2, replaced the Tea line. The count
        // is not 1 + 2.
        assertEquals(2, prefs.getIntSharedValue("CartCout", 0));
        assertEquals("2", text(activity, R.id.iv_cart_count));
        // Once the cart is filled, the latest dialog's OK button reads view_order, and pressing it
        // opens CartListingFragment.
        assertEquals(app.getString(R.string.view_order), dialogText(R.id.btn_ok));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestApp.currentFragment(activity) instanceof CartListingFragment);
        ListView cart = activity.findViewById(R.id.lv_cart_items);
        TestApp.waitUntil(() -> cart.getAdapter() != null && cart.getAdapter().getCount() > 0);
        // The cart has one row, the Soup line, which shows that the Tea line was removed.
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("Qty: 2", ((TextView) cart.getAdapter().getView(0, null, cart)
                .findViewById(R.id.tv_row_item_quantity)).getText().toString());
    }

    @Test
    public void favouritesListTheMarkedOrdersUntilTheyAreUnmarked() {
        String customer = register("favourites@orders.test", "5550000005");
        String order = TestApp.server.seedOrder(customer, "1", "completed", "Soup", 1, "4.50");
        // The new customer has no favourites yet, so the list first shows the noFavoriteOrders
        // message.
        DashboardActivity activity = openFromDrawer(3);
        assertTrue(TestApp.currentFragment(activity) instanceof FavoriteFragment);
        TestApp.waitUntil(() -> activity.findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.noFavoriteOrders), text(activity, R.id.tv_error_msg));

        openFromDrawer(activity, 5);
        ListView history = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> shownOrders(history).size() == 1);
        ((CheckBox) history.getAdapter().getView(0, null, history).findViewById(R.id.cb_row_order_favorite)).performClick();
        waitForReply();

        openFromDrawer(activity, 3);
        ListView favourites = activity.findViewById(R.id.lv_favorite_orders);
        // Only the order marked in the history appears in favourites, and its box starts checked.
        TestApp.waitUntil(() -> shownOrders(favourites).equals(Collections.singletonList(order)));
        CheckBox box = favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.cb_row_order_favorite);
        assertTrue(box.isChecked());
        box.performClick();
        waitForReply();

        // The favourites screen is opened again so that it reloads from the server after the order
        // was unmarked.
        openFromDrawer(activity, 3);
        TestApp.waitUntil(() -> activity.findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_favorite_orders).getVisibility());
    }

    @Test
    public void offlineTheFavouriteBoxGoesBackAndTheServerKeepsTheOrderUnmarked() {
        String customer = register("offline@orders.test", "5550000006");
        TestApp.server.seedOrder(customer, "1", "completed", "Soup", 1, "4.50");
        DashboardActivity activity = openFromDrawer(5);
        ListView list = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> shownOrders(list).size() == 1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.cb_row_order_favorite);
        box.performClick();
        // The box flips as soon as it is clicked, before the app finds that the device is offline.
        assertTrue(box.isChecked());
        TestApp.waitUntil(() -> app.getString(R.string.noNetwork).equals(TestApp.latestPopupMessage()));
        // A row view built again from the adapter is unchecked, so the app reverted its own data
        // after the noNetwork popup and not just the checkbox.
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_row_order_favorite)).isChecked());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestApp.waitUntil(() -> activity.findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Registers a customer through the app's register screen; returns the server's id for them. */
    private String register(String email, String phone) {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        ListView guest = activity.findViewById(R.id.lv_menu_list);
        // In the signed-out drawer, position 2 opens the register screen. currentFragment then
        // runs the pending transaction so the form's fields can be found.
        guest.performItemClick(null, 2, 2);
        TestApp.currentFragment(activity);
        ((TextView) activity.findViewById(R.id.et_firstname)).setText("Order");
        ((TextView) activity.findViewById(R.id.et_lastname)).setText("Tester");
        ((TextView) activity.findViewById(R.id.et_email)).setText(email);
        ((TextView) activity.findViewById(R.id.et_contact_no)).setText(phone);
        ((TextView) activity.findViewById(R.id.et_password)).setText("secret1");
        ((TextView) activity.findViewById(R.id.et_confirm_password)).setText("secret1");
        // The terms checkbox is clicked before create_account.
        activity.findViewById(R.id.iv_terms_and_condition).performClick();
        activity.findViewById(R.id.create_account).performClick();
        Utility prefs = new Utility(activity);
        // customer_id is stored only once the server has accepted the registration, so its value
        // is the server's id for this customer.
        TestApp.waitUntil(() -> !prefs.getSharedValue("customer_id", "").isEmpty());
        return prefs.getSharedValue("customer_id", "");
    }

    /** A fresh start of the app, signed in, then the signed-in drawer's item. */
    private DashboardActivity openFromDrawer(int position) {
        // The preferences now hold customer_id, so the fresh launch shows the signed-in drawer,
        // lv_menu_list_after_login.
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        openFromDrawer(activity, position);
        return activity;
    }

    private void openFromDrawer(DashboardActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.lv_menu_list_after_login)).performItemClick(null, position, position);
        TestApp.currentFragment(activity);
    }

    /**
     * Waits for exactly two orders, so it suits only a test that seeded two.
     */
    private void openDetailsAndReorder(DashboardActivity activity, int row) {
        TestApp.currentFragment(activity);
        ListView list = activity.findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> shownOrders(list).size() == 2);
        list.getAdapter().getView(row, null, list).performClick();
        TestApp.currentFragment(activity);
        ListView items = activity.findViewById(R.id.lv_orders);
        TestApp.waitUntil(() -> items.getAdapter() != null);
        // The reorder button sits in the last row of the details list, the footer row.
        items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items).findViewById(R.id.btn_submit).performClick();
    }

    /**
     * A paid order: the order the server keeps, the flag the payment screen leaves behind and the
     * dashboard it returns to; returns the Yes button of the popup that the order history then shows.
     */
    private Button paidOrderPopupButton(String customer, int popups) {
        // Each call adds another order, so with several calls the popup number counts up across
        // launches of the same test.
        TestApp.server.seedOrder(customer, "1", "completed", "Soup", 1, "4.50");
        Constants.ConditionalConstant.IS_ORDER_PROCESSED = true;
        TestApp.launch(new Intent(app, DashboardActivity.class)
                .putExtra("order_confirm_activity", app.getString(R.string.order_confirm_activity)));
        // The popups argument is the running total of shown popups and not a count for this launch
        // alone.
        TestApp.waitUntil(() -> ratePopups() == popups);
        return ShadowDialog.getLatestDialog().findViewById(R.id.bYes);
    }

    /** A pull on the order list: the layout tells its listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of SwipeRefreshLayout. Reading it lets the test run the
        // app's refresh without simulating the touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits until the latest request's progress dialog is gone. */
    private static void waitForReply() {
        // The wait ends when the latest dialog is not a ProgressDialog or has been dismissed. A
        // dialog of another kind, or none, ends it at once.
        TestApp.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static List<String> shownOrders(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, so a wait that polls before the first load keeps
        // going instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((OrderNew) adapter.getItem(i)).getId());
        }
        return ids;
    }

    private static int ratePopups() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the order message popup has a tvMsg view, so other dialogs, such as progress
            // dialogs, are not counted.
            if (dialog.findViewById(R.id.tvMsg) != null) {
                count++;
            }
        }
        return count;
    }

    private static String dialogText(int id) {
        // Reads only the newest dialog, so it must be called while the dialog in question is still
        // the latest one shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
