/*
 * Decides on each screen navigation whether to show an interstitial, using the configured paths
 * between screen addresses. processNavigation scores every path against the previous and new
 * address and advances the screen counts. It picks the best path whose frequency divides its
 * count, checks the path limit and the global interval, then asks a publishing methodology to show
 * an interstitial. The board is its own callback: onError retries the saved methodology, and
 * onSuccess either marks the interstitial shown or keeps a non-immediate one for the next
 * navigation. After destroy, processNavigation calls throwDestroyedException and the callbacks
 * return without effect.
 */
package pelmelin.core.advertisement.board;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialPath;
import pelmelin.core.adconfig.interstitial.publish.InterstitialPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;
import pelmelin.core.advertisement.interstitial.model.VLInterstitial;
import pelmelin.core.advertisement.interstitial.publish.InterstitialPublishingMethodology;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.TestingRuntimeException;

public class InterstitialAdBoard implements InterstitialCallbacks {

    /**
     * Target address of the previous counted navigation, starting at ANY; the early returns in
     * processNavigation leave it unchanged.
     */
    private StaticAdBoardAddress from = StaticAdBoardAddress.ANY;

    /**
     * Navigation counts per path, keyed by the path's from address and then its to address, and
     * compared against the path frequency.
     */
    private Map<StaticAdBoardAddress, Map<StaticAdBoardAddress, Integer>> screenCounter = new HashMap<>();
    /**
     * Selection counts per path in the same layout, compared against the path limit and cleared
     * only by destroy.
     */
    private Map<StaticAdBoardAddress, Map<StaticAdBoardAddress, Integer>> limitCounter = new HashMap<>();

    private Activity latestActivity;
    private InterstitialPublishingMethodology latestPublishingMethodology;
    private VLInterstitial latestInterstitial;

    /**
     * When true, a held interstitial is destroyed on the next navigation instead of shown.
     * processNavigation sets it on each full pass, and onSuccess clears it for a loaded
     * non-immediate interstitial.
     */
    private boolean destroyLatestInterstitial;
    /**
     * Time the last held interstitial was discarded; a new one is requested only once the
     * configured interval has passed since then.
     */
    private long latestInterstitialMs;
    private String latestTag;

    private int interstitialCounter;

    /**
     * Set after an interstitial is shown, so the next processNavigation call only clears it and
     * returns, without counting a screen view.
     */
    private boolean interstitialShown;
    private boolean destroyed;

    public void destroy() {
        destroyed = true;

        screenCounter.clear();
        limitCounter.clear();

        if (latestPublishingMethodology != null) {
            latestPublishingMethodology.destroy();
            latestPublishingMethodology = null;
        }

        if (latestInterstitial != null) {
            latestInterstitial.destroy();
            latestInterstitial = null;
        }

        latestActivity = null;
        latestInterstitialMs = 0L;

        interstitialShown = false;
        interstitialCounter = 0;
        destroyLatestInterstitial = false;
    }

    public void processNavigation(Activity activity, StaticAdBoardAddress to) {
        if (destroyed) {
            throwDestroyedException();

            return;
        }

        // A new activity or any target other than EXCLUDE drops the retry state of the earlier
        // request, so a late onError has no methodology to retry with.
        if (latestActivity != activity || to != StaticAdBoardAddress.EXCLUDE) {
            latestActivity = null;
            latestPublishingMethodology = null;
        }

        if (interstitialShown) {
            interstitialShown = false;
            return;
        }

        if (to == StaticAdBoardAddress.EXCLUDE) {
            return;
        }

        AdStatTracker.onScreenView();

        // A non-immediate interstitial that onSuccess marked as ready is shown on this navigation,
        // the first one after it loaded.
        if (latestInterstitial != null && !latestInterstitial.isImmediate() && !destroyLatestInterstitial) {
            latestInterstitial.show();

            onInterstitialShown();
        }

        // Immediate interstitials, and non-immediate ones that onSuccess has not marked ready, are
        // discarded. The ANY-to-ANY count is then reset and the interval timer restarts from now.
        if (latestInterstitial != null && (latestInterstitial.isImmediate() || destroyLatestInterstitial)) {
            latestInterstitial.destroy();

            AdLogger.showToast("Interstitial destroyed = " + latestInterstitial.getClass().getName());

            resetCounter();

            latestInterstitialMs = System.currentTimeMillis();
            latestInterstitial = null;
        }

        String message = "";
        // Set before matching, so an interstitial still held at the next navigation is destroyed
        // unless onSuccess clears this first.
        destroyLatestInterstitial = true;

        // True only when a held interstitial was just shown above. The rest of this navigation is
        // then skipped, and the flag set above makes the next navigation destroy it.
        if (interstitialShown && (latestInterstitial != null && !latestInterstitial.isImmediate())) {
            interstitialShown = false;

            return;
        }

        // When navigating again to the same specific address, only a path naming both addresses
        // exactly may win.
        boolean from_to = from == to && to != StaticAdBoardAddress.ANY;

        // The null-to-ANY mapping comes after from_to is computed, and from is never null, so
        // from_to is false for a null target.
        if (to == null) {
            to = StaticAdBoardAddress.ANY;
        }

        StaticAdBoardAddress adPathFrom = StaticAdBoardAddress.ANY;
        StaticAdBoardAddress adPathTo = StaticAdBoardAddress.ANY;
        int adPathScreenCount = Integer.MAX_VALUE;
        String adPathTag = null;

        int priority = -1;

        InterstitialPublishingMethodologyConfiguration configuration = null;

        for (InterstitialPath path : VLCoreApplication.getInstance().getAdConfig().getInterstitialPaths()) {
            // An exact address scores 3, ANY scores 2 and a mismatch 0. A pair therefore sums to 6
            // when both are exact, 5 with one wildcard, 4 for ANY to ANY, and 3 or less whenever
            // either side mismatches.
            int haveMatchingFrom =
                    path.from == StaticAdBoardAddress.ANY ? 2 : path.from == from ? 3 : 0;

            int haveMatchingTo =
                    path.to == StaticAdBoardAddress.ANY ? 2 : path.to == to ? 3 : 0;

            int matchingCount =
                    haveMatchingFrom + haveMatchingTo;

            int priorityCount = 0;

            // Every matching path advances its own count on each such navigation, whether or not
            // it wins.
            if (matchingCount > 3) {
                priorityCount = incrementAndGet(path.from, path.to);
                message += from + "->" + to + ": " + priorityCount + "\n";
            }

            try {
                // A path wins only when its count is a multiple of its frequency and it scores
                // higher than any earlier winner, so among equal scores the first configured path
                // is kept. Frequency 3 fires on counts 3, 6 and 9. A frequency of zero throws
                // ArithmeticException, which is caught, so that path is skipped.
                if ((from_to && matchingCount == 6 || !from_to && matchingCount > 3)
                        && priorityCount % path.frequency == 0 && matchingCount > priority) {
                    configuration = path.publishingMethodology;
                    adPathFrom = path.from;
                    adPathTo = path.to;
                    adPathScreenCount = path.limit;
                    adPathTag = path.tag;

                    priority = matchingCount;
                }
            } catch (ArithmeticException e) {
            }
        }

        if (configuration != null) {

            InterstitialPublishingMethodology methodology =
                    InterstitialPublishingMethodology.fromConfiguration(configuration);

            // The limit count is incremented before the interval check, so a selection blocked by
            // the interval still uses one of the path's allowed showings.
            if (incrementAndCheckLimit(adPathFrom, adPathTo, adPathScreenCount)) {
                try {
                    if (System.currentTimeMillis()
                            > latestInterstitialMs + VLCoreApplication.getInstance().getAdConfig().getInterstitialIntervalMs()) {
                        // The methodology, activity and tag are saved so onError can ask the same
                        // methodology for another interstitial.
                        latestPublishingMethodology = methodology;
                        latestActivity = activity;
                        latestTag = adPathTag;

                        methodology.setInterstitialCallbacks(this);

                        latestInterstitial = methodology.showInterstitial(activity, to, adPathTag, interstitialCounter);

                        if (latestInterstitial != null) {
                            message += "Interstitial is about to shown " + latestInterstitial.getClass().getName();
                        } else {
                            // When the methodology returns nothing, the ANY-to-ANY count restarts
                            // at zero.
                            resetCounter();
                        }
                    } else {
                        message += "Interstitial blocked";

                        try {
                            VLCoreApplication.getInstance().sendGAEventWithSample(
                                    "Ads",
                                    "InterstitialBlocked",
                                    "",
                                    1L,
                                    10);
                            VLCoreApplication.getInstance().sendFlurryEvent("AdInterstitialBlocked");
                        } catch (NullPointerException e) {
                        }
                    }
                } catch (NullPointerException e) {
                }
            }

        }

        AdLogger.showToast(message);

        // Runs only on a full pass, after a null target has been mapped to ANY.
        from = to;
    }

    /**
     * Adds one navigation to the path count, creating the inner map on first use and starting at
     * 1.
     */
    private int incrementAndGet(StaticAdBoardAddress from, StaticAdBoardAddress to) {
        StaticAdBoardAddress key = from;

        Map<StaticAdBoardAddress, Integer> counter = screenCounter.get(key);
        if (counter == null) {
            counter = new HashMap<>();
            screenCounter.put(key, counter);
        }

        Integer integer = counter.get(to);
        if (integer == null) {
            counter.put(to, 1);
            return 1;
        }

        integer++;
        counter.put(to, integer);
        return integer;
    }

    /**
     * Increments the path's selection count and reports whether it is still within howMuch. With a
     * limit of 2, the first two calls return true and the third false.
     */
    private boolean incrementAndCheckLimit(StaticAdBoardAddress from, StaticAdBoardAddress to, int howMuch) {
        StaticAdBoardAddress key = from;

        Map<StaticAdBoardAddress, Integer> counter = limitCounter.get(key);
        if (counter == null) {
            counter = new HashMap<>();
            limitCounter.put(key, counter);
        }

        Integer integer = counter.get(to);
        if (integer == null) {
            counter.put(to, 1);
            integer = 1;
        } else {
            integer++;
            counter.put(to, integer);
        }

        return integer <= howMuch;
    }

    /**
     * Destroys the failed interstitial and asks the saved methodology for the next one, using the
     * saved activity and tag. from already holds the requesting navigation's target, because
     * processNavigation assigned it at its end. If the retry state was cleared, the
     * NullPointerException is caught and nothing else happens.
     */
    @Override
    public void onError() {
        if (destroyed) {
            return;
        }

        String message = "";

        try {
            if (latestInterstitial != null) {
                latestInterstitial.destroy();
                message = "Error on loading interstitial " + latestInterstitial.getClass().getName() + "\n";
                latestInterstitial = null;
            }

            latestInterstitial = latestPublishingMethodology.showInterstitial(latestActivity, from, latestTag, interstitialCounter);

            if (latestInterstitial != null) {
                message += "Interstitial is about to shown " + latestInterstitial.getClass().getName();
            } else {
                message += "Error on all interstitial ads";
            }

            AdLogger.showToast(message);
        } catch (NullPointerException e) {
        }
    }

    /**
     * A loaded non-immediate interstitial is held and shown on the next navigation, while an
     * immediate one counts as shown at once.
     */
    @Override
    public void onSuccess() {
        if (destroyed) {
            return;
        }

        if (latestInterstitial != null && !latestInterstitial.isImmediate()) {
            AdLogger.showToast("Interstitial will be shown on the next navigation" + latestInterstitial.getClass().getName());

            destroyLatestInterstitial = false;

            return;
        }

        onInterstitialShown();
    }

    /**
     * Counts the showing, drops the retry state so onError cannot request another one, and sets
     * interstitialShown so the following navigation is skipped.
     */
    private void onInterstitialShown() {
        if (destroyed) {
            throwDestroyedException();

            return;
        }

        if (latestInterstitial != null) {
            AdLogger.showToast("Interstitial shown " + latestInterstitial.getClass().getName());
        }

        interstitialCounter++;

        latestActivity = null;
        latestPublishingMethodology = null;

        interstitialShown = true;
    }

    /**
     * Sets only the ANY-to-ANY screen count to zero. If no path from ANY has been counted yet, the
     * missing inner map causes an exception that is caught and ignored.
     */
    private void resetCounter() {
        if (destroyed) {
            throwDestroyedException();

            return;
        }

        AdLogger.showToast("Counter reset");

        try {
            screenCounter.get(StaticAdBoardAddress.ANY).put(StaticAdBoardAddress.ANY, 0);
        } catch (Exception e) {

        }
    }

    public void throwDestroyedException() {
        TestingRuntimeException.throwException("Interstitial Ad Board is destroyed");
    }

}
