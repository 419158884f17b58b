/*
 * Picks the next banner by walking the configured weights in order against one random draw in [0,
 * 1), treating each weight as a fixed slice of that range. Because unavailable banners still
 * subtract their weight, a draw that lands on an unavailable slice goes negative and selects the
 * next available banner after it. The result is null only when the draw exceeds the summed weights
 * or no available banner follows. isValidNativePlacementId reports whether any configured native
 * banner matches a placement id.
 */
package pelmelin.core.advertisement.banner.publish;

import android.view.ViewGroup;

import java.util.Random;

import pelmelin.core.adconfig.banner.BannerStyle;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.adconfig.banner.metadata.WeightedBannerMetadata;
import pelmelin.core.adconfig.banner.publish.WeightedBannerPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;

public class WeightedBannerPublishingMethodology extends BannerPublishingMethodology {

    private WeightedBannerPublishingMethodologyConfiguration configuration;

    protected WeightedBannerPublishingMethodology(
            ViewGroup adContainer,
            WeightedBannerPublishingMethodologyConfiguration configuration) {
        super(adContainer);

        this.configuration = configuration;
    }

    @Override
    protected BannerMetadata decideNextBanner() {
        Random random = new Random();
        double chance = random.nextDouble();

        AdLogger.log(
                2,
                "Weighted banner publishing methodology is selecting banner by chance of " + chance);

        BannerMetadata metadata = null;

        // Unavailable banners still consume their share of the chance
        for (WeightedBannerMetadata data : configuration.weights) {
            // With weights 0.5, 0.3 and 0.2, a draw of 0.6 leaves 0.1 after the first entry and
            // picks the second. If the second is unavailable, 0.1 drops to -0.2 and the third is
            // picked.
            if (isAvailable(data) && chance <= data.weight) {
                metadata = data;
                break;
            }
            chance -= data.weight;
        }

        AdLogger.log(
                2,
                "Weighted banner publishing methodology selected " + metadata);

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
