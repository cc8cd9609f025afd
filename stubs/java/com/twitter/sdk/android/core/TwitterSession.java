/*
 * Stand-in for the Twitter sign-in service (Twitter Kit core 3.x), which cannot be had here. It is
 * a plain class written from the calls the app makes; no sign-in ever succeeds.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
