/*
 * Exercises the loyalty features end to end. signUp() registers a fresh customer and returns the
 * dashboard the app restarts. The server then credits points per location id or seeds orders for
 * that customer. Tests reach the loyalty screen through drawer position 4 or the cart, and reach
 * the rewards tab through the bottom navigation and its three-location sheet. dialogWith() finds
 * popups by a view they contain, and text() reads labels. The shared static AppInstance.CouponCode
 * carries an applied coupon into the cart. A system property is set before the class runs and
 * cleared after, so each spinner selection sends a single request.
 */
package com.prisavan.ground;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.fragments.QRCodeScanFragment;
import com.prisavan.ground.fragments.RestaurantDetailFragment;
import com.prisavan.ground.utils.Utility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loyalty jobs from the app's start against the replacement server: points, redeeming, the rewards tab, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest extends TestApp {
    @BeforeClass
    public static void useRealSpinnerSelection() {
        // A spinner selection notifies its listener once, as on a device (Robolectric's own
        // shortcut would notify a second time and send a second request).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void forgetRealSpinnerSelection() {
        // Cleared so other test classes keep Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void loyaltyScreenPreselectsTheStoredLocationShowsItsRewardsAndTheFirstVisitHelpOnce() {
        DashboardActivity activity = signUp("points@example.com", "2145551001");
        String id = TestApp.server.customerIdByEmail("points@example.com");
        // 120 points go to location "1" and 40 to location "3". The screen showing 120 for
        // Downtown proves it counts only the selected location.
        TestApp.server.creditPoints(id, "1", 120);
        TestApp.server.creditPoints(id, "3", 40);
        ListView home = activity.findViewById(R.id.lv_restaurantList);
        // Tapping the first home restaurant makes it the chosen location, which the loyalty
        // spinner then preselects.
        home.performItemClick(home.getAdapter().getView(0, null, home), 0, 0);
        // Once logged in, the drawer's position 4 opens the loyalty screen.
        clickDrawer(activity, 4);
        Fragment screen = TestApp.currentFragment(activity);
        GridView grid = screen.getView().findViewById(R.id.grid_products);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        Spinner spinner = screen.getView().findViewById(R.id.selectlocation);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Downtown", spinner.getSelectedItem());
        assertEquals("120", text(screen, R.id.earnedpoints));
        assertEquals("120", text(screen, R.id.availablepoints));
        assertEquals("$10 Off", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.cardname)).getText());
        // The first-visit help popup has a "don't show again" checkbox. Ticking it and pressing
        // OK, then dismissing the tutorial, must leave exactly one prompt view on the window.
        Dialog popup = dialogWith(R.id.iv_checkbox);
        assertTrue(popup.isShowing());
        ((CheckBox) popup.findViewById(R.id.iv_checkbox)).setChecked(true);
        popup.findViewById(R.id.tv_ok).performClick();
        screen.getView().findViewById(R.id.bGotIt_LoyaltyPoints).performClick();
        assertEquals(1, prompts(activity));

        // The third location has no rewards, so the error text shows and the grid is hidden.
        spinner.setSelection(2);
        TestApp.waitUntil(() -> screen.getView().findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.noRewardsFound), text(screen, R.id.tv_error_msg));
        assertEquals(View.GONE, grid.getVisibility());

        clickDrawer(activity, 4);
        Fragment again = TestApp.currentFragment(activity);
        GridView grid2 = again.getView().findViewById(R.id.grid_products);
        TestApp.waitUntil(() -> grid2.getAdapter() != null);
        // Getting back the same older dialog object proves that no new help popup was shown on the
        // second visit.
        assertEquals(popup, dialogWith(R.id.iv_checkbox));
        assertEquals(View.GONE, again.getView().findViewById(R.id.reLayTutorial_LoyaltyPoints).getVisibility());
    }

    @Test
    public void redeemFromTheCartIssuesACouponThatApplyPutsIntoTheCart() {
        DashboardActivity activity = signUp("cart@example.com", "2145551002");
        String id = TestApp.server.customerIdByEmail("cart@example.com");
        TestApp.server.creditPoints(id, "1", 200);
        // Seeds one completed order of 2 Burgers at 15.00 so the order history has a row to open.
        TestApp.server.seedOrder(id, "1", "completed", "Burger", 2, "15.00");
        // Drawer position 5 opens the order history.
        clickDrawer(activity, 5);
        ListView orders = TestApp.currentFragment(activity).getView().findViewById(R.id.lv_order_history);
        TestApp.waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        orders.getAdapter().getView(0, null, orders).performClick();
        ListView lines = TestApp.currentFragment(activity).getView().findViewById(R.id.lv_orders);
        // The submit button sits in the list footer, which is the adapter's last item once the
        // footer is added.
        TestApp.waitUntil(() -> lines.getFooterViewsCount() > 0);
        lines.getAdapter().getView(lines.getAdapter().getCount() - 1, null, lines).findViewById(R.id.btn_submit).performClick();
        Dialog confirm = dialogWith(R.id.btn_ok);
        confirm.findViewById(R.id.btn_ok).performClick();
        // The second dialog with btn_ok is a different object from the confirmation, so the wait
        // ends only after it replaces the first.
        TestApp.waitUntil(() -> dialogWith(R.id.btn_ok) != confirm);
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        TestApp.currentFragment(activity).getView().findViewById(R.id.btn_redeem_points).performClick();

        Fragment screen = TestApp.currentFragment(activity);
        Spinner spinner = screen.getView().findViewById(R.id.selectlocation);
        TestApp.waitUntil(() -> spinner.getAdapter() != null);
        spinner.setSelection(1);
        GridView grid = screen.getView().findViewById(R.id.grid_products);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        // Redeeming reward index 1 ($10 Off) takes 150 of the 200 points, leaving 50 available and
        // 150 used, as asserted below.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.cardredeem).performClick();
        TestApp.waitUntil(() -> dialogWith(R.id.tv_apply) != null);
        Dialog success = dialogWith(R.id.tv_apply);
        String code = ((TextView) success.findViewById(R.id.tv_coupon_value)).getText().toString();
        assertEquals("10.00", ((TextView) success.findViewById(R.id.tv_discount_amount)).getText().toString());
        assertEquals("25.00", ((TextView) success.findViewById(R.id.tv_minimum_order)).getText().toString());
        assertEquals("50", text(screen, R.id.availablepoints));
        assertEquals("150", text(screen, R.id.usedpoints));
        // Apply stores the code in AppInstance.CouponCode and opens the cart, which shows the same
        // code and a $10.00 discount.
        success.findViewById(R.id.tv_apply).performClick();
        assertEquals(code, AppInstance.CouponCode);
        Fragment cart = TestApp.currentFragment(activity);
        TestApp.waitUntil(() -> text(cart, R.id.tv_coupon_value).equals(code));
        assertEquals("-$10.00", text(cart, R.id.tv_discount_value));
    }

    @Test
    public void noPointsIsSaidAndRedeemRefusesTooFewPointsDeductingNothing() {
        DashboardActivity activity = signUp("refused@example.com", "2145551005");
        clickDrawer(activity, 4);
        // A customer with no points gets the noLoyaltyPoints popup instead of rewards.
        TestApp.waitUntil(() -> app.getString(R.string.noLoyaltyPoints).equals(TestApp.latestPopupMessage()));
        TestApp.server.creditPoints(TestApp.server.customerIdByEmail("refused@example.com"), "1", 120);
        clickDrawer(activity, 4);
        Fragment screen = TestApp.currentFragment(activity);
        Spinner spinner = screen.getView().findViewById(R.id.selectlocation);
        TestApp.waitUntil(() -> spinner.getAdapter() != null);
        spinner.setSelection(1);
        GridView grid = screen.getView().findViewById(R.id.grid_products);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.viewDetails).performClick();
        Dialog details = dialogWith(R.id.tv_redeem);
        // This reward needs 150 points but only 120 are held. Redeeming is refused, the balance
        // stays at 120 and no coupon dialog appears.
        assertEquals("150", ((TextView) details.findViewById(R.id.popuprequiredpoints)).getText().toString());
        details.findViewById(R.id.tv_redeem).performClick();
        TestApp.waitUntil(() -> !details.isShowing());
        assertEquals("You do not have enough points to redeem this reward.", TestApp.latestPopupMessage());
        assertEquals("120", text(screen, R.id.availablepoints));
        assertNull(dialogWith(R.id.tv_coupon_value));

        // Switching to index 0 clears the grid and switching back reloads it, so the 120 read
        // afterwards reflects a fresh load.
        spinner.setSelection(0);
        TestApp.waitUntil(() -> grid.getAdapter() == null);
        spinner.setSelection(1);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        assertEquals("120", text(screen, R.id.availablepoints));
        // Reward index 0 costs 50 points, so 120 - 50 leaves 70 available and 50 used.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cardredeem).performClick();
        TestApp.waitUntil(() -> dialogWith(R.id.tv_coupon_value) != null);
        assertEquals("70", text(screen, R.id.availablepoints));
        assertEquals("50", text(screen, R.id.usedpoints));
        // A coupon redeemed from the loyalty screen alone offers no Apply button, and CouponCode
        // stays empty.
        assertNull(dialogWith(R.id.tv_coupon_value).findViewById(R.id.tv_apply));
        assertEquals("", AppInstance.CouponCode);
    }

    @Test
    public void rewardsTabShowsTheChosenLocationsPointsAndOpensRedeemAndEarn() {
        DashboardActivity activity = signUp("tab@example.com", "2145551003");
        // Sheet row 1 ("Uptown") corresponds to location id "2", so its 80 points appear as earned
        // and available, with none used.
        TestApp.server.creditPoints(TestApp.server.customerIdByEmail("tab@example.com"), "2", 80);
        Fragment rewards = openRewardsAt(activity, 1, "Uptown");
        TestApp.waitUntil(() -> text(rewards, R.id.tvEarnedPoints).equals("80"));
        assertEquals("80", text(rewards, R.id.tvAvailablePoints));
        assertEquals("0", text(rewards, R.id.tvUsedPoints));

        // Redeem opens the loyalty screen for Uptown, whose first reward is Free Dessert.
        rewards.getView().findViewById(R.id.bRedeem).performClick();
        Fragment screen = TestApp.currentFragment(activity);
        GridView grid = screen.getView().findViewById(R.id.grid_products);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        assertEquals("Free Dessert", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cardname)).getText());
        // Going back returns to the rewards tab and shows the location sheet again, where row 1 is
        // picked once more.
        screen.getView().findViewById(R.id.tvBack).performClick();
        Fragment back = TestApp.currentFragment(activity);
        ListView sheet = dialogWith(R.id.lvBottomSheetLV).findViewById(R.id.lvBottomSheetLV);
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, 1);
        // Earn followed by Order Online opens the details of the chosen location.
        back.getView().findViewById(R.id.bEarn).performClick();
        TestApp.currentFragment(activity).getView().findViewById(R.id.bOrderOnline).performClick();
        assertEquals("Uptown", text(TestApp.currentFragment(activity), R.id.tv_location_name));
        // The details screen's settings reply is awaited, so that it cannot reach the next test.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestApp.waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void myQrCodeShowsTheServersImageForTheCustomerAndOrderOnlineOpensTheLocation() throws Exception {
        DashboardActivity activity = signUp("qr@example.com", "2145551004");
        openRewardsAt(activity, 2, "Airport Kiosk").getView().findViewById(R.id.bEarn).performClick();
        Fragment qr = TestApp.currentFragment(activity);
        ImageView image = qr.getView().findViewById(R.id.ivQRCode);
        // Picasso batches its results on a delayed message, so the clock moves while waiting.
        TestApp.waitUntil(() -> {
            // Each poll moves the clock by 50 ms so the delayed message can run.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The ARGB pixels feed ZXing's luminance source and binarizer. decode throws if no QR code
        // is found, and the test method declares that exception.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code encodes the customer id and contact number, separated by ";".
        assertEquals("customer_id=" + TestApp.server.customerIdByEmail("qr@example.com") + ";contact_number=2145551004", content);

        qr.getView().findViewById(R.id.bOrderOnline).performClick();
        // Online ordering is unavailable here. The popup's positive button leads to the location
        // details instead.
        assertEquals(app.getString(R.string.onlineOrderingNotAvailable2), TestApp.latestPopupMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> TestApp.currentFragment(activity) instanceof RestaurantDetailFragment);
        Fragment details = TestApp.currentFragment(activity);
        assertEquals("Airport Kiosk", text(details, R.id.tv_location_name));

        // A Facebook or Twitter account may have no phone number; the app then stores an empty one.
        new Utility(app).setSharedValue("contact_number", "");
        // Going back re-enters the QR screen, which now finds an empty contact number and shows
        // the unable-to-generate popup.
        details.getView().findViewById(R.id.tv_back).performClick();
        assertTrue(TestApp.currentFragment(activity) instanceof QRCodeScanFragment);
        assertEquals(app.getString(R.string.unable_to_generate_qr_code_msg), TestApp.latestPopupMessage());
    }

    /**
     * Opens the rewards tab, checks that the sheet lists three locations with the expected title
     * at position, and picks it. It returns the rewards fragment captured before the pick.
     */
    private Fragment openRewardsAt(DashboardActivity activity, int position, String name) {
        activity.findViewById(R.id.bottomNavigationView).findViewById(R.id.navigation_rewards).performClick();
        Fragment rewards = TestApp.currentFragment(activity);
        ListView sheet = dialogWith(R.id.lvBottomSheetLV).findViewById(R.id.lvBottomSheetLV);
        assertEquals(3, sheet.getAdapter().getCount());
        View row = sheet.getAdapter().getView(position, null, sheet);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_row_location_title)).getText());
        sheet.performItemClick(row, position, position);
        return rewards;
    }

    /** Registers a new customer through the drawer's sign-up screen and returns the dashboard the app restarts. */
    private DashboardActivity signUp(String email, String phone) {
        DashboardActivity guest = TestApp.launch(new Intent(app, DashboardActivity.class));
        // Position 2 of the guest drawer is the sign-up screen.
        clickDrawer(guest, 2);
        View form = TestApp.currentFragment(guest).getView();
        ((EditText) form.findViewById(R.id.et_firstname)).setText("Pat");
        ((EditText) form.findViewById(R.id.et_lastname)).setText("Lee");
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_contact_no)).setText(phone);
        ((EditText) form.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.et_confirm_password)).setText("secret1");
        ((CheckBox) form.findViewById(R.id.iv_terms_and_condition)).setChecked(true);
        form.findViewById(R.id.create_account).performClick();
        // Registration starts a new activity. Its intent is launched to obtain the logged-in
        // dashboard.
        TestApp.waitUntil(() -> shadowOf(guest).peekNextStartedActivity() != null);
        DashboardActivity activity = TestApp.launch(shadowOf(guest).getNextStartedActivity());
        // Waiting for the restaurant details ensures the home list and location data exist before
        // callers use them.
        TestApp.waitUntil(() -> AppInstance.getRestaurantDetails != null);
        return activity;
    }

    private static void clickDrawer(DashboardActivity activity, int position) {
        // Only the visible list is clicked, either the guest menu or the logged-in menu, so the
        // same position means different items depending on login state. If neither list is
        // visible, nothing happens.
        for (int listId : new int[]{R.id.lv_menu_list, R.id.lv_menu_list_after_login}) {
            ListView list = activity.findViewById(listId);
            if (list.getVisibility() == View.VISIBLE) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
    }

    /** The newest shown dialog that holds the view, or null. */
    private static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A later match overwrites an earlier one, so the last dialog in shown order wins.
            found = dialog.findViewById(viewId) != null ? dialog : found;
        }
        return found;
    }

    /**
     * Counts window children whose class name ends in "PromptView", so the tests can check that
     * the tutorial prompt appears only once.
     */
    private static int prompts(DashboardActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            count += decor.getChildAt(i).getClass().getName().endsWith("PromptView") ? 1 : 0;
        }
        return count;
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }
}
