/*
 * Decides whether SmartLock is enabled and stores the answer, so every later call reads the saved
 * flag instead of deciding again.
 */
package chat.meet.date.me.utils;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

import pelmelin.core.app.VLCoreApplication;

public class SmartLockManager {
    private static final String KEY_SMART_LOCK_AB_TEST = "smartLockEnabled";
    private static final int ROLLOUT_PERCENTAGE = 100;

    public static boolean isSmartLockEnabled() {
        VLCoreApplication application = VLCoreApplication.getInstance();
        if (application.getPersistentSharedPreferencesManager().contains(KEY_SMART_LOCK_AB_TEST)) {
            return application.getPersistentSharedPreferencesManager().getBoolean(KEY_SMART_LOCK_AB_TEST, false);
        }
        // The decision is seeded from the hash of the device's ANDROID_ID plus 23, so the same id
        // always gives the same result; an empty id seeds 23. With ROLLOUT_PERCENTAGE at 100 and
        // nextInt(100) giving 0 to 99, every device is enrolled.
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        int hash = TextUtils.isEmpty(androidId) ? 0 : androidId.hashCode();
        hash += 23; // random prime number
        Random random = new Random(hash);
        int nextInt = random.nextInt(100);
        boolean isEnrolled = nextInt < ROLLOUT_PERCENTAGE;
        // Because the result is stored, a later change to ROLLOUT_PERCENTAGE does not affect
        // devices that have already been decided.
        application.getPersistentSharedPreferencesManager().putBoolean(KEY_SMART_LOCK_AB_TEST, isEnrolled);
        Log.d("SmartLock", String.valueOf(isEnrolled));
        return isEnrolled;
    }
}
