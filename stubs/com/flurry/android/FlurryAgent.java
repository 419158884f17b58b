// Stand-in for Flurry Analytics (com.flurry.android:analytics; the served 12.x lacks init(Context,String)
// and setLogEnabled): accepts sessions, events and user data and drops them.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, boolean timed) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventName) {
    }

    public static void setGender(byte gender) {
    }

    public static void setAge(int age) {
    }
}
