/*
 * Collects ad impression, click and stat events into a JSON batch and posts each batch to the
 * server. The public log methods turn their arguments into strings and pass them to
 * registerNativeAdEvent. That method keeps one batch in the state field and writes it to
 * persistent preferences after each event recorded without error. On first use it restores the
 * batch from there, so queued events survive process restarts. A batch holds device and app header
 * fields plus an info array of entries built by getNativeAdStatInfo. It is sent and replaced by an
 * empty one when it reaches ten entries, after a gap of more than twenty seconds since the
 * previous event, when the caller asks for an immediate send, or when the session user id changes.
 */
package pelmelin.core.statistics;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.device.yearclass.YearClass;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.InterstitialAdProviderType;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.util.ArrayUtils;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.StringUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class NativeAdStatisticsProxy {

    /**
     * Key of the array holding the queued event entries inside a batch.
     */
    public static final String KEY_INFO = "info";

    public static final String EVENT_IMPRESSION = "IMPRESSION";
    public static final String EVENT_UNSUCCESSFUL_CLICK = "UNSUCCESSFUL_CLICK";
    public static final String EVENT_CLICK = "CLICK";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_GOOGLE_ADS_ID = "googleAdsId";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_MODEL = "model";
    private static final String KEY_OS = "os";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_NATIVE_AD_STATISTICS = "nativeAdStats";
    private static final String KEY_EVENT = "event";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_INDEX = "index";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_PLACEMENT_ID = "placementId";
    private static final String KEY_AD_BOARD = "adBoard";
    private static final String KEY_CONFIG_IDENTIFIER = "adConfigIdentifier";

    /**
     * Batch size that forces a send; it is compared with ==, so the send happens exactly when the
     * tenth entry is added.
     */
    private static final int QUEUE_CAPACITY = 10;
    /**
     * Largest allowed gap, 20 000 ms, between two events; a longer gap sends the batch that holds
     * the newer event.
     */
    private static final int QUEUE_INTERVAL_MS = 20 * 1000;

    /**
     * Current unsent batch; null until the first event, when it is loaded from persistent
     * preferences.
     */
    private JSONObject state;

    /**
     * Interstitial impressions send the batch at once when the ad config's force flag is set;
     * String.valueOf turns a null board or provider into the text null.
     */
    public void logImpression(StaticAdBoardAddress boardAddress, int index, InterstitialAdProviderType provider, String placementId, String...tags) {
        registerNativeAdEvent(String.valueOf(boardAddress),
                index,
                String.valueOf(provider),
                placementId,
                EVENT_IMPRESSION,
                VLCoreApplication.getInstance().getAdConfig().isForceStatsByInterstitialImpression(),
                tags);
    }

    /**
     * Clicks are also reported as the analytics event Ads_Click with the provider's readable name
     * and the board's enum name; unlike the String.valueOf calls, these need non-null arguments.
     */
    public void logClick(StaticAdBoardAddress boardAddress, int index, InterstitialAdProviderType provider, String placementId, String...tags) {
        VLCoreApplication.getInstance().sendGAEvent("Ads_Click", provider.humanReadableName, boardAddress.name(), 1L);
        registerNativeAdEvent(String.valueOf(boardAddress),
                index,
                String.valueOf(provider),
                placementId,
                EVENT_CLICK,
                false,
                tags);
    }

    /**
     * Banner events have no slot, so index is always 0, and they never force an immediate send.
     */
    public void logImpression(StaticAdBoardAddress boardAddress, BannerAdProviderType provider, String placementId, String...tags) {
        registerNativeAdEvent(String.valueOf(boardAddress),
                0,
                String.valueOf(provider),
                placementId,
                EVENT_IMPRESSION,
                false,
                tags);
    }

    public void logClick(StaticAdBoardAddress boardAddress, BannerAdProviderType provider, String placementId, String...tags) {
        VLCoreApplication.getInstance().sendGAEvent("Ads_Click", provider.humanReadableName, boardAddress.name(), 1L);
        registerNativeAdEvent(String.valueOf(boardAddress),
                0,
                String.valueOf(provider),
                placementId,
                EVENT_CLICK,
                false,
                tags);
    }

    /**
     * Native impressions force a send only when one tag is exactly Interstitial and the config
     * force flag is on; tags must not be null because the loop iterates over it.
     */
    public void logImpression(String boardAddress, int index, NativeAdProviderType provider, String placementId, String...tags) {
        boolean isInterstitial = false;

        for (String tag : tags) {
            if ("Interstitial".equals(tag)) {
                isInterstitial = true;
                break;
            }
        }

        registerNativeAdEvent(boardAddress,
                index,
                String.valueOf(provider),
                placementId,
                EVENT_IMPRESSION,
                isInterstitial && VLCoreApplication.getInstance().getAdConfig().isForceStatsByInterstitialImpression(),
                tags);
    }

    /**
     * For a native click tagged Interstitial the analytics label is the provider name followed by
     * Interstitial, so a provider named X reports XInterstitial.
     */
    public void logClick(String boardAddress, int index, NativeAdProviderType provider, String placementId, String...tags) {
        String key = provider.humanReadableName;

        for (String tag : tags) {
            if ("Interstitial".equals(tag)) {
                key += "Interstitial";
                break;
            }
        }

        VLCoreApplication.getInstance().sendGAEvent("Ads_Click", key, boardAddress, 1L);
        registerNativeAdEvent(boardAddress,
                index,
                String.valueOf(provider),
                placementId,
                EVENT_CLICK,
                false,
                tags);
    }

    public void logStat(String boardAddress, String placementId) {
        // With five arguments, eventName is null and tags is empty, so extend yields a one-element
        // array holding null, which getNativeAdStatInfo drops as an empty tag.
        logStat(boardAddress, 0, null, placementId, null);
    }

    /**
     * Stat records use the event type STAT and carry their own name as the last tag, after the
     * caller's tags.
     */
    public void logStat(String boardAddress, int index, String provider, String placementId, String eventName, String...tags) {
        registerNativeAdEvent(boardAddress,
                index,
                provider,
                placementId,
                "STAT",
                false,
                ArrayUtils.extend(tags, eventName));
    }

    /**
     * Time of the last event recorded without error, used for the 20 second gap check; it starts
     * at 0, so the first event after this object is created always triggers a send.
     */
    public long lastRecordTime;

    /**
     * Synchronized because state and lastRecordTime are read and replaced in several steps per
     * call. Does nothing when statistics are disabled in the ad config.
     */
    public synchronized void registerNativeAdEvent(String adBoardAddress, int index, String provider, String placementId, String eventType, boolean stopImmediately, String... tags) {
        if (!VLCoreApplication.getInstance().getAdConfig().isStatisticsEnabled()) return;

        AdLogger.log(4, "Native ad event registered {"
                + "event=" + eventType
                + ", adBoard=" + adBoardAddress
                + ", index=" + index
                + ", provider=" + provider
                + ", placementId=" + placementId
                + ", tags=" + StringUtils.valueOf(tags) + "}");

        VLCoreSharedPrefManager sharedPrefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        SessionSharedPreferencesManager spManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();

        if (state == null) {
            // A missing preference yields an empty object, and text that will not parse also falls
            // back to an empty object, so the stored batch is dropped.
            String serialized = sharedPrefManager.getString(KEY_NATIVE_AD_STATISTICS, "{}");

            try {
                state = new JSONObject(serialized);
            } catch (Exception e) {
                state = new JSONObject();
            }
        }

        // A batch belongs to one user id: when the session id differs from the stored one, a batch
        // with at least one entry is sent as it is and a new one is started, so two users' events
        // never share a batch.
        if (!spManager.getUserId().equals(state.optString(KEY_USER_ID, null))) {
            if (state.length() != 0 && state.optJSONArray(KEY_INFO) != null && state.optJSONArray(KEY_INFO).length() > 0) sendToServer(state.toString());
            state = new JSONObject();
        }

        try {
            // Header fields are written only into a fresh batch, so they describe the device and
            // config at the time of the batch's first event.
            if (state.length() == 0) {
                state.put(KEY_USER_ID, spManager.getUserId());
                state.put(KEY_GOOGLE_ADS_ID, VLCoreApplication.getInstance().getGoogleAdvertisingId());
                state.put(KEY_BRAND, android.os.Build.BRAND);
                state.put(KEY_MODEL, android.os.Build.MODEL);
                state.put(KEY_APP_NAME, VLCoreApplication.getInstance().getResources().getString(VLCoreSDK.string.native_ad_stats_app_name));
                state.put(KEY_OS, "android");
                state.put(KEY_SDK_VERSION, android.os.Build.VERSION.SDK_INT);
                state.put(KEY_CONFIG_IDENTIFIER, VLCoreApplication.getInstance().getAdConfig().getVersion());
            }

            // The app version is rewritten on every event, so a batch reports the version current
            // at its newest event.
            state.put(KEY_APP_VERSION, ContextUtils.getVersionCode());

            JSONArray queue = state.optJSONArray(KEY_INFO);

            if (queue == null) {
                queue = new JSONArray();
                state.put(KEY_INFO, queue);
            }

            long current = System.currentTimeMillis();

            // A null board or a negative index is only recorded as a crash-report breadcrumb; the
            // event is still queued.
            if (adBoardAddress == null || index < 0) {
                FirebaseCrashlytics.getInstance().log("NativeAdStatisticsProxy adBoardAddress=" + adBoardAddress);
                FirebaseCrashlytics.getInstance().log("NativeAdStatisticsProxy index=" + index);
            }

            queue.put(getNativeAdStatInfo(adBoardAddress, index, provider, placementId, eventType, current, tags));

            // Example: with lastRecordTime at 100 000 and an event at 125 000, the gap is 25 000 >
            // 20 000, so the batch is sent even if it holds one entry. The replacement is empty,
            // so the next event writes the header again.
            if (queue.length() == QUEUE_CAPACITY || (current - lastRecordTime) > QUEUE_INTERVAL_MS || stopImmediately) {
                sendToServer(state.toString());
                state = new JSONObject();
            }

            // After a send this stores the empty object. Any exception inside this try ends the
            // call quietly, leaving the stored copy and lastRecordTime as they were.
            sharedPrefManager.putString(KEY_NATIVE_AD_STATISTICS, state.toString());
            lastRecordTime = current;
        } catch (Exception e) {

        }
    }

    /**
     * Posts the batch as the form field stats to the android/nativeadstats endpoint. The listeners
     * only log, and nothing here queues the events again after a failure.
     */
    private void sendToServer(String json) {
        AdLogger.log(2, "Log is sending to start" + json);

        Map<String, String> params = new HashMap<>();
        params.put("stats", json);

        VolleyProxy.getDefaultVolleyProxy().sendSecureRequestOnce(
                Request.Method.POST, "android/nativeadstats", params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        AdLogger.log(2, "Ad log is sent successfully");
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AdLogger.log(2, "Error when sending ad log: " + error.getMessage());
                    }
                }, false);
    }

    /**
     * Writes the same header fields as a fresh batch, plus the app version, into an object the
     * caller supplies; a JSONException keeps the fields already put.
     */
    public static void fillState(JSONObject o) {
        try {
            o.put(KEY_USER_ID, VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId());
            o.put(KEY_GOOGLE_ADS_ID, VLCoreApplication.getInstance().getGoogleAdvertisingId());
            o.put(KEY_BRAND, android.os.Build.BRAND);
            o.put(KEY_MODEL, android.os.Build.MODEL);
            o.put(KEY_APP_NAME, VLCoreApplication.getInstance().getResources().getString(VLCoreSDK.string.native_ad_stats_app_name));
            o.put(KEY_OS, "android");
            o.put(KEY_SDK_VERSION, android.os.Build.VERSION.SDK_INT);
            o.put(KEY_CONFIG_IDENTIFIER, VLCoreApplication.getInstance().getAdConfig().getVersion());
            o.put(KEY_APP_VERSION, ContextUtils.getVersionCode());
        } catch (JSONException e) {

        }
    }

    /**
     * Builds one entry of the info array. Tags come in this order: connection class, device year
     * class, the ad config's global tags, then the caller's non-empty tags; a null tags array is
     * accepted here.
     */
    public static JSONObject getNativeAdStatInfo(String adBoardAddress, int index, String provider, String placementId, String eventType, long current, String[] tags) throws JSONException {
        JSONObject o = new JSONObject();
        // String.valueOf keeps the adBoard key present even for a null board, while a null
        // provider or placement id leaves its key out, since JSONObject.put removes a key given
        // null.
        o.put(KEY_AD_BOARD, String.valueOf(adBoardAddress));
        o.put(KEY_INDEX, index);
        o.put(KEY_PROVIDER, provider);
        o.put(KEY_PLACEMENT_ID, placementId);
        o.put(KEY_TIMESTAMP, current);
        o.put(KEY_EVENT, eventType);

        JSONArray temp = new JSONArray();

        temp.put("Connection Class " + ConnectionClassManager.getInstance().getCurrentBandwidthQuality());

        int deviceYear = YearClass.get(VLCoreApplication.getInstance());
        temp.put("Device Year " + deviceYear);

        for (String tag : VLCoreApplication.getInstance().getAdConfig().getTags()) {
            temp.put(tag);
        }

        if (tags != null && tags.length != 0) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) temp.put(tag);
            }
        }

        o.put(KEY_TAGS, temp);
        return o;
    }

}
