/*
 * Picks one interstitial from the configured weighted list with a single random draw in [0, 1),
 * then hands the pick to the base class helper, which builds the network-specific interstitial or
 * returns null. Entries are tried in list order, and each must pass isAvailable.
 */
package pelmelin.core.advertisement.interstitial.publish;

import android.app.Activity;
import android.util.Log;

import java.util.Random;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.metadata.WeightedInterstitialMetadata;
import pelmelin.core.adconfig.interstitial.publish.WeightedInterstitialPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.interstitial.model.VLInterstitial;
import pelmelin.core.advertisement.log.AdLogger;

public class WeightedInterstitialPublishingMethodology extends InterstitialPublishingMethodology {
    private WeightedInterstitialPublishingMethodologyConfiguration configuration;

    protected WeightedInterstitialPublishingMethodology(WeightedInterstitialPublishingMethodologyConfiguration
                                                                configuration) {
        this.configuration = configuration;
    }

    @Override
    public VLInterstitial showInterstitial(Activity activity,
                                         StaticAdBoardAddress boardAddress,
                                         String boardRequestId,
                                         int numberOfActivityPassed) {
        WeightedInterstitialMetadata selectedMetaData = null;
        // Example with weights 0.5, 0.3 and 0.2 and a chance of 0.6: the first entry fails 0.6 <=
        // 0.5 and leaves 0.1, which then selects the second.
        double chance = new Random().nextDouble();

        AdLogger.log(Log.VERBOSE, "Weighted interstitial publishing methodology is selecting banner by chance of " +
                chance);

        for (WeightedInterstitialMetadata metadata : configuration.weights) {
            if (isAvailable(metadata) && chance <= metadata.weight) {
                selectedMetaData = metadata;
                break;
            } else {
                // An unavailable entry still has its weight subtracted, so its share passes to the
                // next available entry. If the draw outlasts every weight, nothing is selected and
                // null is returned.
                chance -= metadata.weight;
            }
        }

        AdLogger.log(Log.VERBOSE, "Weighted interstitial publishing methodology selected " +
                selectedMetaData);

        return showInterstitial(selectedMetaData, activity, boardAddress,
                boardRequestId, numberOfActivityPassed);
    }
}
