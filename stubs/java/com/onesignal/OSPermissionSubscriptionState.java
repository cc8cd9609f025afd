/*
 * Stand-in for the OneSignal push service (3.x API), which cannot be had here. It is a plain
 * class written from the calls the app makes: the device is never subscribed and has no push
 * user id; observers are kept, but no change is ever reported to them.
 */
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus;

    public OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
