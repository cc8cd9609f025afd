/*
 * Drives the cart and checkout through the app's own screens, then checks the outcome by asking
 * the server directly. Every test first signs up a new customer through the drawer.
 * openCartByReorder then seeds a completed order on the server, reorders it from the order history
 * and lands on the cart, and the coupon, checkout and payment helpers build on that cart fragment.
 * The @Before step clears app state and makes the server decline charges, so a payment meant to
 * succeed must switch approval on first. Server-side checks of points, cart count, orders and
 * saved cards all go through ask, which posts outside the app.
 */
package com.prisavan.ground;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisavan.ground.activities.AuthorizedDotNetPaymentActivity;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.CartListingFragment;
import com.prisavan.ground.fragments.CouponListingFragment;
import com.prisavan.ground.fragments.MultiCardFragment;
import com.prisavan.ground.fragments.OrderHistoryDetailsFragment;
import com.prisavan.ground.fragments.OrderHistoryFragment;
import com.prisavan.ground.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart and checkout jobs, from the program's start against the replacement server: the cart of
 * a location, its coupons, and paying it with a saved or a new card.
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutJobsTest extends TestApp {
    /**
     * Runs before each test. Charges start declined, so in this class a payment is approved only
     * by an explicit approveCharges(true).
     */
    @Before
    public void reset() {
        TestApp.resetAppState();
        TestApp.server.approveCharges(false);
    }

    @Test
    public void cartShowsTheServersCartOfItsLocationAndAnEmptyCartSaysSo() throws Exception {
        DashboardActivity activity = signUp("cart1@example.com", "2145551001");
        // Two burgers at 12.50 give a 25.00 subtotal. 8.25% tax on that is 2.0625, shown rounded
        // as $2.06, for a $27.06 total.
        View v = openCartByReorder(activity, "1", "Burger", 2, "12.50").getView();
        ListView rows = v.findViewById(R.id.lv_cart_items);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Burger", text(rows.getAdapter().getView(0, null, rows), R.id.tv_row_item_name));
        assertEquals("$25.00", text(v, R.id.tv_subtotal_value));
        assertEquals("Sales tax (8.25%)", text(v, R.id.tv_sales_tax_label));
        assertEquals("$2.06", text(v, R.id.tv_sales_tax_value));
        assertEquals("$27.06", text(v, R.id.tv_total_value));
        // No coupon is applied yet, so the discount row is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.ll_discount).getVisibility());

        // The cart is emptied elsewhere; the badge of the order's screen opens it again.
        ask("emptyCart", customer("cart1@example.com"), "1");
        v.findViewById(R.id.tv_back).performClick();
        TestApp.currentFragment(activity).getView().findViewById(R.id.rl_cart_listing).performClick();
        View empty = TestApp.currentFragment(activity).getView();
        // The badge reloads the cart from the server, so the error message only appears once that
        // reply is handled.
        TestApp.waitUntil(() -> empty.findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.noItemsInCart), text(empty, R.id.tv_error_msg));
        // An empty cart hides both the summary and the cart-count badge.
        assertEquals(View.GONE, empty.findViewById(R.id.ll_cart_summary).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.iv_cart_count).getVisibility());
    }

    @Test
    public void couponScreenListsTheLocationsCouponsAndAnAcceptedOneIsDiscounted() {
        DashboardActivity activity = signUp("cart2@example.com", "2145551002");
        // The seeded order is at location 1, whose coupon screen lists two coupons.
        View v = openCoupons(openCartByReorder(activity, "1", "Burger", 2, "12.50"));
        assertEquals(2, ((ListView) v.findViewById(R.id.lvCouponCodes)).getAdapter().getCount());
        // Applying with the field empty is refused on the spot, with the empty-code message set on
        // the field's TextInputLayout.
        v.findViewById(R.id.bApply).performClick();
        assertEquals(app.getString(R.string.coupon_promo_CodeEmpty), promoError(v));

        // Lower case with surrounding spaces is still accepted, and the cart shows the code as
        // SAVE5.
        type(v, R.id.edPromoCode, " save5 ");
        v.findViewById(R.id.bApply).performClick();
        // An accepted code returns to the cart fragment, whose summary appears again once
        // recomputed.
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof CartListingFragment);
        View cart = TestApp.currentFragment(activity).getView();
        TestApp.waitUntil(() -> cart.findViewById(R.id.ll_cart_summary).getVisibility() == View.VISIBLE);
        assertEquals("SAVE5", text(cart, R.id.tv_coupon_value));
        assertEquals("-$5.00", text(cart, R.id.tv_discount_value));
        assertEquals("$1.65", text(cart, R.id.tv_sales_tax_value));   // tax on the discounted 20.00
        // The discounted 20.00 plus 1.65 tax gives the $21.65 total.
        assertEquals("$21.65", text(cart, R.id.tv_total_value));
    }

    @Test
    public void refusedCouponsShowTheServersMessageUnderTheFieldAndNoCouponsShowInPlace() {
        DashboardActivity activity = signUp("cart3@example.com", "2145551003");
        // One salad at 10.00, at location 2.
        View v = openCoupons(openCartByReorder(activity, "2", "Salad", 1, "10.00"));
        assertEquals(1, ((ListView) v.findViewById(R.id.lvCouponCodes)).getAdapter().getCount());   // not the expired one
        // Each refusal leaves the same screen in place, and applyRefused returns the server's
        // message as shown under the field.
        assertEquals("Invalid coupon code.", applyRefused(v, "NOPE"));
        assertEquals("This coupon has expired.", applyRefused(v, "SPRING20"));
        // The salad cart totals 10.00, below that minimum.
        assertEquals("The order total must be at least $15.00 to use this coupon.", applyRefused(v, "LUNCH3"));
        // Editing the code clears the previous error, and none of the refusals leaves the coupon
        // screen.
        type(v, R.id.edPromoCode, "LUNCH");
        assertNull(promoError(v));
        assertTrue(TestApp.currentFragment(activity) instanceof CouponListingFragment);

        // The Airport Kiosk has no coupons (its reorder first replaces the Uptown cart).
        CartListingFragment kiosk = openCartByReorder(activity, "3", "Coffee", 1, "3.00");
        // A location without coupons shows couponErr2 in place of the coupon list.
        kiosk.getView().findViewById(R.id.btn_apply_coupon).performClick();
        View none = TestApp.currentFragment(activity).getView();
        TestApp.waitUntil(() -> none.findViewById(R.id.tvErrorMsg).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.couponErr2), text(none, R.id.tvErrorMsg));
    }

    @Test
    public void savedCardPaysTheOrderAndCanBeDeleted() throws Exception {
        DashboardActivity activity = signUp("cart4@example.com", "2145551004");
        String customer = customer("cart4@example.com");
        // The first payment uses a new card, which the server then stores. The expected points fit
        // one point per whole dollar: 27.06 gives 27.
        activity = payWithNewCard(activity, openCartByReorder(activity, "1", "Burger", 2, "12.50"), "$27.06");
        assertEquals(27, points(customer));

        // A second reorder of the same cart reaches checkout with the saved card listed first.
        MultiCardFragment checkout = checkout(openCartByReorder(activity, "1", "Burger", 2, "12.50"));
        ListView cards = checkout.getView().findViewById(R.id.lvCards);
        TestApp.waitUntil(() -> cards.getAdapter() != null);
        View row = cards.getAdapter().getView(0, null, cards);
        // The saved card is shown masked down to its last four digits.
        assertEquals("XXXX1111", text(row, R.id.tv_row_card_number));
        row.findViewById(R.id.b_row_card_pay).performClick();
        EditText cvv = (EditText) dialogView(R.id.et_popup_cvv, null);
        // A two-digit CVV is refused inside the popup itself: the error is set on the field and
        // the popup stays open for another try.
        cvv.setText("12");
        dialogView(R.id.b_popup_cvv_ok, null).performClick();
        assertEquals(app.getString(R.string.adapter_cvv_error), String.valueOf(cvv.getError()));
        cvv.setText("123");
        TestApp.server.approveCharges(true);
        // With charges approved, OK pays with the saved card and the app moves to the order
        // history.
        dialogView(R.id.b_popup_cvv_ok, null).performClick();
        DashboardActivity dashboard = activity;
        TestApp.waitUntil(() -> TestApp.currentFragment(dashboard) instanceof OrderHistoryFragment);
        closeRatePopup();
        // A second 27.06 order brings the total to 54 points and empties the location 1 cart on
        // the server.
        assertEquals(54, points(customer));
        assertEquals(0, cartCount(customer, "1"));
        assertEquals(4, orders(customer).size());   // two seeded, two paid

        // Deleting the card rebuilds the list: none is left.
        MultiCardFragment again = checkout(openCartByReorder(activity, "1", "Burger", 1, "12.50"));
        ListView left = again.getView().findViewById(R.id.lvCards);
        TestApp.waitUntil(() -> left.getAdapter() != null);
        // Delete is pressed on the first and only card row.
        left.getAdapter().getView(0, null, left).findViewById(R.id.b_row_card_delete).performClick();
        TestApp.waitUntil(() -> again.getView().findViewById(R.id.tvNoCardStoredMsg).getVisibility() == View.VISIBLE);
        // With no card left, the list is hidden in favour of the no-card message, and the server
        // holds none.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(0, cards(customer).size());
    }

    @Test
    public void newCardPaysTheTotalTheCartShowsAndSavesTheCard() throws Exception {
        DashboardActivity activity = signUp("cart5@example.com", "2145551005");
        String customer = customer("cart5@example.com");
        // Four burgers at 12.50 make 50.00; WELCOME10 is typed on the coupon screen and applied.
        type(openCoupons(openCartByReorder(activity, "1", "Burger", 4, "12.50")), R.id.edPromoCode, "WELCOME10");
        TestApp.currentFragment(activity).getView().findViewById(R.id.bApply).performClick();
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof CartListingFragment);
        CartListingFragment cart = (CartListingFragment) TestApp.currentFragment(activity);
        TestApp.waitUntil(() -> "$43.30".equals(text(cart.getView(), R.id.tv_total_value)));   // 50 - 10 + 8.25% of 40
        DashboardActivity dashboard = payWithNewCard(activity, cart, "$43.30");

        // Index 0 must be the paid order, since only it carries the coupon code; the seeded order
        // has none.
        JsonObject order = orders(customer).get(0).getAsJsonObject();
        assertEquals("43.30", order.get("total_amount").getAsString());
        assertEquals("WELCOME10", order.get("coupon_code").getAsString());
        // Paying clears the server-side cart and saves the new card in masked form.
        assertEquals(0, cartCount(customer, "1"));
        assertEquals("XXXX1111", cards(customer).get(0).getAsJsonObject().get("card_number").getAsString());

        // The coupon's one use is spent.
        View coupons = openCoupons(openCartByReorder(dashboard, "1", "Burger", 4, "12.50"));
        // Applying the code again on a fresh cart is now refused with the use-limit message.
        assertEquals("This coupon has reached its use limit.", applyRefused(coupons, "WELCOME10"));
    }

    @Test
    public void newCardFieldsAreCheckedInOrderAndADeclinedChargeSavesNoOrder() throws Exception {
        DashboardActivity activity = signUp("cart6@example.com", "2145551006");
        MultiCardFragment checkout = checkout(openCartByReorder(activity, "2", "Soup", 3, "4.00"));
        // A new customer has no saved card, so checkout shows the no-card message.
        TestApp.waitUntil(() -> checkout.getView().findViewById(R.id.tvNoCardStoredMsg).getVisibility() == View.VISIBLE);
        AuthorizedDotNetPaymentActivity pay = openNewCard(activity, checkout);

        // Each payRefused call corrects one more field, so the messages reveal the order of
        // checks: card number first, then expiry month 13, then year 1999, then CVV 1.
        assertEquals(app.getString(R.string.cardNumberErr), payRefused(pay, "4111", "13", "1999", "1"));
        assertEquals(app.getString(R.string.expiryMonthErr), payRefused(pay, "4111 1111 1111 1111", "13", "1999", "1"));
        assertEquals(app.getString(R.string.expiryYearErr), payRefused(pay, "4111 1111 1111 1111", "12", "1999", "1"));
        assertEquals(app.getString(R.string.cvvErr), payRefused(pay, "4111 1111 1111 1111", "12", "2099", "1"));
        // Once every field passes, the charge reaches the server, which declines it because
        // @Before left approval off.
        assertEquals("The payment was declined.", payRefused(pay, "4111 1111 1111 1111", "12", "2099", "123"));
        // A declined charge keeps the payment screen open. The server keeps the three soups in the
        // cart and holds no new order or card.
        assertFalse(pay.isFinishing());
        String customer = customer("cart6@example.com");
        assertEquals(3, cartCount(customer, "2"));
        assertEquals(1, orders(customer).size());   // only the seeded one
        assertEquals(0, cards(customer).size());
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a new customer through the drawer's Register screen; returns the dashboard the app then starts. */
    private DashboardActivity signUp(String email, String phone) {
        // Starts from a fresh dashboard, where position 2 of the signed-out drawer opens the
        // Register screen.
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        ListView drawer = activity.findViewById(R.id.lv_menu_list);
        drawer.performItemClick(null, 2, 2);
        View v = TestApp.currentFragment(activity).getView();
        type(v, R.id.et_firstname, "Ana");
        type(v, R.id.et_lastname, "Diaz");
        type(v, R.id.et_email, email);
        type(v, R.id.et_contact_no, phone);
        type(v, R.id.et_password, "secret1");
        type(v, R.id.et_confirm_password, "secret1");
        ((CheckBox) v.findViewById(R.id.iv_terms_and_condition)).setChecked(true);
        v.findViewById(R.id.create_account).performClick();
        // Success shows as the app starting its next activity. That intent is launched, so the
        // caller works in the signed-in dashboard.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return TestApp.launch(shadowOf(activity).getNextStartedActivity());
    }

    /** Seeds a past order, reorders it from the order history and opens the cart from the "View Cart" popup. */
    private CartListingFragment openCartByReorder(DashboardActivity activity, String location, String item, int qty, String price) {
        // The order is seeded under the customer id that the app itself stored after sign-up, so
        // the history lists it.
        TestApp.server.seedOrder(new Utility(app).getSharedValue("customer_id", ""), location, "completed", item, qty, price);
        ListView drawer = activity.findViewById(R.id.lv_menu_list_after_login);
        // Position 5 of the signed-in drawer opens the order history.
        drawer.performItemClick(null, 5, 5);
        ListView orders = TestApp.currentFragment(activity).getView().findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        // The seeded order is expected at index 0; clicking it opens its details.
        orders.getAdapter().getView(0, null, orders).performClick();
        assertTrue(TestApp.currentFragment(activity) instanceof OrderHistoryDetailsFragment);
        ListView lines = TestApp.currentFragment(activity).getView().findViewById(R.id.lv_orders);
        // The reorder button sits in the list's footer, so the wait is for the footer to be added,
        // and the last adapter position is that footer.
        TestApp.waitUntil(() -> lines.getFooterViewsCount() > 0);
        lines.getAdapter().getView(lines.getAdapter().getCount() - 1, null, lines).findViewById(R.id.btn_submit).performClick();
        // Two popups follow the reorder. The first is confirmed with its OK button; the second,
        // which opens the cart, is told apart by its button text view_order.
        dialogView(R.id.btn_ok, null).performClick();
        dialogView(R.id.btn_ok, app.getString(R.string.view_order)).performClick();
        CartListingFragment cart = (CartListingFragment) TestApp.currentFragment(activity);
        // Returns only once the cart summary is visible, after the server's cart has been loaded.
        TestApp.waitUntil(() -> cart.getView().findViewById(R.id.ll_cart_summary).getVisibility() == View.VISIBLE);
        return cart;
    }

    /** The cart's checkout: opens the payment screen once this location's settings are loaded. */
    private MultiCardFragment checkout(CartListingFragment cart) {
        DashboardActivity activity = (DashboardActivity) cart.getActivity();
        // The wait covers the time until the payment fragment replaces the cart, which the javadoc
        // ties to loading the location's settings.
        cart.getView().findViewById(R.id.btn_checkout).performClick();
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof MultiCardFragment);
        return (MultiCardFragment) TestApp.currentFragment(activity);
    }

    private AuthorizedDotNetPaymentActivity openNewCard(DashboardActivity activity, MultiCardFragment checkout) {
        checkout.getView().findViewById(R.id.bNewCard).performClick();
        // The new-card button starts the payment activity by intent. Robolectric does not run it,
        // so it is built here from that same intent to keep its extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(AuthorizedDotNetPaymentActivity.class, started).setup().get();
    }

    /** Pays the cart with a new card (approved); returns the dashboard the payment screen goes back to. */
    private DashboardActivity payWithNewCard(DashboardActivity activity, CartListingFragment cart, String total) {
        MultiCardFragment checkout = checkout(cart);
        // The checkout screen and the payment activity must both show the total the cart showed.
        assertEquals(app.getString(R.string.total_amount_value) + " " + total, text(checkout.getView(), R.id.tvTotalAmount));
        AuthorizedDotNetPaymentActivity pay = openNewCard(activity, checkout);
        assertEquals(app.getString(R.string.total_amount_value) + " " + total, text(pay.getWindow().getDecorView(), R.id.tv_total_amount));
        fillCard(pay, "4111 1111 1111 1111", "12", "2099", "123");
        TestApp.server.approveCharges(true);
        pay.findViewById(R.id.btn_pay).performClick();
        TestApp.waitUntil(pay::isFinishing);
        // Approval is switched off again right away, so later payments in the same test decline
        // unless approved again.
        TestApp.server.approveCharges(false);
        Intent back = shadowOf(pay).getNextStartedActivity();
        // The payment screen finishes and starts the dashboard with an order-confirmation extra.
        // Launching that intent lands on the order history with its rate popup.
        assertEquals(app.getString(R.string.order_confirm_activity), back.getStringExtra("order_confirm_activity"));
        DashboardActivity dashboard = TestApp.launch(back);
        assertTrue(TestApp.currentFragment(dashboard) instanceof OrderHistoryFragment);
        closeRatePopup();
        return dashboard;
    }

    /** The order history's rate/share popup tells of the placed order; "Later" closes it. */
    private void closeRatePopup() {
        assertTrue(((TextView) dialogView(R.id.tvMsg, null)).getText().toString().startsWith(app.getString(R.string.orderSuccess)));
        dialogView(R.id.bLater, null).performClick();
    }

    /** The view of the newest showing dialog that has it (and, if given, shows that text). */
    private static View dialogView(int id, String text) {
        // A one-element array lets the lambda store what it finds, since a lambda may capture only
        // effectively final locals.
        View[] found = new View[1];
        TestApp.waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the newest dialog back and stops at the first showing one that has the
            // view and, when text is given, the matching text. Dismissed dialogs are skipped.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
                found[0] = view != null && (text == null || text.equals(((TextView) view).getText().toString())) ? view : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void fillCard(AuthorizedDotNetPaymentActivity pay, String number, String month, String year, String cvv) {
        View v = pay.getWindow().getDecorView();
        type(v, R.id.et_card_number, number);
        type(v, R.id.et_expiry_month, month);
        type(v, R.id.et_expiry_year, year);
        type(v, R.id.et_cvv, cvv);
    }

    /** The popup that Pay brings (the app's own check or, once sent, the server's answer). */
    private String payRefused(AuthorizedDotNetPaymentActivity pay, String number, String month, String year, String cvv) {
        // The dialog shown before Pay is recorded so that an old popup is not taken for the
        // answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        fillCard(pay, number, month, year, cvv);
        pay.findViewById(R.id.btn_pay).performClick();
        // ProgressDialog extends AlertDialog, so the wait skips the progress spinner shown while
        // the charge is being sent.
        TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return TestApp.latestPopupMessage();
    }

    private View openCoupons(CartListingFragment cart) {
        cart.getView().findViewById(R.id.btn_apply_coupon).performClick();
        // The coupon screen replaces the cart in the same activity, and its list is ready once its
        // adapter is set.
        View v = TestApp.currentFragment(cart.getActivity()).getView();
        ListView coupons = v.findViewById(R.id.lvCouponCodes);
        TestApp.waitUntil(() -> coupons.getAdapter() != null);
        return v;
    }

    private String applyRefused(View coupons, String code) {
        type(coupons, R.id.edPromoCode, code);
        coupons.findViewById(R.id.bApply).performClick();
        TestApp.waitUntil(() -> promoError(coupons) != null);
        return promoError(coupons);
    }

    private static String promoError(View coupons) {
        CharSequence error = ((TextInputLayout) coupons.findViewById(R.id.inLayPromoCode)).getError();
        // TextInputLayout returns a null error when none is set, and null is passed on for that
        // case.
        return error == null ? null : error.toString();
    }

    private String customer(String email) {
        // Looks up, by email, the id the server assigned at sign-up.
        return TestApp.server.customerIdByEmail(email);
    }

    /** What the server itself answers for the customer (as another device of theirs would see it). */
    private JsonElement ask(String call, String customer, String location) throws Exception {
        JsonObject body = new JsonObject();
        // The same body goes with every call; customer-wide lists pass an empty location.
        body.addProperty("authtoken", "YOUR_AUTH_TOKEN");
        body.addProperty("restaurant_id", "14");
        body.addProperty("customer_id", customer);
        body.addProperty("location_id", location);
        body.addProperty("sort_by", "all");
        Request request = new Request.Builder().url(app.getString(R.string.base_url) + call)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // The call runs synchronously on the test thread, and try-with-resources closes the
        // response. Only responseData.response is returned, in whatever shape each call gives it.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("responseData").get("response");
        }
    }

    private int points(String customer) throws Exception {
        // Points are read from location 1's loyalty data.
        return ask("getLoyaltyPointsData", customer, "1").getAsJsonObject().get("earned_points").getAsInt();
    }

    private int cartCount(String customer, String location) throws Exception {
        return ask("getCartListing", customer, location).getAsJsonObject().get("cart_count").getAsInt();
    }

    private JsonArray orders(String customer) throws Exception {
        return ask("getOrderHistoryListing", customer, "").getAsJsonObject().getAsJsonArray("order");
    }

    private JsonArray cards(String customer) throws Exception {
        // The payment-profile answer is itself an array of cards, empty once none is saved.
        return ask("getCustomerPaymentProfile", customer, "").getAsJsonArray();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
