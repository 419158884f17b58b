/*
 * Chooses which configured placement supplies the next native ad. getNativeAdForAdPosition narrows
 * the placements by isSuppliable unless override is set, then draws one. On success it registers
 * the supply for the placement's group and stores the placement in latestPlacementId.
 * getMoreNativeAdsForLastPosition asks that same placement again and reads latestPlacementId,
 * which stays null until a draw succeeds. isValidNativeAdProvider checks an id against the
 * configured placements.
 */
package pelmelin.core.advertisement.nativead.publish;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pelmelin.core.adconfig.nativead.metadata.WeightedPlacementId;
import pelmelin.core.adconfig.nativead.publish.WeightedRandomNativePublishingMethodologyConfiguration;
import pelmelin.core.advertisement.nativead.NativeAdProvider;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

/**
 * Draws a number in [0, sum of the weights of suppliable placements) and walks the placements,
 * subtracting weights, until one covers what remains. A placement without an ad is left out and
 * the draw repeats over the rest.
 */
public class WeightedRandomPublishingMethodology extends PublishingMethodology {

    /**
     * The configuration's array is referenced directly, not copied.
     */
    private final WeightedPlacementId[] weights;
    private final Random random = new Random();
    /**
     * Placement of the last ad returned by getNativeAdForAdPosition; it is null until the first
     * success.
     */
    private String latestPlacementId;

    public WeightedRandomPublishingMethodology(WeightedRandomNativePublishingMethodologyConfiguration config) {
        super(config);
        this.weights = config.weightedPlacementIds;
    }

    @Override
    public boolean isValidNativeAdProvider(String placementId) {
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        for (WeightedPlacementId weightedPlacementId : this.weights) {
            // The comparison is the provider's placementIdsMatch, not string equality done here.
            if (nativeAdProvider.placementIdsMatch(weightedPlacementId.placementId, placementId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ScheduledNativeAd getMoreNativeAdsForLastPosition(boolean override) {
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        int group = nativeAdProvider.getNativeAdProviderGroup(this.latestPlacementId);
        // Override skips the group's supply check, and the supply is registered only when an ad
        // actually came back.
        if (override || this.isSuppliable(group)) {
            ScheduledNativeAd scheduledNativeAd = nativeAdProvider.getAd(this.latestPlacementId);
            if (scheduledNativeAd != null) {
                this.registerSupplied(group, override);
            }
            return scheduledNativeAd;
        }
        return null;
    }

    @Override
    protected ScheduledNativeAd getNativeAdForAdPosition(int index, boolean override) {
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        List<WeightedPlacementId> candidates = new ArrayList<>();
        for (WeightedPlacementId weightedPlacementId : this.weights) {
            // Without override, only placements that can be supplied now become candidates; with
            // override, all configured placements do.
            if (override || this.isSuppliable(weightedPlacementId.placementId)) {
                candidates.add(weightedPlacementId);
            }
        }

        while (!candidates.isEmpty()) {
            double total = 0;
            for (WeightedPlacementId candidate : candidates) {
                total += candidate.weight;
            }
            // For example, with weights 1 and 3 the total is 4. A chance of 2.5 is above 1, drops
            // to 1.5 after the subtraction and falls within 3, so the second placement is picked.
            // A chance of exactly 1 picks the first, because the test is <=.
            double chance = random.nextDouble() * total;
            // Rounding may leave a remainder past the last weight; the last candidate takes it.
            WeightedPlacementId picked = candidates.get(candidates.size() - 1);
            for (WeightedPlacementId candidate : candidates) {
                if (chance <= candidate.weight) {
                    picked = candidate;
                    break;
                }
                chance -= candidate.weight;
            }

            ScheduledNativeAd scheduledNativeAd = nativeAdProvider.getAd(picked.placementId);
            if (scheduledNativeAd != null) {
                this.registerSupplied(nativeAdProvider.getNativeAdProviderGroup(picked.placementId), override);
                this.latestPlacementId = picked.placementId;
                return scheduledNativeAd;
            }
            // A placement that returned no ad is removed, so the next round draws only over the
            // rest. Each placement is asked at most once per call, and the call returns null once
            // all candidates have failed.
            candidates.remove(picked);
        }
        return null;
    }
}
