/*
 * Keeps the video-chat VIP flag in session shared preferences, where it defaults to false if never
 * written. setSubscribed reinitialises the ad config and restarts the application only when the
 * stored value actually changes and the caller asks for a restart.
 */
package chat.meet.date.me.videochat.subscription;

import pelmelin.core.app.VLCoreApplication;

public final class VideoChatSubscriptionOperations {

    private static final String KEY_SUBSCRIBED = "isVideoChatVip";

    public static void setSubscribed(boolean subscribed, boolean isRestartApp) {
        // This must be read before putBoolean. Otherwise prev would already equal subscribed, and
        // the restart branch could never run.
        final boolean prev = isSubscribed();
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean(KEY_SUBSCRIBED, subscribed);
        if (prev != subscribed && isRestartApp) {
            VLCoreApplication.getInstance().getAdConfig().reInitialize();
            VLCoreApplication.getInstance().restartApplication();
        }
    }

    public static boolean isSubscribed() {
        return VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean(KEY_SUBSCRIBED, false);
    }

}
