/*
 * Writes ad debug output to logcat under one tag and shows toasts, but only after enableLogger has
 * been called; until then both methods do nothing.
 */
package pelmelin.core.advertisement.log;

import android.util.Log;
import android.widget.Toast;

import pelmelin.core.app.VLCoreApplication;

public class AdLogger {
    private final static String TAG = "AdLogger";

    private static boolean sDebug;

    public static void enableLogger() {
        sDebug = true;
    }

    public static void log(int level, String message) {
        if (sDebug) {
            Log.println(level, TAG, message);
        }
    }

    public static void showToast(String message) {
        if (sDebug) {
            // Uses the application instance as context, so no activity is needed.
            Toast toast = Toast.makeText(VLCoreApplication.getInstance(), message, Toast.LENGTH_SHORT);
            toast.show();
            log(Log.INFO, message);
        }
    }
}
