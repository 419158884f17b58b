/*
 * Creates banners for requested placements, starts their loads and routes each result to a waiting
 * listener, all behind one shared instance with synchronized methods. Its mode is fixed when it is
 * built. With buffering on, each placement keeps a stack of waiting listeners, and the newest
 * listener is served first. It also keeps a queue of loaded banners nobody claimed, and later
 * requests are served from it. With buffering off, each banner is mapped to the listener that
 * requested it. The provider also listens for native ads and passes one to a listener when any is
 * waiting for that placement.
 */
package pelmelin.core.advertisement.banner;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.banner.BannerStyle;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.advertisement.banner.model.AdMobBanner;
import pelmelin.core.advertisement.banner.model.CustomWebBanner;
import pelmelin.core.advertisement.banner.model.FacebookBanner;
import pelmelin.core.advertisement.banner.model.NativeBanner;
import pelmelin.core.advertisement.banner.model.VLBanner;
import pelmelin.core.advertisement.banner.model.VLBannerListener;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.NativeAdNotifier;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

public class BannerProvider implements VLBannerListener, NativeAdNotifier.NativeAdListener {

    private static BannerProvider instance;

    public static BannerProvider getInstance() {
        if (instance == null) {
            instance = new BannerProvider();
        }
        return instance;
    }

    /**
     * Loaded banners that no listener claimed, per placement, handed out in the order they
     * arrived.
     */
    private Map<String, Queue<VLBanner>> bannerQueueMap = new HashMap<>();
    /**
     * Listeners waiting per placement; a result goes to the most recently pushed one.
     */
    private Map<String, Stack<BannerProviderListener>> waitingStackMap = new HashMap<>();
    /**
     * Unbuffered mode only: the listener that requested each banner, or null once that listener
     * unregistered.
     */
    private Map<VLBanner, BannerProviderListener> waitingMap = new HashMap<>();
    /**
     * Read once here; onBannerLoaded instead rereads the config setting when deciding whether to
     * buffer.
     */
    private boolean bufferEnabled;

    private BannerProvider() {
        // Registers itself so native ads reach onNativeAdLoaded.
        NativeAdNotifier.getInstance().addListener(this);
        bufferEnabled = VLCoreApplication.getInstance().getAdConfig().isBannerBufferEnabled();
    }

    public synchronized void loadBanner(BannerMetadata bannerMetadata, Activity activity, ViewGroup container, BannerProviderListener listener) {
        // When banners are disabled, this returns without ever calling back the listener.
        if (!VLCoreApplication.getInstance().getAdConfig().isBannerEnabled()) {
            return;
        }

        AdLogger.log(Log.DEBUG, bannerMetadata.placementId + " is requested by " + listener);

        if (bufferEnabled) {
            Queue<VLBanner> bannerQueue = bannerQueueMap.get(bannerMetadata.placementId);
            // A buffered banner is handed over at once and no new load starts.
            if (bannerQueue != null && !bannerQueue.isEmpty()) {
                AdLogger.log(Log.DEBUG, bannerMetadata.placementId + " is already in the buffer.");
                listener.onBannerLoaded(bannerQueue.poll());
                return;
            }

            AdLogger.log(Log.DEBUG, listener + " is waiting for " + bannerMetadata.placementId + "to be loaded.");

            Stack<BannerProviderListener> loadStack = waitingStackMap.get(bannerMetadata.placementId);
            if (loadStack == null) {
                loadStack = new Stack<>();
                waitingStackMap.put(bannerMetadata.placementId, loadStack);
            }
            // Pushed before the load starts; the result for this placement goes to whichever
            // listener is on top then, not necessarily this one.
            loadStack.push(listener);
        }
        VLBanner banner = null;
        // Native style ignores the provider field; otherwise the banner class follows the
        // provider.
        if (bannerMetadata.style == BannerStyle.NATIVE) {
            banner = new NativeBanner(bannerMetadata, this);
        } else {
            switch (bannerMetadata.provider) {
                case FACEBOOK:
                    banner = new FacebookBanner(activity.getApplicationContext(), bannerMetadata, this);
                    break;
                case ADMOB:
                    banner = new AdMobBanner(activity.getApplicationContext(), bannerMetadata, this);
                    break;
                case WEB:
                    banner = new CustomWebBanner(activity.getApplicationContext(), bannerMetadata, this);
                    break;
            }
        }
        // The mapping must exist before load() so the callback can find this listener.
        if (!bufferEnabled) {
            waitingMap.put(banner, listener);
        }
        banner.load();
    }

    @Override
    public synchronized void onBannerLoaded(String placementId, VLBanner banner) {
        // A banner already on screen that loads again is a refresh, so it is not handed to anyone.
        if (banner.isDisplayed()) {
            AdLogger.log(Log.DEBUG, placementId + " is refreshed.");
            return;
        }

        AdLogger.log(Log.DEBUG, placementId + " is loaded.");
        // containsKey is used because a null value marks an unregistered requester; that load is
        // logged as unused, and in both cases the entry is then dropped.
        if (waitingMap.containsKey(banner)) {
            BannerProviderListener listener = waitingMap.get(banner);
            if (listener != null) {
                AdLogger.log(Log.DEBUG, placementId + " is redirected to listener.");
                listener.onBannerLoaded(banner);
            } else {
                AdLogger.log(Log.DEBUG, placementId + " is loaded but not used.");
                banner.logUnusedLoad();
            }
            waitingMap.remove(banner);
        } else {
            Stack<BannerProviderListener> loadStack = waitingStackMap.get(placementId);
            if (loadStack != null && !loadStack.isEmpty()) {
                BannerProviderListener listener = loadStack.pop();

                AdLogger.log(Log.DEBUG, placementId + " is redirected to listener.");
                listener.onBannerLoaded(banner);
            } else if (VLCoreApplication.getInstance().getAdConfig().isBannerBufferEnabled()) {
                Queue<VLBanner> bannerQueue = bannerQueueMap.get(placementId);
                if (bannerQueue == null) {
                    bannerQueue = new LinkedList<>();
                    bannerQueueMap.put(placementId, bannerQueue);
                }
                bannerQueue.add(banner);
                AdLogger.log(Log.DEBUG, "No listener is waiting for the " + placementId + ", added to buffer.");
            } else {
                AdLogger.log(Log.DEBUG, placementId + " is loaded but not used.");
                banner.logUnusedLoad();
            }
        }
    }

    @Override
    public synchronized void onBannerLoadFailed(String placementId, VLBanner banner) {
        AdLogger.log(Log.DEBUG, placementId + " is failed to load.");

        // Failures follow the same routing as loads; when no listener waits in buffered mode, the
        // failure is only logged.
        if (waitingMap.containsKey(banner)) {
            BannerProviderListener listener = waitingMap.get(banner);
            if (listener != null) {
                listener.onBannerLoadFailed();
            }
            waitingMap.remove(banner);
        } else {
            Stack<BannerProviderListener> loadStack = waitingStackMap.get(placementId);
            if (loadStack != null && !loadStack.isEmpty()) {
                BannerProviderListener listener = loadStack.pop();
                AdLogger.log(Log.DEBUG, listener + " is notified for the error.");
                listener.onBannerLoadFailed();
            }
        }
    }

    /**
     * Queues a listener without starting any load; it is served by the next banner or native ad
     * that arrives for this placement.
     */
    public synchronized void waitNativeBanner(String placementId, BannerProviderListener bannerProviderListener) {
        AdLogger.log(Log.DEBUG, bannerProviderListener + " is waiting for native banner: " + placementId);

        Stack<BannerProviderListener> loadStack = waitingStackMap.get(placementId);
        if (loadStack == null) {
            loadStack = new Stack<>();
            waitingStackMap.put(placementId, loadStack);
        }
        loadStack.push(bannerProviderListener);
    }

    /**
     * Removes the listener from every stack. In the unbuffered map the entry is set to null rather
     * than removed, so the banner's later result is logged as unused and then cleaned up. setValue
     * during entrySet iteration is not a structural change.
     */
    public synchronized void unregisterListener(BannerProviderListener listener) {
        AdLogger.log(Log.DEBUG, listener + " stopped to listen BannerProvider");

        for (Stack<BannerProviderListener> stack : waitingStackMap.values()) {
            stack.remove(listener);
        }
        for (Map.Entry<VLBanner, BannerProviderListener> entry : waitingMap.entrySet()) {
            if (entry.getValue() == listener) {
                entry.setValue(null);
            }
        }
    }

    @Override
    public synchronized boolean onNativeAdLoaded(String placementId, ScheduledNativeAd scheduledNativeAd) {
        // Claims the native ad only when a listener is waiting, returning true to mark it consumed
        // and false to leave it for other handlers.
        if (waitingStackMap.get(placementId) != null && !waitingStackMap.get(placementId).isEmpty()) {
            BannerAdProviderType bannerAdProviderType = null;
            switch (scheduledNativeAd.getType()) {
                case FACEBOOK:
                    bannerAdProviderType = BannerAdProviderType.FACEBOOK;
                    break;
                case ADMOB_CONTENT:
                case ADMOB_APP_INSTALL:
                    bannerAdProviderType = BannerAdProviderType.ADMOB;
            }
            // The new banner is not in waitingMap, so onBannerLoaded pops the newest waiting
            // listener for it.
            onBannerLoaded(placementId, new NativeBanner(placementId, scheduledNativeAd, bannerAdProviderType, this));
            return true;
        } else {
            return false;
        }
    }
}
