// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served): gives the configuration passed to
// Twitter.initialize (null before it).
package com.twitter.sdk.android.core;

public final class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.config == null ? null : Twitter.config.authConfig;
    }
}
