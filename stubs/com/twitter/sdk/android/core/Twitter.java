// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served): keeps the configuration;
// sign-in is not available (see identity/TwitterAuthClient).
package com.twitter.sdk.android.core;

public final class Twitter {

    static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
