/*
 * Exercises the home dashboard from the app's start against the replacement server. Each test
 * begins with home, which launches the dashboard and waits for the location list, and rows are
 * then driven through views built by the list's own adapter. Permission flows check the request
 * code, then call the dashboard fragment's onRequestPermissionsResult directly. Dialog choices go
 * through clickDialogButton, which idles the main looper so the click's follow-up work runs. The
 * adapter test reads AppInstance.liItemAttributesToAdd, a static list that keeps the chosen
 * options across adapters.
 */
package com.prisavan.ground;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.adapters.MenuDetailSingleChoiceAdapter;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.fragments.GoogleMapFragment;
import com.prisavan.ground.fragments.MainDashboard;
import com.prisavan.ground.fragments.RestaurantDetailFragment;
import com.prisavan.ground.models.ItemDetailAttributeOption;
import com.prisavan.ground.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs from the program's start against the replacement server: location details,
 * the map, calling a location, the tutorial and status bar, the push subscription, and the
 * single-choice option adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends TestApp {
    @Test
    public void tappingALocationShowsItAndLoadsItsSettings() {
        DashboardActivity activity = home();
        // Row index 1 is Uptown, whose id "2" is stored as the current location.
        tapLocation(activity, 1);
        assertEquals("2", new Utility(app).getSharedValue("location_id", ""));
        Fragment detail = TestApp.currentFragment(activity);
        assertTrue(detail instanceof RestaurantDetailFragment);
        // The detail fragment receives the restaurant's logo URL as its logo_url argument.
        assertEquals(AppInstance.getRestaurantDetails.responseData.response.restaurant.designSetting.logo,
                detail.getArguments().getString("logo_url"));
        // shownTexts gives null for a field that is not visible, so the early-closing message must
        // be showing for this list to match.
        assertEquals(Arrays.asList("Corner Table Kitchen", "Uptown", "2145550202", "Mon-Sat 10:00 AM - 9:00 PM",
                "Uptown closes early today at 6:00 PM."), shownTexts(detail.getView(), R.id.tv_restaurant_name,
                R.id.tv_location_name, R.id.tv_phone, R.id.tv_business_hours, R.id.tv_early_closing_msg));
        // Location settings are fetched after the tap, and the wait ends once AppInstance holds
        // them.
        TestApp.waitUntil(() -> AppInstance.getLocationSettings != null);
        assertEquals("50", AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time);

        // Another location replaces the held settings; without early closing its message is hidden.
        activity.onBackPressed();
        TestApp.currentFragment(activity);
        tapLocation(activity, 0);
        Fragment downtown = TestApp.currentFragment(activity);
        assertEquals(View.GONE, downtown.getView().findViewById(R.id.tv_early_closing_msg).getVisibility());
        // Downtown's settings replace Uptown's in the same AppInstance field, so the wait is on
        // the changed value.
        TestApp.waitUntil(() -> "45".equals(AppInstance.getLocationSettings.responseData.response.locationSettings.order_prepare_and_delivery_time));
    }

    @Test
    public void aLocationWithoutOnlineOrderingOpensOnlyOnYes() {
        DashboardActivity activity = home();
        // Row 2, the Airport Kiosk, asks for confirmation before opening.
        tapLocation(activity, 2);
        assertEquals(app.getString(R.string.onlineOrderingNotAvailable2), TestApp.latestPopupMessage());
        // No leaves the dashboard in place, while Yes on a second tap opens the location anyway.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(TestApp.currentFragment(activity) instanceof MainDashboard);

        tapLocation(activity, 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Fragment detail = TestApp.currentFragment(activity);
        assertEquals("Airport Kiosk", ((TextView) detail.getView().findViewById(R.id.tv_location_name)).getText().toString());
    }

    @Test
    public void theMapShowsAMarkerForEachLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardActivity activity = home();
        activity.findViewById(R.id.iv_location).performClick();
        Fragment map = TestApp.currentFragment(activity);
        assertTrue(map instanceof GoogleMapFragment);
        List<String> markers = new ArrayList<>();
        ((MapView) map.getView().findViewById(R.id.map_view)).getMapAsync(googleMap -> {
            for (Marker marker : googleMap.getMarkers()) {
                markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
        });
        // One marker per location, titled by location name, in list order.
        assertEquals(Arrays.asList("Downtown 32.7767,-96.797", "Uptown 32.8021,-96.8003", "Airport Kiosk 32.8998,-97.0403"), markers);
    }

    @Test
    public void theMapOpensOnlyOnceLocationIsGranted() {
        // With the permission denied and a rationale requested, tapping the map icon first shows
        // the explanation popup.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        DashboardActivity activity = home();
        Fragment dashboard = TestApp.currentFragment(activity);
        activity.findViewById(R.id.iv_location).performClick();
        assertEquals("This app needs Location permissions.", TestApp.latestPopupMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The popup's positive button asks for the permission, which Robolectric records as an
        // activity started for result with request code 8001.
        assertEquals(8001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A denial shows a second message. An empty result array changes nothing, and a grant then
        // opens the map.
        dashboard.onRequestPermissionsResult(8001, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("This Application Requires Location Permissions.", TestApp.latestPopupMessage());
        // An interrupted request brings no results at all.
        dashboard.onRequestPermissionsResult(8001, location, new int[0]);
        assertTrue(TestApp.currentFragment(activity) instanceof MainDashboard);
        dashboard.onRequestPermissionsResult(8001, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestApp.currentFragment(activity) instanceof GoogleMapFragment);
    }

    @Test
    public void aRowsCallButtonDialsItsLocationOnceCallingIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        DashboardActivity activity = home();
        Fragment dashboard = TestApp.currentFragment(activity);
        // Tapping row 2's call button without CALL_PHONE asks for it with request code 8002.
        clickCall(activity, 2);
        assertEquals(8002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        String[] call = {Manifest.permission.CALL_PHONE};
        dashboard.onRequestPermissionsResult(8002, call, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial asks once more, and nothing else is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        dashboard.onRequestPermissionsResult(8002, call, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant dials the row tapped before the request, the Airport Kiosk. The later tap
        // dials at once, since the permission is now held.
        assertDialed(activity, "tel:9725550303");
        clickCall(activity, 0);
        assertDialed(activity, "tel:2145550101");
    }

    @Test
    public void tutorialAndStatusBarAreDismissedForGood() {
        DashboardActivity activity = home();
        View tutorial = activity.findViewById(R.id.reLayTutorial_MainFrag);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // Got It hides the tutorial overlay, and the tap-target prompt is then the decor view's
        // last child, drawn on top.
        activity.findViewById(R.id.bGotIt_MainFrag).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1).getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView"));

        // Closing the status bar leaves the slider turning one page every 3 seconds.
        ViewPager slider = activity.findViewById(R.id.viewpager);
        // The expected pages 1, 2, 0 imply the slider was still on page 0 when Close was tapped
        // and wraps to 0 after its third page.
        idle(3000);
        activity.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.statusbarlayout).getVisibility());
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            idle(3000);
            pages.add(slider.getCurrentItem());
        }
        assertEquals(Arrays.asList(1, 2, 0), pages);

        // A fresh dashboard keeps both dismissals: the tutorial is GONE and the status bar
        // INVISIBLE.
        DashboardActivity later = home();
        assertEquals(View.GONE, later.findViewById(R.id.reLayTutorial_MainFrag).getVisibility());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.statusbarlayout).getVisibility());
    }

    @Test
    public void theDeviceIdentifierIsStoredOnceOnSubscribing() {
        DashboardActivity activity = home();
        Utility prefs = new Utility(app);
        // No identifier is stored before the first subscription.
        assertEquals("", prefs.getSharedValue("unique_device_identifier", ""));
        OSSubscriptionState unsubscribed = new OSSubscriptionState(false, null);
        activity.onOSSubscriptionChanged(new OSSubscriptionStateChanges(unsubscribed, new OSSubscriptionState(true, "player-1")));
        assertEquals("player-1", prefs.getSharedValue("unique_device_identifier", ""));
        // A later subscription with another player id leaves the stored one unchanged.
        activity.onOSSubscriptionChanged(new OSSubscriptionStateChanges(unsubscribed, new OSSubscriptionState(true, "player-2")));
        assertEquals("player-1", prefs.getSharedValue("unique_device_identifier", ""));
    }

    @Test
    public void theSingleChoiceAdapterKeepsOneOptionPerAttribute() {
        DashboardActivity activity = home();
        ListView parent = new ListView(activity);
        // Two options of attribute "1"; Small has no price.
        MenuDetailSingleChoiceAdapter sizes = new MenuDetailSingleChoiceAdapter(activity,
                new ArrayList<>(Arrays.asList(option("Small", null, "11", "1"), option("Large", "2.50", "12", "1"))), 1);
        View small = sizes.getView(0, null, parent);
        View large = sizes.getView(1, null, parent);
        // A null price is shown as $0.00, and 2.50 as $2.50.
        assertEquals(Arrays.asList("Small", "$0.00", "Large", "$2.50"),
                Arrays.asList(text(small, R.id.tv_name), text(small, R.id.tv_price), text(large, R.id.tv_name), text(large, R.id.tv_price)));
        small.findViewById(R.id.rb_single_check).performClick();
        large.findViewById(R.id.rb_single_check).performClick();
        // The views are passed back as convertView, so the adapter rebinds them; after both clicks
        // only Large stays checked.
        assertEquals(Arrays.asList(false, true), Arrays.asList(checked(sizes.getView(0, small, parent)), checked(sizes.getView(1, large, parent))));
        // The shared list keeps one entry for the attribute, holding Large's option id and amount.
        assertEquals(1, AppInstance.liItemAttributesToAdd.size());
        assertEquals("12", AppInstance.liItemAttributesToAdd.get(0).attribute_option_id);
        assertEquals("2.50", AppInstance.liItemAttributesToAdd.get(0).amount);

        // A required attribute with one option picks it by itself, once however often it is shown.
        MenuDetailSingleChoiceAdapter sauce = new MenuDetailSingleChoiceAdapter(activity,
                new ArrayList<>(Arrays.asList(option("Salsa", "0.75", "21", "2"))), 1);
        View salsa = sauce.getView(0, null, parent);
        // Rebinding the same view does not add the option a second time.
        sauce.getView(0, salsa, parent);
        assertTrue(checked(salsa));
        // The entry for attribute "2" comes after the kept size choice, which makes two entries.
        assertEquals(2, AppInstance.liItemAttributesToAdd.size());
        assertEquals("21", AppInstance.liItemAttributesToAdd.get(1).attribute_option_id);
    }

    private DashboardActivity home() {
        DashboardActivity activity = TestApp.launch(new Intent(app, DashboardActivity.class));
        ListView list = activity.findViewById(R.id.lv_restaurantList);
        // Returns once the location list's adapter is set, so the rows can be read and tapped.
        TestApp.waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    private void tapLocation(DashboardActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_restaurantList);
        // The row view is built by the adapter so that the click carries a real row, as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.currentFragment(activity);
    }

    private void clickCall(DashboardActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_restaurantList);
        list.getAdapter().getView(position, null, list).findViewById(R.id.b_row_call).performClick();
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper runs whatever the click posted, such as a fragment change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDialed(DashboardActivity activity, String number) {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // such as the slider's timed page turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> shownTexts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            View field = view.findViewById(id);
            texts.add(field.getVisibility() == View.VISIBLE ? ((TextView) field).getText().toString() : null);
        }
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.rb_single_check)).isChecked();
    }

    private static ItemDetailAttributeOption option(String name, String price, String optionId, String attributeId) {
        ItemDetailAttributeOption option = new ItemDetailAttributeOption();
        option.attribute_option = name;
        option.price = price;
        option.attribute_option_id = optionId;
        option.attribute_id = attributeId;
        option.item_detail_id = "7";
        return option;
    }
}
