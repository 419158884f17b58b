/*
 * Base for every interstitial kind. It holds the caller's callbacks, the board address, the
 * entrance tag and the page index, and measures times from construction. Subclasses start the load
 * and then call onAdLoaded or onError, which reach the callbacks only while the instance is not
 * cancelled. They also call logImpression and logClick, which record only the first event of each
 * kind. When loadDurationTag is set, by the first impression or by an unused load, it is attached
 * to the statistics sent through the app's native ad statistics proxy.
 */
package pelmelin.core.advertisement.interstitial.model;

import android.text.TextUtils;
import android.util.Log;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.InterstitialAdProviderType;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ArrayUtils;

public abstract class VLInterstitial {

    private final InterstitialCallbacks interstitialCallbacks;
    private String pathTag;
    private int index;
    /**
     * Cancellation is one-way: it is set by setCancelled and never cleared.
     */
    private boolean cancelled;
    private boolean impressionRecorded;
    private boolean clickRecorded;
    protected final boolean immediate;
    private StaticAdBoardAddress adBoardAddress;
    /**
     * Zero means no impression has happened yet; logImpression sets it just once.
     */
    private long impressionMs;
    private final long constructionMs;
    /**
     * Stays null until an impression is logged with load-time measuring on, or an unused load is
     * logged.
     */
    private String loadDurationTag;

    public VLInterstitial(InterstitialCallbacks listener, StaticAdBoardAddress boardAddress, String entrance, int page, boolean immediate) {
        pathTag = entrance;
        interstitialCallbacks = listener;
        index = page;
        adBoardAddress = boardAddress;
        this.immediate = immediate;

        constructionMs = System.currentTimeMillis();
    }

    protected void onError() {
        // A cancelled instance logs nothing and never calls back, so the caller hears nothing more
        // after destroy.
        if (!cancelled) {
            AdLogger.log(Log.INFO, this + " could not be loaded in " + (System.currentTimeMillis() - constructionMs) + " ms.");
            interstitialCallbacks.onError();
        }
    }

    protected void onAdLoaded() {
        if (!cancelled) {
            AdLogger.log(Log.INFO, this + " is loaded in " + (System.currentTimeMillis() - constructionMs) + " ms.");
            interstitialCallbacks.onSuccess();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled() {
        // The guard makes repeated calls harmless and logs the cancellation just once.
        if (!cancelled) {
            cancelled = true;
            AdLogger.log(Log.INFO, this + " cancelled after " + (System.currentTimeMillis() - constructionMs) + " ms.");
        }
    }

    public abstract void show();

    public abstract void destroy();

    protected abstract InterstitialAdProviderType getProvider();

    public boolean isImmediate() {
        return immediate;
    }

    protected void logImpression(String placementId, String... extras) {
        if (impressionMs == 0) {
            impressionMs = System.currentTimeMillis();
        }

        if (!impressionRecorded) {
            impressionRecorded = true;
            AdStatTracker.getInterstitialTracker().onImpression();
            if (VLCoreApplication.getInstance().getAdConfig().isMeasureLoadTime()) {
                // The duration is truncated to whole seconds. For example, 4,800 ms becomes 4,
                // which falls in "2-5", and the tag becomes "Load 2-5 sec".
                int loadDuration = (int) ((System.currentTimeMillis() - constructionMs) / 1000);
                if (loadDuration < 1) {
                    loadDurationTag = "0-1";
                } else if (loadDuration >= 1 && loadDuration < 2) {
                    loadDurationTag = "1-2";
                } else if (loadDuration >= 2 && loadDuration < 5) {
                    loadDurationTag = "2-5";
                } else if (loadDuration >= 5 && loadDuration < 10) {
                    loadDurationTag = "5-10";
                } else if (loadDuration >= 10 && loadDuration < 15) {
                    loadDurationTag = "10-15";
                } else if (loadDuration >= 15 && loadDuration < 25) {
                    loadDurationTag = "15-25";
                } else if (loadDuration >= 25 && loadDuration < 40) {
                    loadDurationTag = "25-40";
                } else {
                    loadDurationTag = "40+";
                }
                loadDurationTag = "Load " + loadDurationTag + " sec";
            }
            // The extras given by the subclass come first, then the load tag, the "Web
            // Interstitial" label and the entrance tag.
            VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logImpression(adBoardAddress, index, getProvider(), placementId, ArrayUtils.extend(extras, loadDurationTag, "Web Interstitial", pathTag));
        }
    }

    protected void logClick(String placementId, String... extras) {
        if (!clickRecorded) {
            clickRecorded = true;
            // This measures time since the first impression. The checks use strict greater-than,
            // so exactly 2,000 ms gives "1-2 sec", and 1,500 ms also gives "1-2 sec".
            int elapsedTime = (int) (System.currentTimeMillis() - impressionMs);
            String elapsedTimeRange;
            if (elapsedTime > 3000) {
                elapsedTimeRange = "3+ sec";
            } else if (elapsedTime > 2000) {
                elapsedTimeRange = "2-3 sec";
            } else if (elapsedTime > 1000) {
                elapsedTimeRange = "1-2 sec";
            } else if (elapsedTime > 500) {
                elapsedTimeRange = "0.5-1 sec";
            } else if (elapsedTime > 200) {
                elapsedTimeRange = "200-500 ms";
            } else {
                elapsedTimeRange = "0-200 ms";
            }
            VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logClick(adBoardAddress, index, getProvider(), placementId, ArrayUtils.extend(extras, elapsedTimeRange, loadDurationTag, pathTag, "Web Interstitial"));
        }
    }

    public void logUnusedLoad(String placementId) {
        // The empty-tag check skips instances whose impression already set a tag, and makes this
        // log at most once. For example, a load after 12 s gives "Unused Load 10-15 sec".
        if (TextUtils.isEmpty(loadDurationTag) && VLCoreApplication.getInstance().getAdConfig().isMeasureLoadTime()) {
            int loadDuration = (int) ((System.currentTimeMillis() - constructionMs) / 1000);
            if (loadDuration < 1) {
                loadDurationTag = "0-1";
            } else if (loadDuration >= 1 && loadDuration < 2) {
                loadDurationTag = "1-2";
            } else if (loadDuration >= 2 && loadDuration < 5) {
                loadDurationTag = "2-5";
            } else if (loadDuration >= 5 && loadDuration < 10) {
                loadDurationTag = "5-10";
            } else if (loadDuration >= 10 && loadDuration < 15) {
                loadDurationTag = "10-15";
            } else if (loadDuration >= 15 && loadDuration < 25) {
                loadDurationTag = "15-25";
            } else if (loadDuration >= 25 && loadDuration < 40) {
                loadDurationTag = "25-40";
            } else {
                loadDurationTag = "40+";
            }
            loadDurationTag = "Unused Load " + loadDurationTag + " sec";
            VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logStat(String.valueOf(adBoardAddress), index, String.valueOf(getProvider()), placementId, loadDurationTag, "Web Interstitial");
        }
    }

    @Override
    public String toString() {
        // Class name plus hash code gives each instance a readable name in the log lines above.
        return this.getClass().getSimpleName() + "@" + hashCode();
    }
}
