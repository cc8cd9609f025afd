/*
 * Stand-in for the OneSignal push service (3.x API), which cannot be had here. It is a plain
 * class written from the calls the app makes: the device is never subscribed and has no push
 * user id; observers are kept, but no change is ever reported to them.
 */
package com.onesignal;

public class OSSubscriptionState {
    private final boolean subscribed;
    private final String userId;

    public OSSubscriptionState(boolean subscribed, String userId) {
        this.subscribed = subscribed;
        this.userId = userId;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{subscribed=" + subscribed + ", userId=" + userId + "}";
    }
}
