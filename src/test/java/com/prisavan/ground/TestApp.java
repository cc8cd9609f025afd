package com.prisavan.ground;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.utils.Constants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.RestaurantServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app: starts the replacement server where the app's base_url
 * points for each test class, forgets the app's static state before each test, starts the app's
 * activity as an installed (signed) app, and runs the main looper until the app's server
 * callbacks have arrived.
 */
public abstract class TestApp {
    public static RestaurantServer server;

    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        start();
    }

    @AfterClass
    public static void stopServer() {
        stop();
    }

    @Before
    public void forgetAppState() {
        resetAppState();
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

    /**
     * Forgets what an earlier test left in the app's static state (the server's answers and the
     * flags), as a fresh start of the app would.
     */
    public static void resetAppState() {
        try {
            for (Class<?> holder : new Class<?>[]{AppInstance.class, Constants.ConditionalConstant.class}) {
                for (Field field : holder.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        Class<?> type = field.getType();
                        field.set(null, type == boolean.class ? Boolean.FALSE : type == String.class ? ""
                                : type == ArrayList.class ? new ArrayList<>() : null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts DashboardActivity with the intent, as Android starts an installed app, which is signed. */
    public static DashboardActivity launch(Intent intent) {
        return start(intent).get();
    }

    /** Like launch, with the controller that moves the started activity through its lifecycle. */
    public static ActivityController<DashboardActivity> start(Intent intent) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("30820001")};
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup();
    }

    /** The screen DashboardActivity shows in its fragment container. */
    public static Fragment currentFragment(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.frmlayout);
    }

    /** The message of the newest popup (Utility.errorPopup and the app's other alert dialogs), or null. */
    public static String latestPopupMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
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
