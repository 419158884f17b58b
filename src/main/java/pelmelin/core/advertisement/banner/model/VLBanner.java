/*
 * Base class of the banners here. It keeps the placement id and listener, reports load success or
 * failure to the listener, and records impression, click and unused-load statistics in timing
 * buckets. Subclasses supply load(), render() and getProvider() and call onAdLoaded() or onError()
 * when their network answers. The host then calls displayBanner(), which renders into a container
 * and logs the impression. Construction starts the load clock and the first impression starts the
 * click clock.
 */
package pelmelin.core.advertisement.banner.model;

import android.util.Log;
import android.view.ViewGroup;

import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.model.AdLifecycle;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ArrayUtils;

public abstract class VLBanner implements AdLifecycle {

    private final VLBannerListener bannerListener;
    protected final String placementId;
    /**
     * impressionMs stays 0 until the first impression.
     */
    private long constructionMs;
    private long impressionMs;
    private String loadDurationTag;
    private boolean clickRecorded;
    private boolean impressionRecorded;
    private StaticAdBoardAddress adBoardAddress;

    protected abstract BannerAdProviderType getProvider();

    public abstract void load();

    protected abstract void render(ViewGroup container);

    public VLBanner(String placementId, VLBannerListener bannerListener) {
        this.placementId = placementId;
        this.bannerListener = bannerListener;
        constructionMs = System.currentTimeMillis();
    }

    public void onAdLoaded() {
        Log.d("VLBanner", "onAdLoaded@" + hashCode());
        // When measurement is on, whole seconds since construction pick a bucket: for example,
        // 3700 ms gives 3 and the tag Load 2-5 sec. When it is off, loadDurationTag stays null.
        boolean shouldMeasureLoadTime = VLCoreApplication.getInstance().getAdConfig().isMeasureLoadTime();
        if (shouldMeasureLoadTime) {
            int loadTimeSec = (int) ((System.currentTimeMillis() - constructionMs) / (1000L));
            if (loadTimeSec < 1) {
                loadDurationTag = "0-1";
            } else if (loadTimeSec >= 1 && loadTimeSec < 2) {
                loadDurationTag = "1-2";
            } else if (loadTimeSec >= 2 && loadTimeSec < 5) {
                loadDurationTag = "2-5";
            } else if (loadTimeSec >= 5 && loadTimeSec < 10) {
                loadDurationTag = "5-10";
            } else if (loadTimeSec >= 10 && loadTimeSec < 15) {
                loadDurationTag = "10-15";
            } else if (loadTimeSec >= 15 && loadTimeSec < 25) {
                loadDurationTag = "15-25";
            } else if (loadTimeSec >= 25 && loadTimeSec < 40) {
                loadDurationTag = "25-40";
            } else {
                loadDurationTag = "40+";
            }
            loadDurationTag = "Load " + loadDurationTag + " sec";
        }
        bannerListener.onBannerLoaded(placementId, this);
    }

    public void onError() {
        AdLogger.log(4, this + " could not be loaded in " + (System.currentTimeMillis() - constructionMs) + " ms.");
        bannerListener.onBannerLoadFailed(placementId, this);
    }

    public void displayBanner(ViewGroup container, StaticAdBoardAddress adBoardAddress) {
        // The address is stored before rendering because the impression logged next, and every
        // later statistic, is keyed by it.
        this.adBoardAddress = adBoardAddress;
        render(container);
        logImpression();
    }

    public boolean isDisplayed() {
        return impressionRecorded;
    }

    protected void logImpression(String... extraDimensions) {
        // Only the first impression is timed and logged, whether it comes from displayBanner or
        // from a provider callback.
        if (impressionMs == 0) {
            impressionMs = System.currentTimeMillis();
        }
        if (!impressionRecorded) {
            impressionRecorded = true;
            VLCoreApplication.getInstance().getNativeAdStatisticsProxy()
                    .logImpression(adBoardAddress, getProvider(), placementId, ArrayUtils.extend(extraDimensions, loadDurationTag, "Web Banner"));
        }
    }

    protected void logClick(String... extraDimensions) {
        if (!clickRecorded) {
            clickRecorded = true;
            // For example, a click 6.2 s after the first impression gives 6 and 5-7 sec, while 0
            // and 1 both give 1 sec. With no impression yet, impressionMs is 0, so the whole clock
            // value is used and the click lands in 10+ sec.
            int clickSecond = (int) ((System.currentTimeMillis() - impressionMs) / (1000L));
            String clickTag;
            switch (clickSecond) {
                case 0:
                case 1:
                    clickTag = "1 sec";
                    break;
                case 2:
                    clickTag = "2 sec";
                    break;
                case 3:
                    clickTag = "3 sec";
                    break;
                case 4:
                    clickTag = "4 sec";
                    break;
                case 5:
                case 6:
                case 7:
                    clickTag = "5-7 sec";
                    break;
                case 8:
                case 9:
                case 10:
                    clickTag = "8-10 sec";
                    break;
                default:
                    clickTag = "10+ sec";
                    break;
            }
            VLCoreApplication.getInstance().getNativeAdStatisticsProxy()
                    .logClick(adBoardAddress, getProvider(), placementId, ArrayUtils.extend(extraDimensions, clickTag, loadDurationTag, "Web Banner"));
        }
    }

    public void logUnusedLoad() {
        // A measured banner that was never shown logs something like Unused Load 2-5 sec, and
        // String.valueOf writes a missing board address as the text null.
        String label = loadDurationTag == null ? "Unused Load" : "Unused " + loadDurationTag;
        VLCoreApplication.getInstance().getNativeAdStatisticsProxy()
                .logStat(String.valueOf(adBoardAddress), 0, String.valueOf(getProvider()), placementId, label, "Web Banner");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + hashCode();
    }
}
