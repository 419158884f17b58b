/*
 * Persists one boolean under KEY_NAVIGATE_USING_BACK in persistent preferences: the setter stores
 * true, remove deletes the key, and navigatedUsingBack reads false whenever the key is absent.
 */
package chat.meet.date.me.videochat.helpers;

import pelmelin.core.app.VLCoreApplication;

public class VideoChatSharedPrefHelper {
    public static final String KEY_NAVIGATE_USING_BACK = "navigatedUsingBackButton";

    public static void setNavigationWithBackArrow() {
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean(KEY_NAVIGATE_USING_BACK, true);
    }

    public static void removeNavigationWithBackArrow() {
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().remove(KEY_NAVIGATE_USING_BACK);
    }

    public static boolean navigatedUsingBack() {
        return VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean(KEY_NAVIGATE_USING_BACK, false);
    }
}
