/*
 * Chooses an interstitial in proportion to the weights of only those entries that are currently
 * available, then delegates creation to the base class helper. Two passes run over the configured
 * list in the same order: the first sums the available weights, and the second spends the random
 * draw against them.
 */
package pelmelin.core.advertisement.interstitial.publish;

import android.app.Activity;
import android.util.Log;

import java.util.Random;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.metadata.WeightedInterstitialMetadata;
import pelmelin.core.adconfig.interstitial.publish.WeightedRandomInterstitialPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.interstitial.model.VLInterstitial;
import pelmelin.core.advertisement.log.AdLogger;

/**
 * This weighted interstitial publishing methodology,
 * sums the weights of available interstitials,
 * selects a random number between 0 and sum
 * and walks through the available interstitials, subtracting their weights from the number,
 * until it finds one whose weight is greater or equal to what remains.
 */
public class WeightedRandomInterstitialPublishingMethodology extends InterstitialPublishingMethodology {
    private WeightedRandomInterstitialPublishingMethodologyConfiguration configuration;

    protected WeightedRandomInterstitialPublishingMethodology
            (WeightedRandomInterstitialPublishingMethodologyConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public VLInterstitial showInterstitial(Activity activity,
                                         StaticAdBoardAddress boardAddress,
                                         String boardRequestId,
                                         int numberOfActivityPassed) {
        WeightedInterstitialMetadata selectedMetaData = null;
        Random random = new Random();
        double chance;
        double totalWeight = 0;
        // Unavailable entries add nothing here, so their share is spread over the rest instead of
        // falling to a neighbour.
        for (WeightedInterstitialMetadata metadata : configuration.weights) {
            if (isAvailable(metadata)) {
                totalWeight += metadata.weight;
            }
        }
        // nextDouble is in [0, 1), so chance lies in [0, totalWeight). When no entry is available,
        // both are 0, the second pass selects nothing and null is returned.
        chance = random.nextDouble() * totalWeight;

        AdLogger.log(Log.VERBOSE, "Weighted random interstitial publishing methodology is selecting banner " +
                "by chance of " + chance + "/" + totalWeight);

        for (WeightedInterstitialMetadata metadata : configuration.weights) {
            if (isAvailable(metadata)) {
                // Example with available weights 2 and 3 (total 5) and a chance of 3.1: the first
                // entry fails and leaves 1.1, which is within 3, so the second is picked.
                if (chance <= metadata.weight) {
                    selectedMetaData = metadata;
                    break;
                } else {
                    chance -= metadata.weight;
                }
            }
        }

        AdLogger.log(Log.VERBOSE, "Weighted random interstitial publishing methodology selected " +
                selectedMetaData);

        return showInterstitial(selectedMetaData, activity, boardAddress,
                boardRequestId, numberOfActivityPassed);
    }
}
