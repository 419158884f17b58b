/*
 * Holds the banner entries of the weights array for the WEIGHTED methodology and validates that
 * array. validate checks each element with WeightedBannerMetadata.validate and, when all of them
 * pass, sums their weights exactly with BigDecimal. A sum other than 1 only adds a warning; the
 * result depends on the array and its elements alone.
 */
package pelmelin.core.adconfig.banner.publish;

import java.math.BigDecimal;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.banner.metadata.WeightedBannerMetadata;

public class WeightedBannerPublishingMethodologyConfiguration extends BannerPublishingMethodologyConfiguration {
    private static final String KEY_WEIGHTS = "weights";

    public final WeightedBannerMetadata[] weights;

    public static WeightedBannerPublishingMethodologyConfiguration fromJSONObject(JSONObject object) {
        JSONArray weightsArray = object.optJSONArray(KEY_WEIGHTS);
        // optJSONArray returns null for a missing or non-array key, so length() would throw here.
        int length = weightsArray.length();
        WeightedBannerMetadata[] weights = new WeightedBannerMetadata[length];
        for (int i = 0; i < length; i++) {
            // A non-object element yields null, and the WeightedBannerMetadata constructor then
            // fails on it.
            JSONObject weightObject = weightsArray.optJSONObject(i);
            weights[i] = new WeightedBannerMetadata(weightObject);
        }
        return new WeightedBannerPublishingMethodologyConfiguration(weights);
    }

    public WeightedBannerPublishingMethodologyConfiguration(WeightedBannerMetadata[] weights) {
        super(BannerPublishingMethodologyType.WEIGHTED);
        this.weights = weights;
    }

    public static boolean validate(JSONObject object, Set<String> nativePlacementIds, StringBuilder invalidMessage) {
        boolean result = AdConfigValidator.checkJSONArrayKeyMinLength(object, KEY_WEIGHTS, 1,
                "Fatal: ", invalidMessage);
        if (result) {
            JSONArray weightsArray = object.optJSONArray(KEY_WEIGHTS);
            BigDecimal totalWeight = BigDecimal.ZERO;
            boolean isValid = true;
            for (int i = 0; i < weightsArray.length(); i++) {
                try {
                    // The element is validated before the && so every element is checked and
                    // reported even after an earlier one failed.
                    isValid = WeightedBannerMetadata.validate(weightsArray.getJSONObject(i), nativePlacementIds, invalidMessage) && isValid;
                    if (isValid) {
                        // Going through the decimal string keeps 0.1 as exactly 0.1, so weights
                        // 0.1, 0.2 and 0.7 add up to exactly 1 and raise no warning.
                        totalWeight = totalWeight.add(new BigDecimal(String.valueOf(new WeightedBannerMetadata(weightsArray.getJSONObject(i)).weight)));
                    }
                } catch (Exception e) {
                    invalidMessage.append("Fatal: ");
                    invalidMessage.append("JSONObject is expected for the array weights");
                    invalidMessage.append(AdConfigValidator.NEW_LINE);
                    isValid = false;
                }
            }
            // The total is only compared with 1 when every element passed, since skipped weights
            // would make it incomplete.
            if (isValid) {
                if (totalWeight.compareTo(BigDecimal.ONE) > 0) {
                    invalidMessage.append("Warning: ");
                    invalidMessage.append("The sum of weights are greater than 1.");
                    invalidMessage.append(AdConfigValidator.NEW_LINE);
                } else if (totalWeight.compareTo(BigDecimal.ONE) < 0) {
                    invalidMessage.append("Warning: ");
                    invalidMessage.append("The sum of weights are less than 1.");
                    invalidMessage.append(AdConfigValidator.NEW_LINE);
                }
            }
            result = isValid;
        }
        return result;
    }
}
