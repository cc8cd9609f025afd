/*
 * Starts DashboardActivity under Robolectric from its launch intent and checks what a user can
 * reach: the image slider and its indicators, the home list, the three drawer lists chosen by
 * sign-in mode, the bottom bar tabs and the Back key. Timed behavior is driven by idling the main
 * looper for set durations, so each check lands at a known point after the slider or the exit
 * window starts. Sign-in tests either fill the sign-up form or call the sign-in fragment's private
 * login through reflection, then relaunch the dashboard from the intent it started and pass it to
 * assertDrawer and assertBottomBar.
 */
package com.prisavan.ground;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.AboutUsFragment;
import com.prisavan.ground.fragments.ChangePasswordFragment;
import com.prisavan.ground.fragments.ContactUsFragment;
import com.prisavan.ground.fragments.FavoriteFragment;
import com.prisavan.ground.fragments.LoyaltyPointsFragment;
import com.prisavan.ground.fragments.MainDashboard;
import com.prisavan.ground.fragments.MyAccountFragment;
import com.prisavan.ground.fragments.NormalSignInFragment;
import com.prisavan.ground.fragments.OrderHistoryFragment;
import com.prisavan.ground.fragments.PrivacyPolicyFragment;
import com.prisavan.ground.fragments.RegistrationFragment;
import com.prisavan.ground.fragments.RestaurantDetailFragment;
import com.prisavan.ground.fragments.RewardsFragment;
import com.prisavan.ground.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, drawer by sign-in mode, bottom bar and Back, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends TestApp {
    @Test
    public void sliderMovesTheIndicators() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        ListView locations = activity.findViewById(R.id.lv_restaurantList);
        TestApp.waitUntil(() -> locations.getAdapter() != null);
        ImageView first = activity.findViewById(R.id.img_indicator1), second = activity.findViewById(R.id.img_indicator2);

        // The slider ticks every 3 s; its second tick shows page 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        // Indicator one goes back to the normal image when indicator two takes the selected one.
        assertEquals(R.drawable.slider_nrml, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.slider_selected, shadowOf(second.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sliderTurnsAgainAfterThePauseEnds() {
        ActivityController<DashboardActivity> lifecycle = TestApp.start(new Intent(app, DashboardActivity.class));
        ListView locations = lifecycle.get().findViewById(R.id.lv_restaurantList);
        TestApp.waitUntil(() -> locations.getAdapter() != null);
        ViewPager slider = lifecycle.get().findViewById(R.id.viewpager);
        // 6.1 s covers two 3 s ticks; index 1 is the second page, counted from zero.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, slider.getCurrentItem());
        lifecycle.pause();
        // Another 6.1 s while paused brings no move, so the ticking stops on pause.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, slider.getCurrentItem());
        lifecycle.resume();
        // 3.1 s after resume is enough for one tick, taking the index from 1 to 2, so the ticking
        // starts again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, slider.getCurrentItem());
    }

    @Test
    public void homeTabWithASavedLocationThatIsGoneShowsTheList() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        TestApp.waitUntil(() -> activity.<ListView>findViewById(R.id.lv_restaurantList).getAdapter() != null);
        // The location_id is written after the list loads, so only the next switch to home sees
        // it.
        new Utility(app).setSharedValue("location_id", "99");
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        // Going to support first makes the next selection a real change back to home.
        bar.setSelectedItemId(R.id.navigation_support);
        bar.setSelectedItemId(R.id.navigation_home);
        assertEquals(MainDashboard.class, TestApp.currentFragment(activity).getClass());
        // The full list of 3 is shown rather than a single location's screen.
        assertEquals(3, activity.<ListView>findViewById(R.id.lv_restaurantList).getAdapter().getCount());
    }

    @Test
    public void homeWithoutTheServerShowsTheFailureMessage() {
        // stop runs before launch; finally calls start even when an assertion fails, so later
        // tests still reach the server.
        TestApp.stop();
        try {
            DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
            TextView error = activity.findViewById(R.id.tv_error_msg);
            TestApp.waitUntil(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.failureMsg), error.getText().toString());
            // The message appears both in the screen's error text and as the latest popup.
            assertEquals(app.getString(R.string.failureMsg), TestApp.latestPopupMessage());
        } finally {
            TestApp.start();
        }
    }

    @Test
    public void guestDrawerAndBottomBar() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        // The guest drawer has five entries, in this order.
        assertDrawer(activity, R.id.lv_menu_list, MainDashboard.class, NormalSignInFragment.class,
                RegistrationFragment.class, AboutUsFragment.class, PrivacyPolicyFragment.class);
        assertBottomBar(activity, NormalSignInFragment.class);
    }

    @Test
    public void signedInDrawerAndBottomBar() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        // Position 2 of the guest drawer is the sign-up form, as guestDrawerAndBottomBar shows.
        clickDrawer(activity, R.id.lv_menu_list, 2);
        View form = TestApp.currentFragment(activity).getView();
        type(form, R.id.et_firstname, "Nora");
        type(form, R.id.et_lastname, "Vance");
        type(form, R.id.et_email, "nora.nav@example.com");
        type(form, R.id.et_contact_no, "5550001001");
        type(form, R.id.et_password, "secret1");
        type(form, R.id.et_confirm_password, "secret1");
        form.findViewById(R.id.iv_terms_and_condition).performClick();
        form.findViewById(R.id.create_account).performClick();

        DashboardActivity signedIn = relaunch(activity);
        // Nine entries; the last, null, opens the sign-out popup instead of a screen.
        assertDrawer(signedIn, R.id.lv_menu_list_after_login, MainDashboard.class, MyAccountFragment.class,
                ChangePasswordFragment.class, FavoriteFragment.class, LoyaltyPointsFragment.class,
                OrderHistoryFragment.class, AboutUsFragment.class, PrivacyPolicyFragment.class, null);
        // Signed in, the rewards tab opens RewardsFragment; for a guest it opens the sign-in
        // screen.
        assertBottomBar(signedIn, RewardsFragment.class);
    }

    @Test
    public void facebookDrawer() throws Exception {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        clickDrawer(activity, R.id.lv_menu_list, 1);
        // Facebook's own sign-in can't run here; this is the call its answer makes.
        Fragment signIn = TestApp.currentFragment(activity);
        // login is private and found by these nine exact parameter types, so any change to its
        // signature makes this lookup throw.
        Method login = NormalSignInFragment.class.getDeclaredMethod("login", String.class, String.class, String.class,
                String.class, boolean.class, int.class, String.class, String.class, String.class);
        login.setAccessible(true);
        login.invoke(signIn, "fay.nav@example.com", "Fay", "Book", "", true, 1, "fb-nav-1", "", "3");

        DashboardActivity signedIn = relaunch(activity);
        // The new email now has a customer at the server.
        assertTrue(TestApp.server.customerIdByEmail("fay.nav@example.com") != null);
        // Facebook users get eight entries, with no change-password screen.
        assertDrawer(signedIn, R.id.lv_menu_list_facebook_users, MainDashboard.class, MyAccountFragment.class,
                FavoriteFragment.class, LoyaltyPointsFragment.class, OrderHistoryFragment.class,
                AboutUsFragment.class, PrivacyPolicyFragment.class, null);
    }

    @Test
    public void backPopsThenTwiceWithinTwoSecondsExits() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        ListView locations = activity.findViewById(R.id.lv_restaurantList);
        TestApp.waitUntil(() -> locations.getAdapter() != null);
        // Tapping the first location opens its detail screen on top of the home screen.
        locations.performItemClick(locations.getAdapter().getView(0, null, locations), 0, 0);
        assertTrue(TestApp.currentFragment(activity) instanceof RestaurantDetailFragment);

        // The first Back pops the detail screen; the next, with nothing left to pop, only shows
        // the exit toast.
        activity.onBackPressed();
        assertTrue(TestApp.currentFragment(activity) instanceof MainDashboard);
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exitMsg), ShadowToast.getTextOfLatestToast());
        // 2.1 s passes, outside the two-second window, so the following Back does not finish; the
        // one right after it, within the window, does.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Only the list for the mode shows; each entry opens its screen (null: the sign-out popup). */
    private void assertDrawer(DashboardActivity activity, int listId, Class<?>... screens) {
        // Only the list for the mode may be visible; the other two must not be.
        for (int id : new int[]{R.id.lv_menu_list, R.id.lv_menu_list_after_login, R.id.lv_menu_list_facebook_users}) {
            assertEquals(id == listId, activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
        ListView list = activity.findViewById(listId);
        // The adapter count must match the expected screens, so an added or dropped entry fails
        // here.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            clickDrawer(activity, listId, i);
            if (screens[i] != null) {
                assertEquals(screens[i], TestApp.currentFragment(activity).getClass());
            } else {
                // A null entry shows a dialog whose tv_remove text is the sign-out message.
                TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove);
                assertEquals(app.getString(R.string.logoutMsg), message.getText().toString());
            }
        }
    }

    private void assertBottomBar(DashboardActivity activity, Class<?> rewards) {
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        // Rewards, support, then home; home last leaves MainDashboard showing for the caller.
        bar.setSelectedItemId(R.id.navigation_rewards);
        assertEquals(rewards, TestApp.currentFragment(activity).getClass());
        bar.setSelectedItemId(R.id.navigation_support);
        assertEquals(ContactUsFragment.class, TestApp.currentFragment(activity).getClass());
        bar.setSelectedItemId(R.id.navigation_home);
        assertEquals(MainDashboard.class, TestApp.currentFragment(activity).getClass());
    }

    private static void clickDrawer(DashboardActivity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Passes a freshly built row view as the clicked view, with position and id both equal to
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for the sign-in to restart the dashboard, and starts it as Android would. */
    private static DashboardActivity relaunch(DashboardActivity activity) {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes it from the queue, so it must be saved when first seen.
        Intent[] next = new Intent[1];
        TestApp.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return TestApp.launch(next[0]);
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }
}
