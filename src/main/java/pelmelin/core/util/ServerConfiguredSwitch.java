/*
 * Copies feature flags from a server-supplied JSON object into shared preferences, and static
 * getters read them back. updateServerConfiguredSwitches writes each flag under the same key its
 * getter reads, with the same default, so a flag missing from the JSON reads the same as one never
 * fetched. Most flags live in the persistent preference store. The in-app update settings, the
 * share/like toggles and the config id go to the session store. The Firebase blocking flag is
 * written through its setter, so a change also switches Firebase Analytics collection.
 */
package pelmelin.core.util;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.VLCoreSharedPrefManager;

public class ServerConfiguredSwitch {

    /**
     * Number of seconds in one day (24 × 60 × 60 = 86400), used as the default update check
     * frequency.
     */
    public static final long DAY_SECS = 86400;

    /**
     * Shared by the writer and isVideoChatEnabled so both use the same preference key, which also
     * matches the JSON field name.
     */
    public static final String KEY_VIDEO_CHAT_ENABLED = "videoChatEnabled";

    public static final long DEFAULT_IN_APP_UPDATE_CHECK_FREQUENCY = DAY_SECS;
    /**
     * Fallback used by updateServerConfiguredSwitches, so in-app updates stay off unless the
     * server sends true.
     */
    public static final boolean DEFAULT_IN_APP_UPDATE_ALLOWED = false;

    /**
     * Every call overwrites each top-level flag: a key missing from keyboardObject stores its
     * default rather than keeping the previous value, e.g. omitting feature_credit_enabled stores
     * true. keyboardObject must be non-null, since it is dereferenced directly.
     */
    public static void updateServerConfiguredSwitches(JSONObject keyboardObject) {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        prefManager.putBoolean("feature_gcm_acknowledge_enabled", keyboardObject.optBoolean("feature_gcm_acknowledge_enabled", false));
        prefManager.putBoolean("feature_trending_photo_enabled", keyboardObject.optBoolean("feature_trending_photo_enabled", false));
        prefManager.putBoolean("feature_google_translate_enabled", keyboardObject.optBoolean("feature_google_translate_enabled", true));
        prefManager.putBoolean("feature_credit_enabled", keyboardObject.optBoolean("feature_credit_enabled", true));
        prefManager.putBoolean("animations_enabled", keyboardObject.optBoolean("animations_enabled", true));
        prefManager.putBoolean(KEY_VIDEO_CHAT_ENABLED, keyboardObject.optBoolean(KEY_VIDEO_CHAT_ENABLED, false));
        prefManager.putBoolean("video_chat_enabled_faf", keyboardObject.optBoolean("video_chat_enabled_faf", false));
        prefManager.putBoolean("ads_settings_enabled", keyboardObject.optBoolean("ads_settings_enabled", true));
        prefManager.putBoolean("related_ads_enabled", keyboardObject.optBoolean("related_ads_enabled", false));

        prefManager.putBoolean("send_GCMAttempt_event", keyboardObject.optBoolean("send_GCMAttempt_event", true));
        // Goes through the setter rather than putBoolean so that a changed value also turns
        // Firebase Analytics collection on or off; an unchanged value writes nothing.
        setFirebaseAutoCollectedEventsBlocked(keyboardObject.optBoolean("block_firebase_auto_collected_events", false));

        // From here on the same prefManager variable points at the session store, so the following
        // keys are not read by the persistent-store getters in this class.
        prefManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        prefManager.putBoolean("in_app_update_allowed", keyboardObject.optBoolean("in_app_update_allowed", DEFAULT_IN_APP_UPDATE_ALLOWED));
        prefManager.putLong("check_update_frequency", keyboardObject.optLong("check_update_frequency", DEFAULT_IN_APP_UPDATE_CHECK_FREQUENCY));
        // The two share/like toggles are only rewritten when the nested object is present; if it
        // is absent their previously stored values stay as they were, unlike the top-level flags.
        JSONObject object = keyboardObject.optJSONObject("toggleOtherSettings");
        if (object != null) {
            prefManager.putBoolean("show_share_with_friends", object.optBoolean("show_share_with_friends", true));
            prefManager.putBoolean("show_like_us", object.optBoolean("show_like_us", true));
        }

        // -1 is stored when the server sends no config id.
        prefManager.putInt("watchman_current_config_id", keyboardObject.optInt("watchman_current_config_id", -1));
    }

    /**
     * Each getter below reads one persistent-store key with the same default the updater uses, so
     * results are consistent even before the first server response.
     */
    public static boolean isGcmAcknowledgeEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("feature_gcm_acknowledge_enabled", false);
    }

    public static boolean isTrendingPhotosEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("feature_trending_photo_enabled", false);
    }

    public static boolean isGoogleTranslateEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("feature_google_translate_enabled", true);
    }

    public static boolean isCreditEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("feature_credit_enabled", true);
    }

    public static boolean isGCMAttemptEventEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("send_GCMAttempt_event", true);
    }

    public static boolean isFirebaseAutoCollectedEventsBlocked() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("block_firebase_auto_collected_events", false);
    }

    public static boolean isAnimationsEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("animations_enabled", true);
    }

    /**
     * Compares with the stored value first, so Firebase collection is toggled only on an actual
     * change; collection is enabled when not blocked, i.e. passing false enables it. Direct calls
     * are overwritten by the next server update.
     */
    public static void setFirebaseAutoCollectedEventsBlocked(boolean isBlocked) {
        boolean oldValue = isFirebaseAutoCollectedEventsBlocked();
        if (oldValue != isBlocked) {
            VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
            prefManager.putBoolean("block_firebase_auto_collected_events", isBlocked);
            VLCoreApplication.getInstance().setFirebaseAnalyticsCollectionEnabled(!isBlocked);
        }
    }

    public static boolean isRelatedAdsEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("related_ads_enabled", false);
    }

    /**
     * Writes the same key updateServerConfiguredSwitches sets, so the next server update replaces
     * this value (with false if the server omits it).
     */
    public static void saveRelatedAdsStatus(final boolean status) {
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("related_ads_enabled", status);
    }

    public static boolean isAdsSettingsEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("ads_settings_enabled", true);
    }

    public static boolean isVideoChatEnabled() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean(KEY_VIDEO_CHAT_ENABLED, false);
    }

    /**
     * Uses a key separate from KEY_VIDEO_CHAT_ENABLED; the two flags are stored and read
     * independently.
     */
    public static boolean isVideoChatEnabledFAF() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        return prefManager.getBoolean("video_chat_enabled_faf", false);
    }
}
