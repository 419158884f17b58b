/*
 * Attaches usage counters to Firebase Crashlytics reports as custom keys and log lines. initialize
 * seeds every page-view and orientation key with its "less" bucket and a zero count, and records
 * the device year class. updateCrashlyticsLogsAndKeys (once per page view) and
 * updateOrientationChange then raise the counters. Lifetime counts live in a private
 * SharedPreferences file, and per-session counts come from counters on the application object.
 * Each update writes both a bucket string, chosen by comparing the count with a threshold, and the
 * raw count.
 */
package chat.meet.date.me.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import chat.meet.date.me.app.DateMeApplication;

import com.facebook.device.yearclass.YearClass;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtils {

    /**
     * Both update methods open this preferences file. The lifetime counters are stored there as
     * ints under the same names ("pv_all", "orient_all") that Crashlytics receives as string
     * bucket keys, but the two stores are separate.
     */
    public static final String SHARED_PREFERENCES_NAME = "CrashlyticsPreferences";
    public static final String PAGE_VIEW_ALL_KEY = "pv_all";
    public static final String PAGE_VIEW_ALL_NUM_KEY = "pv_all_num";
    public static final String PAGE_VIEW_ALL_MORE = "pv_all_more_10";
    public static final String PAGE_VIEW_ALL_LESS = "pv_all_less_10";
    /**
     * A count equal to the threshold already picks the MORE bucket: 9 gives "pv_all_less_10", 10
     * gives "pv_all_more_10".
     */
    public static final int PAGE_VIEW_ALL_THRESHOLD = 10;
    public static final String PAGE_VIEW_SESSION_KEY = "pv_session";
    public static final String PAGE_VIEW_SESSION_NUM_KEY = "pv_session_num";
    public static final String PAGE_VIEW_SESSION_LESS = "pv_session_less_5";
    public static final String PAGE_VIEW_SESSION_MORE = "pv_session_more_5";
    public static final int PAGE_VIEW_SESSION_THRESHOLD = 5;

    public static final String ORIENTATION_ALL_KEY = "orient_all";
    public static final String ORIENTATION_ALL_NUM_KEY = "orient_all_num";
    public static final String ORIENTATION_ALL_MORE = "orient_all_more_10";
    public static final String ORIENTATION_ALL_LESS = "orient_all_less_10";
    /**
     * Preference key holding the last orientation seen; updateOrientationChange reads it with -1
     * as the "nothing stored yet" marker.
     */
    public static final String ORIENTATION_LATEST_KEY = "orient_latest_value";
    public static final int ORIENTATION_ALL_THRESHOLD = 10;
    public static final String ORIENTATION_SESSION_KEY = "orient_session";
    public static final String ORIENTATION_SESSION_NUM_KEY = "orient_session_num";
    public static final String ORIENTATION_SESSION_LESS = "orient_session_less_5";
    public static final String ORIENTATION_SESSION_MORE = "orient_session_more_5";
    public static final int ORIENTATION_SESSION_THRESHOLD = 5;

    public static final String CONNECTION_KBS_PER_SECOND_KEY = "connection_kbs_per_second";
    public static final String CONNECTION_CLASS_KEY = "connection_class";
    public static final String DEVICE_YEAR_CLASS_KEY = "device_year";
    public static final String FACEBOOK_INSTALLED_KEY = "facebook_installed";

    /**
     * Gives every counter key a value up front, so a crash before the first update still reports a
     * "less" bucket and zero counts. YearClass.get estimates the device's year class from its
     * hardware.
     */
    public static void initialize(Context context) {

        FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_ALL_KEY, PAGE_VIEW_ALL_LESS);
        FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_SESSION_KEY, PAGE_VIEW_SESSION_LESS);
        FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_ALL_NUM_KEY, 0);
        FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_SESSION_NUM_KEY, 0);

        FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_ALL_KEY, ORIENTATION_ALL_LESS);
        FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_SESSION_KEY, ORIENTATION_SESSION_LESS);
        FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_ALL_NUM_KEY, 0);
        FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_SESSION_NUM_KEY, 0);

        FirebaseCrashlytics.getInstance().setCustomKey(DEVICE_YEAR_CLASS_KEY, YearClass.get(context));
    }

    /**
     * Counts one page view and refreshes the related keys and logs. The argument is only
     * concatenated into a log line, so its toString() is used, and null logs as "null".
     */
    public static void updateCrashlyticsLogsAndKeys(Object object) {

        SharedPreferences sharedPreferences = DateMeApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The default of 0 makes the first call store and report 1. apply() writes asynchronously,
        // and the incremented local value is what gets reported.
        int pageViewAllValue = sharedPreferences.getInt(PAGE_VIEW_ALL_KEY, 0);
        pageViewAllValue++;
        editor.putInt(PAGE_VIEW_ALL_KEY, pageViewAllValue);
        editor.apply();
        if (pageViewAllValue < PAGE_VIEW_ALL_THRESHOLD) {
            FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_ALL_KEY, PAGE_VIEW_ALL_LESS);
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_ALL_KEY, PAGE_VIEW_ALL_MORE);
        }

        // The application object increments and returns the session counter, so the session bucket
        // follows the same threshold rule with 5: 4 gives less, 5 gives more.
        int pageViewSessionValue = DateMeApplication.getInstance().incrementAndGetPageView();
        if (pageViewSessionValue < PAGE_VIEW_SESSION_THRESHOLD) {
            FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_SESSION_KEY, PAGE_VIEW_SESSION_LESS);
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_SESSION_KEY, PAGE_VIEW_SESSION_MORE);
        }

        // Raw counts are sent alongside the buckets, so reports carry the exact number as well as
        // the coarse group.
        FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_ALL_NUM_KEY, pageViewAllValue);
        FirebaseCrashlytics.getInstance().setCustomKey(PAGE_VIEW_SESSION_NUM_KEY, pageViewSessionValue);

        FirebaseCrashlytics.getInstance().log("Activity_Name " + object);
        // Heap figures are in KiB, using integer division: totalMemory is the heap currently
        // allocated and maxMemory is the heap limit.
        FirebaseCrashlytics.getInstance().log("Memory_Total_Act " + String.valueOf(Runtime.getRuntime().totalMemory() / 1024));
        FirebaseCrashlytics.getInstance().log("Memory_Max_Act " + String.valueOf(Runtime.getRuntime().maxMemory() / 1024));

        // Reads the "lang" session preference that DateMeUtils.changeLanguage and checkLanguage
        // write, and reports "not_set" when none is stored.
        String language = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getString("lang", "not_set");
        FirebaseCrashlytics.getInstance().setCustomKey("language", language);

        // The bandwidth quality is sent as its string form, and the download speed is sent as a
        // number, both as current at this page view.
        FirebaseCrashlytics.getInstance().setCustomKey(CONNECTION_CLASS_KEY,
                String.valueOf(ConnectionClassManager.getInstance().getCurrentBandwidthQuality()));
        FirebaseCrashlytics.getInstance().setCustomKey(CONNECTION_KBS_PER_SECOND_KEY,
                ConnectionClassManager.getInstance().getDownloadKBitsPerSecond());
    }

    /**
     * The argument must not be null, because getClass() is called on it. Only the class name is
     * logged, not toString().
     */
    public static void logRestoreInstanceState(Object object) {
        FirebaseCrashlytics.getInstance().log("Restore_Instance_State " + object.getClass().getName());
    }

    /**
     * The first call only records the orientation and counts nothing. Later calls count a change
     * only when the value differs from the stored one: stored 1 then 2 increments and stores 2,
     * and a second 2 does nothing.
     */
    public static void updateOrientationChange(int newOrientation) {

        SharedPreferences sharedPreferences = DateMeApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int latestOrientation = sharedPreferences.getInt(ORIENTATION_LATEST_KEY, -1);

        if (latestOrientation == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(ORIENTATION_LATEST_KEY, newOrientation);
            editor.apply();
        } else {

            if (newOrientation != latestOrientation) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Lifetime change count, with the same threshold rule as page views: 9 gives
                // "orient_all_less_10" and 10 gives "orient_all_more_10".
                int orientationAllValue = sharedPreferences.getInt(ORIENTATION_ALL_KEY, 0);
                orientationAllValue++;
                editor.putInt(ORIENTATION_ALL_KEY, orientationAllValue);
                // The new orientation is stored in the same apply() as the count, so the next call
                // compares against it.
                editor.putInt(ORIENTATION_LATEST_KEY, newOrientation);
                editor.apply();
                if (orientationAllValue < ORIENTATION_ALL_THRESHOLD) {
                    FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_ALL_KEY, ORIENTATION_ALL_LESS);
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_ALL_KEY, ORIENTATION_ALL_MORE);
                }

                // The session change count comes from the application object. It is incremented
                // only here, on an actual change.
                int orientationSessionValue = DateMeApplication.getInstance().incrementOrientationChange();
                if (orientationSessionValue < ORIENTATION_SESSION_THRESHOLD) {
                    FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_SESSION_KEY, ORIENTATION_SESSION_LESS);
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_SESSION_KEY, ORIENTATION_SESSION_MORE);
                }

                FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_ALL_NUM_KEY, orientationAllValue);
                FirebaseCrashlytics.getInstance().setCustomKey(ORIENTATION_SESSION_NUM_KEY, orientationSessionValue);
            }
        }
    }
}
