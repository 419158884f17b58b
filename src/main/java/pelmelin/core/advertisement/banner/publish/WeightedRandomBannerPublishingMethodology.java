/*
 * Picks the next banner with probability proportional to its weight, counting only banners that
 * currently pass isAvailable. It sums the available weights, scales one random draw to that total,
 * then walks the list again and subtracts each available weight until the draw falls inside one.
 * Unavailable banners are skipped in both passes. With no available banner the total is zero and
 * the result is null, which ends the caller's retry loop.
 */
package pelmelin.core.advertisement.banner.publish;

import android.view.ViewGroup;

import java.util.Random;

import pelmelin.core.adconfig.banner.BannerStyle;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.adconfig.banner.metadata.WeightedBannerMetadata;
import pelmelin.core.adconfig.banner.publish.WeightedRandomBannerPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;

public class WeightedRandomBannerPublishingMethodology extends BannerPublishingMethodology {

    private WeightedRandomBannerPublishingMethodologyConfiguration configuration;

    protected WeightedRandomBannerPublishingMethodology(
            ViewGroup adContainer,
            WeightedRandomBannerPublishingMethodologyConfiguration configuration) {
        super(adContainer);

        this.configuration = configuration;
    }

    @Override
    protected BannerMetadata decideNextBanner() {
        Random random = new Random();

        // Calculate total weight
        double totalWeight = 0;
        for (WeightedBannerMetadata data : configuration.weights) {
            if (isAvailable(data)) {
                totalWeight += data.weight;
            }
        }

        // Available weights 2 and 3 give a total of 5. A draw of 0.5 becomes 2.5, which exceeds
        // the first weight, leaves 0.5 after subtraction, and selects the second banner.
        double chance = random.nextDouble() * totalWeight;

        AdLogger.log(
                2,
                "Weighted random banner publishing methodology is selecting banner by chance of " + chance + "/" + totalWeight);

        WeightedBannerMetadata metadata = null;

        for (WeightedBannerMetadata data : configuration.weights) {
            if (isAvailable(data)) {
                if (chance <= data.weight) {
                    metadata = data;
                    break;
                } else {
                    chance -= data.weight;
                }
            }
        }

        AdLogger.log(
                2,
                "Weighted random banner publishing methodology selected " + metadata);

        return metadata;
    }

    @Override
    public boolean isValidNativePlacementId(String placementId) {
        for (final WeightedBannerMetadata metadata : configuration.weights) {
            // Matching is delegated to the native ad provider's placementIdsMatch rather than
            // string equality.
            if (metadata.style == BannerStyle.NATIVE && VLCoreApplication.getInstance().getNativeAdProvider().placementIdsMatch(metadata.placementId, placementId)) {
                return true;
            }
        }

        return false;
    }

}
