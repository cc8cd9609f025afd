package com.prisavan.ground;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.prisavan.ground.activities.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.RestaurantServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server where the app's base_url points, starts the app's activity as an
 * installed (signed) app, and runs the main looper until the app's server callbacks have arrived.
 */
public final class TestApp {
    public static RestaurantServer server;

    private TestApp() {
    }

    public static RestaurantServer start() {
        server = RestaurantServer.start(8089);
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts DashboardActivity with the intent, as Android starts an installed app, which is signed. */
    public static DashboardActivity launch(Intent intent) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("30820001")};
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
