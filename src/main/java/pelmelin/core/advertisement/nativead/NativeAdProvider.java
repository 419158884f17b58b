/*
 * Keeps one native ad queue per placement ID, built from the ad configuration, and serves ads from
 * them through getAd. When a placement's own queue yields nothing, it falls back to any queue of
 * the same provider group. It also holds one ad reserved for the native interstitial activity. At
 * most once per calendar day, as recorded in session preferences, it loads a separate
 * app-of-the-day ad through the Facebook ads SDK. After destroy, most accessors call
 * throwDestroyedException and, should that return, answer null or false.
 */
package pelmelin.core.advertisement.nativead;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.model.FacebookNativeAd;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.queue.INativeAdQueue;
import pelmelin.core.advertisement.nativead.queue.NativeAdQueue;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.DateUtils;
import pelmelin.core.util.TestingRuntimeException;

/**
 * The only entry point you can get native ads ({@link #getAd(String)}).
 */
public class NativeAdProvider {
    /**
     * Session preference key holding the formatted date on which the app of the day was last
     * shown.
     */
    public static final String KEY_APP_OF_THE_DAY = "appOfTheDay";

    /**
     * Keyed by placement ID; filled in the constructor and lazily by getAd, and emptied by
     * destroy.
     */
    private Map<String, INativeAdQueue> mNativeAdQueues;
    /**
     * Read by the SDK listener callbacks, which can arrive after destroy because loading is
     * asynchronous.
     */
    private boolean destroyed;
    /**
     * Native ad reserved for the native interstitial activity.
     */
    private ScheduledNativeAd reservedNativeAd;
    /**
     * Stays null until the SDK reports a successful load.
     */
    private ScheduledNativeAd appOfTheDay;

    /**
     * Should we display a new app of the day or is it already displayed today?
     */
    private boolean shouldDisplayAppOfTheDay;

    public NativeAdProvider() {
        AdLogger.log(Log.VERBOSE, "Initializing NativeAdProvider...");

        // True only when the feature is enabled and today's formatted date differs from the one
        // saved by onAppOfTheDayDisplayed, so a day that already showed the ad skips loading it.
        shouldDisplayAppOfTheDay = VLCoreApplication.getInstance().getAdConfig().isAppOfTheDayEnabled() &&
                !DateUtils.toString(System.currentTimeMillis()).equals(VLCoreApplication.getInstance()
                        .getSessionSharedPreferencesManager().getString(KEY_APP_OF_THE_DAY, ""));
        if (shouldDisplayAppOfTheDay) {
            NativeAd nativeAd = new NativeAd(VLCoreApplication.getInstance(),
                    VLCoreApplication.getInstance().getAdConfig().getAppOfTheDayPlacementId());
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Errors that arrive after destroy are dropped without logging.
                    if (destroyed) {
                        return;
                    }
                    AdLogger.log(Log.ERROR, "App of the Day could not be loaded: " + adError.getErrorCode() +
                            "-" + adError.getErrorMessage());
                    Log.d(KEY_APP_OF_THE_DAY, adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load that finishes after destroy releases the SDK ad at once instead of
                    // storing it, since destroy has already run and will not see it.
                    if (destroyed) {
                        ad.destroy();
                        return;
                    }
                    AdLogger.log(Log.INFO, "App of the Day is loaded.");
                    appOfTheDay = new FacebookNativeAd((NativeAd) ad, false);
                    // Tagged with the app-of-the-day placement and the Facebook type so it carries
                    // the same fields as queue-supplied ads.
                    appOfTheDay.setPlacementId(VLCoreApplication.getInstance().getAdConfig().getAppOfTheDayPlacementId());
                    appOfTheDay.setType(NativeAdProviderType.FACEBOOK);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            AdLogger.log(Log.INFO, "Loading App of the Day...");
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
        }

        // Queues are built after the app-of-the-day request starts; its callbacks never touch this
        // map.
        mNativeAdQueues = new HashMap<>();
        // A config list naming the same placement twice resizes the first queue instead of
        // creating a second one.
        for (NativeAdQueueConfig queuePreferences : VLCoreApplication.getInstance().getAdConfig().getNativeQueuePreferences()) {
            instantiateQueue(queuePreferences);
        }
    }

    /**
     * Sets the flag first so that late SDK callbacks and later calls see it, then releases the
     * app-of-the-day ad, the reserved ad and every queue.
     */
    public void destroy() {
        destroyed = true;
        if (appOfTheDay != null) {
            appOfTheDay.destroy();
            appOfTheDay = null;
        }
        if (reservedNativeAd != null) {
            reservedNativeAd.destroy();
            reservedNativeAd = null;
        }
        for (INativeAdQueue nativeAdQueue : mNativeAdQueues.values()) {
            nativeAdQueue.destroy();
        }
        mNativeAdQueues.clear();
    }

    /**
     * @return an {@link ScheduledNativeAd} if it can find
     * a similar one from another queue; otherwise null.
     */
    private ScheduledNativeAd getSimilarAds(String placementId) {
        if (destroyed) {
            throwDestroyedException();
            return null;
        }
        // A placement without a queue gets the NONE type's group, so only queues sharing that
        // group are searched.
        int group = getNativeAdProviderGroup(placementId);
        ScheduledNativeAd nativeAd;
        // HashMap order is unspecified, so when several same-group queues hold ads, which one
        // supplies the alternative is not fixed. The requesting placement's own queue is in the
        // group too and is also asked through popAdTransient.
        for (INativeAdQueue nativeAdQueue : mNativeAdQueues.values()) {
            if (nativeAdQueue.getType().group == group) {
                nativeAd = nativeAdQueue.popAdTransient();
                if (nativeAd != null) {
                    AdLogger.log(Log.VERBOSE, nativeAd + " from " + nativeAdQueue + " is used as an " +
                            "alternative to " + placementId);
                    return nativeAd;
                }
            }
        }
        return null;
    }

    public int getNativeAdProviderGroup(String placementId) {
        INativeAdQueue queue = mNativeAdQueues.get(placementId);
        // After destroy the lookup result is ignored, so every placement reports the NONE group;
        // this method does not call throwDestroyedException.
        queue = destroyed ? null : queue;
        return  (queue != null ? queue.getType() : NativeAdProviderType.NONE).group;
    }

    /**
     * @return a native ad if it is available in ad queue for the placementId;
     * if it is not available, then a similar one will be returned; it may be null.
     */
    public ScheduledNativeAd getAd(String placementId) {
        if (destroyed) {
            throwDestroyedException();
            return null;
        }
        ScheduledNativeAd nativeAd = null;
        // With native ads disabled in the config, no queue is touched and null is returned.
        if (VLCoreApplication.getInstance().getAdConfig().isNativeAdEnabled()) {
            INativeAdQueue queue = mNativeAdQueues.get(placementId);
            if (queue != null) {
                nativeAd = queue.popAd();
            } else {
                NativeAdQueueConfig queuePreference = VLCoreApplication.getInstance().getAdConfig()
                        .getNativeQueuePreference(placementId);
                if (queuePreference != null) {
                    // A configured placement seen for the first time gets its queue now, but that
                    // queue gives nothing on this call, so the ad can only come from a similar
                    // queue. Unconfigured placements get no queue at all.
                    instantiateQueue(queuePreference);
                }
            }

            if (nativeAd == null) {
                nativeAd = getSimilarAds(placementId);
            }

            if (nativeAd == null) {
                AdLogger.log(Log.VERBOSE, "There is no native ad for placementId " + placementId);
            } else {
                AdLogger.log(Log.INFO, nativeAd + " is used for native ad for placementId " + placementId);
            }
        }
        return nativeAd;
    }

    /**
     * Instantiates a native ad queue. If there is already a queue for placement id, it just
     * resizes it.
     */
    private void instantiateQueue(NativeAdQueueConfig queueConfig) {
        if (destroyed) {
            throwDestroyedException();
            return;
        }
        // An existing queue is resized in place rather than replaced.
        INativeAdQueue queue = mNativeAdQueues.get(queueConfig.placementID);
        if (queue == null) {
            AdLogger.log(Log.INFO, "Queue of " + queueConfig.placementID + "@" + queueConfig.type +
                    " is instantiated as initial size: " + queueConfig.initialSize +
                    ", minimum size: " + queueConfig.minimumSize + ", maximum size: " + queueConfig.maximumSize);
            mNativeAdQueues.put(queueConfig.placementID, NativeAdQueue.fromPreferences(VLCoreApplication.getInstance(),
                    queueConfig));
        } else {
            AdLogger.log(Log.WARN, "Queue of " + queueConfig.placementID + "@" + queueConfig.type +
                    " is already instantiated, resizing to " +
                    "initial size: " + queueConfig.initialSize + ", " +
                    "minimum size: " + queueConfig.minimumSize + ", " +
                    "maximum size: " + queueConfig.maximumSize);
            queue.resize(queueConfig.initialSize, queueConfig.minimumSize, queueConfig.maximumSize);
        }
    }
    
    /**
     * Reserve a new native ad to display in the native interstitial activity.
     * @return true if the reservation is completed, otherwise false
     */
    public boolean reserve(String placementId) {
        // Overwrites the previous reservation even when getAd returns null, so a failed reserve
        // leaves no reserved ad.
        reservedNativeAd = getAd(placementId);
        if(reservedNativeAd != null) {
            AdLogger.log(Log.VERBOSE, reservedNativeAd + " is reserved for native interstitial activity");
            return true;
        }
        AdLogger.log(Log.WARN, "There is no native ad to reserve for native interstitial activity");
        return false;
    }

    public ScheduledNativeAd getReservedNativeAd() {
        if (destroyed) {
            throwDestroyedException();
            return null;
        }
        return reservedNativeAd;
    }

    /**
     * Only drops the reference and does not destroy the ad. Unlike the other guards, it carries on
     * after throwDestroyedException, which only means null is assigned.
     */
    public void clearReservedNativeAd() {
        if (destroyed) {
            throwDestroyedException();
        }
        reservedNativeAd = null;
    }

    public ScheduledNativeAd getAppOfTheDay() {
        if (destroyed) {
            throwDestroyedException();
            return null;
        }
        return appOfTheDay;
    }

    public void onAppOfTheDayDisplayed() {
        if (destroyed) {
            throwDestroyedException();
            return;
        }
        AdLogger.log(Log.INFO, "App of the Day is displayed.");
        // Clearing the flag hides the ad for the rest of this provider's life; the saved date
        // stops a new provider from loading it again on the same day.
        shouldDisplayAppOfTheDay = false;
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putString(KEY_APP_OF_THE_DAY,
                DateUtils.toString(System.currentTimeMillis()));
    }

    public boolean shouldDisplayAppOfTheDay() {
        if (destroyed) {
            throwDestroyedException();
            return false;
        }
        // Both must hold: the ad has not yet been shown today and the load has finished.
        return (shouldDisplayAppOfTheDay && appOfTheDay != null);
    }

    /**
     * Determines whether an ad is available for immediate use for surface
     */
    public boolean isNativeAdAvailable(String placementId) {
        if (destroyed) {
            throwDestroyedException();
            return false;
        }
        // Looks only at the placement's own queue, so getAd may still find a similar ad when this
        // returns false.
        INativeAdQueue queue = mNativeAdQueues.get(placementId);
        return queue != null && !queue.isEmpty();
    }

    /**
     * Determines if surface's placement id can use same native ads of this placement id.
     */
    public boolean placementIdsMatch(String surfacePlacementId, String thisPlacementId) {
        if (destroyed) {
            throwDestroyedException();
            return false;
        }
        // Equal IDs match without any queue check. Otherwise the groups must match, and this
        // placement's queue must exist and report transient ads.
        if (surfacePlacementId.equals(thisPlacementId)) {
            return true;
        } else {
            // we may support the other surface if they use same ad network
            return getNativeAdProviderGroup(surfacePlacementId) ==
                    getNativeAdProviderGroup(thisPlacementId) &&
                    (mNativeAdQueues.get(thisPlacementId) != null && mNativeAdQueues.get(thisPlacementId)
                            .hasTransientAds());
        }
    }

    /**
     * Whether this throws depends on TestingRuntimeException, so callers still return a default
     * value after calling it.
     */
    private void throwDestroyedException() {
        TestingRuntimeException.throwException("Native Ad Provider is destroyed!");
    }

    public static class NativeAdProviderException extends Exception {

    }
}
