/*
 * Stand-in for the Twitter sign-in service (Twitter Kit core 3.x), which cannot be had here. It is
 * a plain class written from the calls the app makes; no sign-in ever succeeds.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
