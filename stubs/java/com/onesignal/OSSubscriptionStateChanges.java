/*
 * Stand-in for the OneSignal push service (3.x API), which cannot be had here. It is a plain
 * class written from the calls the app makes: the device is never subscribed and has no push
 * user id; observers are kept, but no change is ever reported to them.
 */
package com.onesignal;

public class OSSubscriptionStateChanges {
    private final OSSubscriptionState from;
    private final OSSubscriptionState to;

    public OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }

    public OSSubscriptionState getFrom() {
        return from;
    }

    public OSSubscriptionState getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "{from=" + from + ", to=" + to + "}";
    }
}
