/*
 * Stand-in for the Twitter sign-in service (Twitter Kit core 3.x), which cannot be had here. It is
 * a plain class written from the calls the app makes; no sign-in ever succeeds.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
