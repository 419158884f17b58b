/*
 * Keeps a per-placement buffer of preloaded native ads and adapts how many ads it aims to hold.
 * popAd drops expired ads from the head, removes the next ad and may raise mQueueCapacity by one.
 * restoreAds then tops up toward capacity: it computes how many ads are missing and calls pushAd
 * once for each, with a growing delay. pushAd chains each load after the latest one already posted
 * on mHandler. onAdLoaded and onError settle each load: a success is either handed to
 * NativeAdNotifier or queued, and a failure halves capacity and, after mMaxSize failures in a row,
 * pauses loading. Nothing is served until initialize has run, and that waits for the global
 * impression count to reach mMinImpression.
 */
package pelmelin.core.advertisement.nativead.queue;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;

import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.NativeAdNotifier;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.util.GoogleAnalyticsProxy;
import pelmelin.core.util.TestingRuntimeException;

public abstract class NativeAdQueue implements INativeAdQueue {
    /**
     * Length of the failure pause: onError sets mUnavailableUntil this many milliseconds ahead,
     * and pushAd drops any load that would start before then.
     */
    private static final int BREAK_LENGTH = 60000;
    protected static final int LOAD_INTERVAL_SHORT = 50;
    protected static final int LOAD_INTERVAL_LONG = 1000;

    protected final Context mContext;
    protected final String mPlacementId;
    /**
     * Ready ads, oldest at the head; only onAdLoaded adds to it, while popAd, peekUnexpiredAd and
     * destroy remove from it.
     */
    protected final Queue<ScheduledNativeAd> mNativeAdQueue = new LinkedList<>();
    /**
     * Built with the no-argument constructor, so the load runnables run on the Looper of the
     * thread that created the queue.
     */
    private final Handler mHandler;
    int mMinSize;
    int mInitialSize;
    int mMaxSize;
    boolean _transient;
    /**
     * Target for queued plus loading ads. It starts at the initial size and initialize resets it
     * to mMinSize. popAd raises it by one step, and onError halves it but never below mMinSize.
     */
    private int mQueueCapacity;
    /**
     * Permission for one capacity step: set when the queue fills to capacity or capacity is lifted
     * from zero, and used up by the next growth in popAd.
     */
    private boolean mEnlargeable;
    /**
     * Loads posted but not yet settled; restoreAds counts them so pending loads are not requested
     * again.
     */
    private int mInProgress;
    private int mConsecutiveFailNumber;
    private volatile long mUnavailableUntil;
    /**
     * Epoch millis of the latest planned load start, so pushAd can place new loads after the ones
     * already posted.
     */
    private volatile long mLoadSchedule;
    private boolean mInitialized;
    private boolean mDestroyed;

    private final NativeAdProviderType mType;

    private int mMinImpression;
    private int mMaxFail;
    private int mMaxConsecutiveFail;

    @Override
    public void destroy() {
        // Set first so later load callbacks return early and other calls reach
        // throwDestroyedException.
        mDestroyed = true;

        while (!mNativeAdQueue.isEmpty()) {
            final ScheduledNativeAd ad = mNativeAdQueue.poll();
            ad.destroy();
        }
    }

    protected NativeAdQueue(final Context context, final NativeAdQueueConfig config) {
        mContext = context;
        mPlacementId = config.placementID;
        mHandler = new Handler();
        mType = config.type;
        mMinSize = config.minimumSize;
        mInitialSize = config.initialSize;
        mQueueCapacity = mInitialSize;
        mMaxSize = config.maximumSize;
        _transient = config._transient;
        mMinImpression = config.minImpression;
        mMaxFail = config.maxFail;
        mMaxConsecutiveFail = config.maxConsecutiveFail;

        // With a zero initial size the queue stays uninitialized until the first popAd or an
        // explicit initialize call.
        if (mInitialSize > 0) {
            initialize();
        }
    }

    @Override
    public synchronized ScheduledNativeAd popAd() {
        if (mDestroyed) {
            throwDestroyedException();
            return null;
        }

        // The first request only starts initialization and returns null; ads become available on
        // later calls once loads complete.
        if (!mInitialized) {
            AdLogger.log(2, "A native ad is requested from " + this + " but the queue is not initialized yet.");

            initialize();
            return null;
        }

        final ScheduledNativeAd ad = peekUnexpiredAd();
        if (ad != null) {
            AdLogger.log(2, ad + " is popped from queue " + this);

            mNativeAdQueue.poll();
            // Example: mMinSize 2, capacity 2, mMaxSize 4 and mEnlargeable set. Popping a queue of
            // 2 down to 1 raises capacity to max(3, 2) = 3 and clears the flag. The next step then
            // waits until the queue fills to 3 again.
            if (mNativeAdQueue.size() == mMinSize - 1 && mQueueCapacity < mMaxSize) {
                // A zero capacity is lifted to max(1, mMinSize) and immediately allows one further
                // step.
                if (mQueueCapacity == 0) {
                    mQueueCapacity = Math.max(mQueueCapacity + 1, mMinSize);
                    mEnlargeable = true;
                    AdLogger.log(2, "Queue capacity of " + this + " is increased to " + mQueueCapacity);
                } else if (mEnlargeable) {
                    mQueueCapacity = Math.max(mQueueCapacity + 1, mMinSize);
                    mEnlargeable = false;
                    AdLogger.log(2, "Queue capacity of " + this + " is increased to " + mQueueCapacity);
                }
            }
        }

        // Runs even when no ad was available, so every request tops loading up toward capacity.
        restoreAds();
        return ad;
    }

    @Override
    public synchronized ScheduledNativeAd popAdTransient() {
        if (mDestroyed) {
            throwDestroyedException();
            return null;
        }

        // Unlike popAd, this returns null without starting initialization when the queue is
        // non-transient or uninitialized.
        if (!_transient) {
            return null;
        }

        if (!mInitialized) {
            return null;
        }

        return popAd();
    }

    private synchronized ScheduledNativeAd peekUnexpiredAd() {
        if (mDestroyed) {
            throwDestroyedException();
            return null;
        }

        // Expired head ads are destroyed and dropped until a live ad or an empty queue remains;
        // the live ad stays queued for the caller to poll.
        while (true) {
            final ScheduledNativeAd ad = mNativeAdQueue.peek();
            if (ad != null && ad.isExpired()) {
                AdLogger.log(5, ad + "is destroyed since it is expired.");
                mNativeAdQueue.poll();
                ad.destroy();
                continue;
            }

            return ad;
        }
    }

    private synchronized void pushAd(long loadInterval) {
        if (mDestroyed) {
            throwDestroyedException();
            return;
        }

        final long startPlanned = System.currentTimeMillis() + loadInterval;

        // A load that would start inside the failure pause is dropped without being counted in
        // mInProgress.
        if (startPlanned <= mUnavailableUntil) {
            AdLogger.log(5, "Native ad will not be loaded since " + this + " is not available for next " + (mUnavailableUntil - System.currentTimeMillis()) + "ms.");
            return;
        }

        mInProgress++;

        // Loads are chained. Example: with mLoadSchedule at now+5000, pushAd(1000) moves it to
        // now+6000 and posts with a 6000 ms delay instead of 1000.
        if (mLoadSchedule < startPlanned) {
            mLoadSchedule = startPlanned;
            AdLogger.log(2, "Native ad will be loaded for " + this + " in " + loadInterval + "ms. # of loading native ads: " + mInProgress);

            mHandler.postDelayed(getLoadRunnable(), loadInterval);
        } else {
            mLoadSchedule += loadInterval;
            loadInterval = mLoadSchedule - System.currentTimeMillis();
            AdLogger.log(2, "Native ad will be loaded for " + this + " in " + loadInterval + "ms. # of loading native ads: " + mInProgress);

            mHandler.postDelayed(getLoadRunnable(), loadInterval);
        }
    }

    private synchronized void restoreAds() {
        if (mDestroyed) {
            throwDestroyedException();
            return;
        }

        // Loading stops once the tracker's totals for this placement exceed either failure limit;
        // counts equal to a limit still load.
        if (mMaxFail < AdStatTracker.getNativeTracker().getFailCount(mPlacementId) || mMaxConsecutiveFail < AdStatTracker.getNativeTracker().getConsecutiveFailCount(mPlacementId)) {
            return;
        }

        int loadInterval = getLoadInterval();

        // Example: capacity 3 with one ad queued and one loading gives missing 1. Successive
        // pushes get delays of one, two, three intervals and so on.
        final int missing = mQueueCapacity - (mNativeAdQueue.size() + mInProgress);
        if (missing > 0) {
            AdLogger.log(4, "Loading " + missing + " native ad(s) for queue " + this);
            for (int i = 0; i < missing; i++) {
                pushAd(loadInterval);
                loadInterval += getLoadInterval();
            }
        }
    }

    public synchronized void onError(String message) {
        if (mDestroyed) {
            return;
        }

        AdLogger.log(6, "Native ad could not be loaded for " + this + ": " + message);
        AdStatTracker.getNativeTracker().onLoadFailed(mPlacementId);
        // No restoreAds here; the freed slot is refilled by the next popAd or the next load that
        // NativeAdNotifier takes directly.
        mInProgress--;
        // Example with mMinSize 2: a capacity of 5 becomes 2, and a capacity of 3 becomes 1, which
        // is clamped back to 2.
        mQueueCapacity /= 2;
        if (mQueueCapacity < mMinSize) {
            mQueueCapacity = mMinSize;
        }
        AdLogger.log(2, "Queue capacity of " + this + " is decreased to " + mQueueCapacity);
        mConsecutiveFailNumber++;
        if (mConsecutiveFailNumber < mMaxSize) {
            return;
        }

        mUnavailableUntil = System.currentTimeMillis() + BREAK_LENGTH;
        AdLogger.log(2, "Consecutive fail number of " + this + " is reached to max capacity of the queue, will be unavailable for next " + BREAK_LENGTH + "ms");

        // Analytics fire only on the failure that reaches mMaxSize, while each further failure in
        // the streak pushes the pause out again.
        if (mConsecutiveFailNumber == mMaxSize) {
            GoogleAnalyticsProxy.sendNativeAdQueueConsecutiveFails(mPlacementId, mConsecutiveFailNumber);
        }
    }

    public synchronized void onAdLoaded(ScheduledNativeAd ad) {
        if (mDestroyed) {
            return;
        }

        AdStatTracker.getNativeTracker().onAdLoaded(mPlacementId);
        mInProgress--;
        // A success ends the failure streak that onError counts toward the pause.
        mConsecutiveFailNumber = 0;

        ad.setPlacementId(mPlacementId);
        ad.setType(mType);

        AdLogger.log(4, "Native ad " + ad + " is loaded.");

        // When notifyAdLoaded returns true the ad is handed off rather than queued, so restoreAds
        // requests a replacement; otherwise it is buffered.
        if (NativeAdNotifier.getInstance().notifyAdLoaded(mPlacementId, ad)) {
            restoreAds();
        } else {
            mNativeAdQueue.add(ad);
            // Filling to capacity permits one capacity step in popAd.
            if (mNativeAdQueue.size() == mQueueCapacity) {
                mEnlargeable = true;
            }
            if (mNativeAdQueue.size() == mMaxSize && mMaxSize != mMinSize) {
                GoogleAnalyticsProxy.sendNativeAdQueueReachedMaxEvent(mPlacementId, mMaxSize);
            }

            AdLogger.log(4, "Native ad " + ad + " is added to queue " + this);
        }
    }

    public void initialize() {
        if (mDestroyed) {
            throwDestroyedException();
            return;
        }

        if (mInitialized) {
            return;
        }

        if (mMinImpression <= AdStatTracker.getNativeTracker().getTotalImpression()) {
            AdLogger.log(4, "Initializing queue " + this);
            mInitialized = true;
            // Overrides the constructor's initial size, so loading starts at mMinSize ads.
            mQueueCapacity = mMinSize;

            restoreAds();
        }
    }

    @Override
    public void resize(int initial, int min, int max) {
        mInitialSize = initial;
        mMinSize = min;
        mMaxSize = max;
    }

    @Override
    public NativeAdProviderType getType() {
        return mType;
    }

    @Override
    public boolean isEmpty() {
        return mNativeAdQueue.isEmpty();
    }

    @Override
    public boolean hasTransientAds() {
        return mInitialized && _transient;
    }

    @Override
    public String toString() {
        return mPlacementId + "@" + getType() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Maps the provider type to a loader subclass; any type not listed falls back to
     * FacebookNativeAdQueue.
     */
    public static INativeAdQueue fromPreferences(final Context context, final NativeAdQueueConfig config) {
        switch (config.type) {
            case FACEBOOK_ADS_MANAGER:
                return new FacebookAdsManagerQueue(context, config);
            case ADMOB:
                return new AdMobNativeAdQueue(context, config, 3);
            case ADMOB_CONTENT:
                return new AdMobNativeAdQueue(context, config, 2);
            case ADMOB_APP_INSTALL:
                return new AdMobNativeAdQueue(context, config, 1);
        }

        return new FacebookNativeAdQueue(context, config);
    }

    /**
     * Callers return right after this call, so the queue is left untouched whether or not it
     * throws.
     */
    protected void throwDestroyedException() {
        TestingRuntimeException.throwException("Native Ad Queue is destroyed!");
    }

    /**
     * Base step between staggered loads in restoreAds; it is public and non-final, so subclasses
     * can override it.
     */
    public int getLoadInterval() {
        return LOAD_INTERVAL_LONG;
    }

    /**
     * pushAd takes a new runnable from here for every load it posts on mHandler.
     */
    protected abstract Runnable getLoadRunnable();
}
