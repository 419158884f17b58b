/*
 * Same weights array as the WEIGHTED configuration, but typed WEIGHTED_RANDOM and checked with
 * looser sum rules. fromJSONObject turns each array element into a WeightedInterstitialMetadata.
 * validate requires at least one element, each element to pass its own checks, and a positive
 * total weight. It puts no upper bound on the total, so weights need not add up to 1.
 */
package pelmelin.core.adconfig.interstitial.publish;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.interstitial.metadata.WeightedInterstitialMetadata;

public class WeightedRandomInterstitialPublishingMethodologyConfiguration
        extends InterstitialPublishingMethodologyConfiguration {

    private static final String KEY_WEIGHTS = "weights";

    public final WeightedInterstitialMetadata[] weights;

    public static WeightedRandomInterstitialPublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        // Assumes validate has passed: a missing weights key yields null here, and a non-object
        // element yields a null entry for the constructor.
        JSONArray weightsJSONArray = jsonObject.optJSONArray(KEY_WEIGHTS);
        int length = weightsJSONArray.length();
        WeightedInterstitialMetadata[] weights = new WeightedInterstitialMetadata[length];

        for (int i = 0; i < length; i++) {
            JSONObject weightsJSONObject = weightsJSONArray.optJSONObject(i);
            weights[i] = new WeightedInterstitialMetadata(weightsJSONObject);
        }
        return new WeightedRandomInterstitialPublishingMethodologyConfiguration(weights);
    }

    public WeightedRandomInterstitialPublishingMethodologyConfiguration(
            WeightedInterstitialMetadata[] weights) {
        super(InterstitialPublishingMethodologyType.WEIGHTED_RANDOM);
        this.weights = weights;
    }

    public static boolean validate(JSONObject jsonObject,
                                   Set<String> placementIds,
                                   StringBuilder sb) {
        if (!AdConfigValidator.checkJSONArrayKeyMinLength(jsonObject, KEY_WEIGHTS, 1, "Fatal: ", sb)) {
            return false;
        }
        double weightSum = 0;
        boolean result = true;

        JSONArray weightsJSONArray = jsonObject.optJSONArray(KEY_WEIGHTS);

        // result works as in the WEIGHTED variant: the first failing entry makes it false for
        // good, and later entries still report their own problems.
        for (int i = 0; i < weightsJSONArray.length(); i++) {
            try {
                result = WeightedInterstitialMetadata.validate(weightsJSONArray.getJSONObject(i),
                        placementIds, sb) && result ? true : false;
                if (result) {
                    WeightedInterstitialMetadata weights = new WeightedInterstitialMetadata(weightsJSONArray.getJSONObject(i));
                    // Plain double addition is enough here because the total is only tested
                    // against zero, not for equality with 1.
                    weightSum += weights.weight;
                }
            } catch (Exception e) {
                sb.append("Fatal: JSONObject is expected for the array " + KEY_WEIGHTS);
                sb.append(AdConfigValidator.NEW_LINE);
                result = false;
            }
        }

        // Only a total of zero or less fails; for example, weights 2 and 3 give 5 and pass with no
        // message, unlike the WEIGHTED check.
        if (result && weightSum <= 0.0) {
            sb.append("Fatal: The sum of weights should be greater than 1.");
            sb.append(AdConfigValidator.NEW_LINE);
            result = false;
        }
        return result;
    }
}
