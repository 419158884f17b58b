/*
 * Holds an ordered array of weighted interstitial entries for the WEIGHTED methodology.
 * fromJSONObject builds one WeightedInterstitialMetadata per array element. validate checks every
 * element and adds their weights with BigDecimal. It requires at least one element and each
 * element to pass its own checks. A total other than exactly 1 only produces a warning, so uneven
 * weights are still accepted.
 */
package pelmelin.core.adconfig.interstitial.publish;

import java.math.BigDecimal;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.interstitial.metadata.WeightedInterstitialMetadata;

public class WeightedInterstitialPublishingMethodologyConfiguration
        extends InterstitialPublishingMethodologyConfiguration {

    private static final String KEY_WEIGHTS = "weights";

    public final WeightedInterstitialMetadata[] weights;

    public static WeightedInterstitialPublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        // Assumes validate has passed: a missing weights key gives null and fails on length(), and
        // a non-object element gives a null entry to the constructor.
        JSONArray weightsJSONArray = jsonObject.optJSONArray(KEY_WEIGHTS);
        int length = weightsJSONArray.length();
        WeightedInterstitialMetadata[] weights = new WeightedInterstitialMetadata[length];

        for (int i = 0; i < length; i++) {
            JSONObject weightsJSONObject = weightsJSONArray.optJSONObject(i);
            weights[i] = new WeightedInterstitialMetadata(weightsJSONObject);
        }
        return new WeightedInterstitialPublishingMethodologyConfiguration(weights);
    }

    public WeightedInterstitialPublishingMethodologyConfiguration(WeightedInterstitialMetadata[] weights) {
        super(InterstitialPublishingMethodologyType.WEIGHTED);
        this.weights = weights;
    }

    public static boolean validate(JSONObject jsonObject,
                                   Set<String> placementIds,
                                   StringBuilder sb) {
        if (!AdConfigValidator.checkJSONArrayKeyMinLength(jsonObject, KEY_WEIGHTS, 1, "Fatal: ", sb)) {
            return false;
        }
        BigDecimal weightSum = BigDecimal.ZERO;
        // Once false it stays false, but later entries are still validated because the validate
        // call runs before && result, so each bad entry adds its messages.
        boolean result = true;

        JSONArray weightsJSONArray = jsonObject.optJSONArray(KEY_WEIGHTS);

        for (int i = 0; i < weightsJSONArray.length(); i++) {
            try {
                result = WeightedInterstitialMetadata.validate(weightsJSONArray.getJSONObject(i),
                        placementIds, sb) && result ? true : false;
                // Summing stops after the first failure; the total is then unused, because the sum
                // check below is skipped.
                if (result) {
                    WeightedInterstitialMetadata weights = new WeightedInterstitialMetadata(weightsJSONArray.getJSONObject(i));
                    // Converting through the decimal string keeps short weights exact; for
                    // example, 0.1, 0.2 and 0.7 total exactly 1.0 and trigger no warning, which
                    // binary double addition might not guarantee.
                    weightSum = weightSum.add(new BigDecimal(String.valueOf(weights.weight)));
                }
            } catch (Exception e) {
                sb.append("Fatal: JSONObject is expected for the array " + KEY_WEIGHTS);
                sb.append(AdConfigValidator.NEW_LINE);
                result = false;
            }
        }

        if (result) {
            // compareTo ignores scale, so a sum of 1.0 equals ONE; for example, weights 0.6 and
            // 0.6 give 1.2 and a warning, but the result stays true.
            if (weightSum.compareTo(BigDecimal.ONE) > 0) {
                sb.append("Warning: The sum of weights are greater than 1.");
                sb.append(AdConfigValidator.NEW_LINE);
            } else if (weightSum.compareTo(BigDecimal.ONE) < 0) {
                sb.append("Warning: The sum of weights are less than 1.");
                sb.append(AdConfigValidator.NEW_LINE);
            }
        }
        return result;
    }
}
