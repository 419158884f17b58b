/*
 * Counts ad load results and impressions for each of three ad formats, plus one screen view
 * counter shared by all of them. Each format gets its own instance, created on the first call to
 * its getter. Within an instance, load successes and failures are kept per placementId. Those
 * counts give a fill rate and a run of consecutive failures.
 */
package pelmelin.core.advertisement;

import java.util.HashMap;
import java.util.Map;

public class AdStatTracker {

    /**
     * One tracker per ad format; each getter creates its instance on first use and returns that
     * same instance afterwards.
     */
    private static AdStatTracker bannerTracker, interstitialTracker, nativeTracker;
    /**
     * Static, so it is shared by all three trackers rather than kept per format.
     */
    private static int screenView;

    private Map<String, LoadTracker> trackers = new HashMap<>();
    private int totalImpression;

    public static AdStatTracker getNativeTracker() {
        if (nativeTracker == null) {
            nativeTracker = new AdStatTracker();
        }
        return nativeTracker;
    }

    public static AdStatTracker getBannerTracker() {
        if (bannerTracker == null) {
            bannerTracker = new AdStatTracker();
        }
        return bannerTracker;
    }

    public static AdStatTracker getInterstitialTracker() {
        if (interstitialTracker == null) {
            interstitialTracker = new AdStatTracker();
        }
        return interstitialTracker;
    }

    private AdStatTracker() {

    }

    public void onLoadFailed(String placementId) {
        getTracker(placementId).increaseFailNumber();
    }

    public void onAdLoaded(String placementId) {
        getTracker(placementId).increaseSuccessNumber();
    }

    public double getFillRate(String placementId) {
        LoadTracker tracker = getTracker(placementId);
        // Returns 1 whenever no failure is recorded, even with zero successes; otherwise successes
        // over all attempts, e.g. 3 successes and 1 failure give 0.75.
        return (tracker.getFailNumber() == 0) ? 1 : (((double) tracker.getSuccessNumber()) / ((double) (tracker.getFailNumber() + tracker.getSuccessNumber())));
    }

    public void onImpression() {
        totalImpression++;
    }

    public int getTotalImpression() {
        return totalImpression;
    }

    /**
     * Creates and stores an empty tracker on first lookup, so querying an unknown placement
     * returns zeros and also adds an entry to the map.
     */
    private LoadTracker getTracker(String placementId) {
        LoadTracker tracker = trackers.get(placementId);
        if (tracker == null) {
            tracker = new LoadTracker();
            trackers.put(placementId, tracker);
        }
        return tracker;
    }

    public int getFailCount(String placementId) {
        return getTracker(placementId).getFailNumber();
    }

    public int getConsecutiveFailCount(String placementId) {
        return getTracker(placementId).consecutiveFailNumber;
    }

    /**
     * Returns the count as it was before resetting it to zero.
     */
    public static int clearScreenView() {
        int cleared = screenView;
        screenView = 0;
        return cleared;
    }

    public static int getScreenView() {
        return screenView;
    }

    public static void onScreenView() {
        screenView++;
    }

    /**
     * Per-placement load counters; a success resets the consecutive-failure run but not the total
     * failure count.
     */
    private class LoadTracker {
        private int failNumber;
        private int consecutiveFailNumber;
        private int successNumber;

        private void increaseFailNumber() {
            failNumber++;
            consecutiveFailNumber++;
        }

        private void increaseSuccessNumber() {
            successNumber++;
            consecutiveFailNumber = 0;
        }

        public int getFailNumber() {
            return failNumber;
        }

        public int getSuccessNumber() {
            return successNumber;
        }
    }
}
