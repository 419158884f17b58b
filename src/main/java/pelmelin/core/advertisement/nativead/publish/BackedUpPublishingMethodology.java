/*
 * Wraps another methodology and falls back to a single backup placement when the wrapped one
 * supplies nothing for a position. Supply counts for the backup are recorded on the wrapped
 * methodology, so both share one throttle map and one set of provider limits. A flag set by each
 * position request decides whether follow-up ads for that same position come from the backup
 * placement or from the wrapped methodology.
 */
package pelmelin.core.advertisement.nativead.publish;

import pelmelin.core.adconfig.nativead.publish.BackedUpNativePublishingMethodologyConfiguration;
import pelmelin.core.advertisement.nativead.NativeAdProvider;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

public class BackedUpPublishingMethodology extends PublishingMethodology {

    private String backupPlacementId;
    private PublishingMethodology publishingMethodology;
    /**
     * True when the last position request fell through to the backup, even if the backup then
     * returned no ad.
     */
    private boolean backUpUsedLastTime;

    public BackedUpPublishingMethodology(BackedUpNativePublishingMethodologyConfiguration config) {
        super(config);
        this.backupPlacementId = config.placementId;
        this.publishingMethodology = fromConfiguration(config.mainMethodology);
    }

    @Override
    public boolean isValidNativeAdProvider(String placementId) {
        // Evaluates as (backup matches and its group is under the limit) or the wrapped
        // methodology accepts it, so the backup placement only counts as valid while it can still
        // be supplied.
        return VLCoreApplication.getInstance().getNativeAdProvider().placementIdsMatch(this.backupPlacementId,
                placementId) && this.publishingMethodology.isSuppliable(placementId) || this.publishingMethodology
                .isValidNativeAdProvider(placementId);
    }

    @Override
    public ScheduledNativeAd getMoreNativeAdsForLastPosition(boolean override) {
        ScheduledNativeAd scheduledNativeAd = null;
        // Follows the source of the last position, so extra ads for one position come from the
        // same provider as its first ad.
        if (this.backUpUsedLastTime) {
            NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
            int group = nativeAdProvider.getNativeAdProviderGroup(this.backupPlacementId);
            if (override || this.publishingMethodology.isSuppliable(group)) {
                scheduledNativeAd = nativeAdProvider.getAd(this.backupPlacementId);
                if (scheduledNativeAd != null) {
                    this.publishingMethodology.registerSupplied(group, override);
                }
            }
        } else {
            scheduledNativeAd = this.publishingMethodology.getMoreNativeAdsForLastPosition(override);
        }
        return scheduledNativeAd;
    }

    @Override
    public ScheduledNativeAd getNativeAdForAdPosition(int index, boolean override) {
        ScheduledNativeAd scheduledNativeAd = this.publishingMethodology.getNativeAdForAdPosition(index, override);
        // Reset before the fallback so that a successful wrapped supply routes later extras to the
        // wrapped methodology.
        this.backUpUsedLastTime = false;
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        if (scheduledNativeAd == null) {
            this.backUpUsedLastTime = true;
            int group = nativeAdProvider.getNativeAdProviderGroup(this.backupPlacementId);
            // With override the limit check is skipped and, per registerSupplied, the supply is
            // not counted.
            if (override || this.publishingMethodology.isSuppliable(group)) {
                scheduledNativeAd = nativeAdProvider.getAd(this.backupPlacementId);
                if (scheduledNativeAd != null) {
                    this.publishingMethodology.registerSupplied(group, override);
                }
            }
        }
        return scheduledNativeAd;
    }

    @Override
    public void registerSupplied(String placementId) {
        this.publishingMethodology.registerSupplied(placementId);
    }

    @Override
    public void registerSupplied(int group, boolean refresh) {
        this.publishingMethodology.registerSupplied(group, refresh);
    }

    @Override
    protected boolean isSuppliable(int group) {
        // Delegated so that the base isSuppliable(String) also reads the wrapped methodology's
        // counts.
        return this.publishingMethodology.isSuppliable(group);
    }

}
