/*
 * Picks one placement per position by weighted random choice over a configured list, then serves
 * follow-up ads from whichever placement last supplied. One uniform draw in [0,1) is walked
 * through the weights, and an entry is tried once the remaining draw falls within its weight.
 * Throttling uses the inherited per-group counts.
 */
package pelmelin.core.advertisement.nativead.publish;

import java.util.Random;

import pelmelin.core.adconfig.nativead.metadata.WeightedPlacementId;
import pelmelin.core.adconfig.nativead.publish.WeightedNativePublishingMethodologyConfiguration;
import pelmelin.core.advertisement.nativead.NativeAdProvider;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

public class WeightedPublishingMethodology extends PublishingMethodology {

    private final WeightedPlacementId[] weights;
    /**
     * Placement that last supplied a position; read by follow-up requests.
     */
    private String latestPlacementId;

    public WeightedPublishingMethodology(WeightedNativePublishingMethodologyConfiguration config) {
        super(config);
        this.weights = config.weights;
    }

    @Override
    public boolean isValidNativeAdProvider(String placementId) {
        for (WeightedPlacementId weightedPlacementId : this.weights) {
            // Exact string equality, unlike the pattern and backup checks that go through the
            // provider's placementIdsMatch.
            if (weightedPlacementId.placementId.equals(placementId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ScheduledNativeAd getMoreNativeAdsForLastPosition(boolean override) {
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        int group = nativeAdProvider.getNativeAdProviderGroup(this.latestPlacementId);
        if (override || this.isSuppliable(group)) {
            ScheduledNativeAd scheduledNativeAd = nativeAdProvider.getAd(this.latestPlacementId);
            if (scheduledNativeAd != null) {
                this.registerSupplied(group, override);
            }
            return scheduledNativeAd;
        } else {
            return null;
        }
    }

    @Override
    protected ScheduledNativeAd getNativeAdForAdPosition(int index, boolean override) {
        double rnd = new Random().nextDouble();
        WeightedPlacementId[] weightedPlacementIds = this.weights;
        int length = weightedPlacementIds.length;

        ScheduledNativeAd scheduledNativeAd = null;
        for (int i = 0; i < length; ++i) {
            WeightedPlacementId weightedPlacementId = weightedPlacementIds[i];
            // Cumulative selection: with weights 0.5, 0.3, 0.2 and draw 0.65, the first is skipped
            // (0.65 > 0.5), leaving 0.15, which picks the second. If the second cannot supply, the
            // draw drops to -0.15, so the third and any later entry with non-negative weight are
            // tried in turn.
            if (rnd <= weightedPlacementId.weight) {
                int nativeAdProviderGroup = VLCoreApplication.getInstance().getNativeAdProvider()
                        .getNativeAdProviderGroup(weightedPlacementId.placementId);
                if (override || this.isSuppliable(weightedPlacementId.placementId)) {
                    scheduledNativeAd = VLCoreApplication.getInstance().getNativeAdProvider()
                            .getAd(weightedPlacementId.placementId);
                    if (scheduledNativeAd != null) {
                        this.registerSupplied(nativeAdProviderGroup, override);
                        this.latestPlacementId = weightedPlacementId.placementId;
                        break;
                    }
                }
            }
            // Subtracted even after a failed attempt, which is what lets later entries be tried.
            rnd -= weightedPlacementId.weight;
        }

        // When the draw exceeds the sum of all weights, no entry is tried and null is returned.
        return scheduledNativeAd;
    }
}
