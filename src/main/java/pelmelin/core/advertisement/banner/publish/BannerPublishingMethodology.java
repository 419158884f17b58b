/*
 * Chooses which banner to load into a container, trying one candidate at a time, and hands the
 * first one that loads to a listener. loadNextAd asks the subclass for a candidate through
 * decideNextBanner, records it in the attempts list and passes it to the banner provider with this
 * object as callback. onBannerLoadFailed calls loadNextAd again with the last activity, so
 * candidates are tried until one loads or decideNextBanner returns null. Subclasses filter
 * candidates with isAvailable. setListener must be called before a banner loads, because
 * onBannerLoaded calls the listener without a null check.
 */
package pelmelin.core.advertisement.banner.publish;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.adconfig.banner.BannerStyle;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.adconfig.banner.publish.BannerPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.banner.publish.WeightedBannerPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.banner.publish.WeightedRandomBannerPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.banner.BannerProvider;
import pelmelin.core.advertisement.banner.BannerProviderListener;
import pelmelin.core.advertisement.banner.model.VLBanner;

public abstract class BannerPublishingMethodology implements BannerProviderListener {

    /**
     * Maps the configuration type to a subclass and casts the configuration to the matching
     * subtype; any other type value falls through to a null result.
     */
    public static BannerPublishingMethodology fromConfiguration(
            ViewGroup adContainer,
            BannerPublishingMethodologyConfiguration configuration) {
        switch (configuration.type) {
            case WEIGHTED:
                return new WeightedBannerPublishingMethodology(adContainer, (WeightedBannerPublishingMethodologyConfiguration) configuration);
            case WEIGHTED_RANDOM:
                return new WeightedRandomBannerPublishingMethodology(adContainer, (WeightedRandomBannerPublishingMethodologyConfiguration) configuration);
            case BLANK:
                return new BlankPublishingMethodology();
        }

        return null;
    }

    private ViewGroup adContainer;
    protected PublishingMethodologyListener listener;
    private Activity lastActivity;
    /**
     * Once set, only candidates with useOnRefresh pass isAvailable. It is set after a successful
     * load, when no candidate remains, or on cancel, and nothing in this class clears it.
     */
    private boolean refreshing;
    /**
     * Candidates already tried since the last reset; isAvailable rejects any banner in this list,
     * so each is tried at most once per round.
     */
    private List<BannerMetadata> attempts = new ArrayList<>();

    public BannerPublishingMethodology(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    protected abstract BannerMetadata decideNextBanner();

    public abstract boolean isValidNativePlacementId(String placementId);

    public void setListener(PublishingMethodologyListener listener) {
        this.listener = listener;
    }

    public void loadNextAd(Activity activity) {
        lastActivity = activity;
        BannerMetadata metadata = decideNextBanner();

        if (metadata != null) {
            attempts.add(metadata);
        }

        if (metadata != null) {
            BannerProvider.getInstance().loadBanner(metadata, activity, adContainer, this);
        } else {
            // With no candidate left, refresh mode starts, and each native banner tried this round
            // is passed to waitNativeBanner with this object as listener.
            refreshing = true;

            for (BannerMetadata data : attempts) {
                if (data.style == BannerStyle.NATIVE) {
                    BannerProvider.getInstance().waitNativeBanner(data.placementId, this);
                }
            }
        }
    }

    public void reset() {
        attempts.clear();
    }

    /**
     * A banner passes only if it has not been tried this round, refresh mode allows it, total
     * impressions have reached its minImpression, and its failure counts are within its limits.
     * For example, maxFail 3 still passes with 3 recorded failures but not with 4.
     */
    public boolean isAvailable(BannerMetadata metadata) {
        return !attempts.contains(metadata)
                && ((!refreshing) || metadata.useOnRefresh)
                && metadata.minImpression <= AdStatTracker.getBannerTracker().getTotalImpression()
                && metadata.maxFail >= AdStatTracker.getBannerTracker().getFailCount(metadata.placementId)
                && metadata.maxConsecutiveFail >= AdStatTracker.getBannerTracker().getConsecutiveFailCount(metadata.placementId);
    }

    /**
     * Unregisters this object from the provider and switches to refresh mode, so a later
     * loadNextAd considers only refresh-enabled banners.
     */
    public void cancel() {
        refreshing = true;
        BannerProvider.getInstance().unregisterListener(this);
    }

    @Override
    public void onBannerLoaded(VLBanner banner) {
        refreshing = true;
        listener.onBannerDecided(banner);
    }

    @Override
    public void onBannerLoadFailed() {
        // A failed load moves on to the next candidate in the same activity.
        loadNextAd(lastActivity);
    }

}
