// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served): sign-in is not available in
// this build, so authorize always calls back failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available in this build"));
    }

    /** No authorization is ever pending, so no result is ours. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
