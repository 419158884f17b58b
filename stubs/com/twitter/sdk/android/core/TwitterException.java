// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served): a failed Twitter operation.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
