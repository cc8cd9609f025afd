/*
 * Stand-in for the OneSignal push service (3.x API), which cannot be had here. It is a plain
 * class written from the calls the app makes: the device is never subscribed and has no push
 * user id; observers are kept, but no change is ever reported to them.
 */
package com.onesignal;

import java.util.ArrayList;
import java.util.List;

public class OneSignal {
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();

    private OneSignal() {
    }

    /** Keeps the observer; the subscription never changes here, so it is never called. */
    public static synchronized void addSubscriptionObserver(OSSubscriptionObserver observer) {
        if (observer != null && !subscriptionObservers.contains(observer)) {
            subscriptionObservers.add(observer);
        }
    }

    /** The current state: not subscribed, no user id. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(false, null));
    }
}
