// Stand-in for Google Analytics' Tracker (play-services-analytics-impl, not served): accepts hits and
// drops them.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
