package pelmelin.core.advertisement.nativead;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;

/**
 * Notifies listeners of loaded native ads. They can pick ads from ad networks that are not supported by them.
 */
public class NativeAdNotifier {
    /**
     * Created lazily on first getInstance call; the constructor is public, so separately built
     * notifiers do not share this listener set.
     */
    private static NativeAdNotifier instance;

    private Set<NativeAdListener> listeners;

    public NativeAdNotifier() {
        listeners = new HashSet<>();
    }

    public static NativeAdNotifier getInstance() {
        if (instance == null) {
            instance = new NativeAdNotifier();
        }
        return instance;
    }

    /**
     * @param listener a new listener will receive notifications
     */
    public synchronized void addListener(NativeAdListener listener) {
        // A HashSet ignores a listener already added (by equals), so adding twice still yields one
        // notification.
        listeners.add(listener);
        AdLogger.log(Log.VERBOSE, listener + " is listening to NativeAdNotifier, " +
                "total listeners: " + listeners.size());
    }
    /**
     * @param listener the listener will no longer receive notifications
     */
    public synchronized void removeListener(NativeAdListener listener) {
        listeners.remove(listener);
        AdLogger.log(Log.VERBOSE, listener + " stopped to listen NativeAdNotifier, " +
                "total listeners: " + listeners.size());
    }

    /**
     * Notifies listeners.
     * @return true if an listener received ad successfully and consumed it.
     */
    public synchronized boolean notifyAdLoaded(String forPlacementId,
                                               ScheduledNativeAd ad) {
        // With no listeners the ad is reported as not consumed.
        if (listeners.isEmpty()) {
            return false;
        }
        AdLogger.log(Log.VERBOSE, "Checking if " + ad + " is requested by listeners.");
        // Stops at the first listener that consumes the ad. HashSet order is unspecified, so which
        // listener wins is not defined. Listeners run while this lock is held and must not add or
        // remove listeners from the callback, because changing the set during iteration throws
        // ConcurrentModificationException.
        for (NativeAdListener listener : listeners) {
            if (listener.onNativeAdLoaded(forPlacementId, ad)) {
                AdLogger.log(Log.VERBOSE, ad + " is suitable for " + listener);
                return true;
            }
        }
        AdLogger.log(Log.VERBOSE, ad + " is not suitable for any of " + listeners.size() +
                " listener(s)");
        return false;
    }

    public interface NativeAdListener {
        /**
         * @return true if listener consumed the ad; otherwise false
         */
        boolean onNativeAdLoaded(String forPlacementId, ScheduledNativeAd ad);
    }
}
