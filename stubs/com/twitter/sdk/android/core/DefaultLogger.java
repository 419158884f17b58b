// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served): a log level setting; the stand-in logs nothing.
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
