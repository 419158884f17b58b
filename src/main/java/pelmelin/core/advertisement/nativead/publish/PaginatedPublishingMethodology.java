/*
 * Groups several ads into one merged ad per list position, up to a configured capacity, drawing
 * them all from an inner methodology. The first ad comes from the inner position request and the
 * rest from the inner follow-up supply for that same position. Refreshing replaces only the
 * children that report themselves invalidated.
 */
package pelmelin.core.advertisement.nativead.publish;

import java.util.List;

import pelmelin.core.adconfig.nativead.publish.PaginatedNativePublishingMethodologyConfiguration;
import pelmelin.core.advertisement.nativead.model.MergedScheduledNativeAd;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;

public class PaginatedPublishingMethodology extends PublishingMethodology {

    int capacity;
    PublishingMethodology publishingMethodology;

    public PaginatedPublishingMethodology(PaginatedNativePublishingMethodologyConfiguration config) {
        super(config);
        this.publishingMethodology = fromConfiguration(config.innerConfiguration);
        this.capacity = config.capacity;
    }

    @Override
    public MergedScheduledNativeAd getNativeAdForAdPosition(int index, boolean override) {
        ScheduledNativeAd scheduledNativeAd = this.publishingMethodology.getNativeAdForAdPosition(index, override);
        MergedScheduledNativeAd mergedScheduledNativeAd = null;
        if (scheduledNativeAd != null) {
            // Example with capacity 3: one ad from the position request plus two follow-up
            // requests; a position request that yields null gives no merged ad at all.
            mergedScheduledNativeAd = new MergedScheduledNativeAd(this.capacity);
            mergedScheduledNativeAd.addNativeAd(scheduledNativeAd);
            for (int i = 1; i<this.capacity; ++i) {
                mergedScheduledNativeAd.addNativeAd(this.publishingMethodology.getMoreNativeAdsForLastPosition
                        (override));
            }
        }
        return mergedScheduledNativeAd;
    }

    @Override
    public boolean isValidNativeAdProvider(String placementId) {
        return this.publishingMethodology.isValidNativeAdProvider(placementId);
    }

    @Override
    public ScheduledNativeAd getMoreNativeAdsForLastPosition(boolean override) {
        // Always null, so a paginated methodology nested inside another yields no follow-up ads.
        return null;
    }

    @Override
    public ScheduledNativeAd refreshNativeAd(int index, ScheduledNativeAd perviousScheduledNativeAd) {
        // Expects the previous ad to be a merged ad as built by getNativeAdForAdPosition here.
        MergedScheduledNativeAd mergedScheduledNativeAd = (MergedScheduledNativeAd) perviousScheduledNativeAd;
        List<ScheduledNativeAd> scheduledNativeAds = mergedScheduledNativeAd.getNativeAds();
        for (int i = 0; i<scheduledNativeAds.size(); ++i) {
            ScheduledNativeAd scheduledNativeAd = scheduledNativeAds.get(i);
            if(scheduledNativeAd.isInvalidated()) {
                // The inner refresh returns the old child when no replacement is available, so a
                // failed refresh leaves the slot holding the old ad.
                scheduledNativeAds.set(i, this.publishingMethodology.refreshNativeAd(index, scheduledNativeAd));
            }
        }
        return mergedScheduledNativeAd;
    }

}
