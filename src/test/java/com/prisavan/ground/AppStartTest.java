/*
 * Starts the app the way a device launcher would and checks its first screen. The launch intent
 * comes from the package manager, and TestApp.launch brings the activity up. The test waits for
 * the location list's adapter before reading it. Each row is flattened by texts into its visible
 * strings, joined with " | " and printed beside the restaurant name, and then the name and a count
 * of three rows are asserted.
 */
package com.prisavan.ground;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The README's start command: starts the replacement server, opens the launcher activity that the
 * manifest names, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestApp {
    @Test
    public void launcherShowsTheRestaurantAndItsLocations() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = TestApp.launch(launch);
        // Fails if the activity that came up is not the class the launch intent's component names.
        assertEquals(launch.getComponent().getClassName(), activity.getClass().getName());

        TextView name = activity.findViewById(R.id.tv_restaurant_name);
        ListView locations = activity.findViewById(R.id.lv_restaurantList);
        TestApp.waitUntil(() -> locations.getAdapter() != null);

        List<String> rows = new ArrayList<>();
        ListAdapter adapter = locations.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so each row's texts come
            // from its own view.
            rows.add(String.join(" | ", texts(adapter.getView(i, null, locations))));
        }
        System.out.println("First screen (" + activity.getClass().getSimpleName() + "): " + name.getText());
        for (String row : rows) {
            System.out.println("  " + row);
        }
        assertEquals("Corner Table Kitchen", name.getText().toString());
        assertEquals(3, rows.size());
    }

    /**
     * Collects texts depth first, with a view's own text before its children's and the children in
     * index order. A view that is GONE or INVISIBLE drops out together with its whole subtree, and
     * empty TextViews add nothing.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
