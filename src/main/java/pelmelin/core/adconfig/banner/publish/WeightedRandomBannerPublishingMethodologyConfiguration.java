/*
 * Holds the banner entries of the weights array for the WEIGHTED_RANDOM methodology and validates
 * that array. Elements are checked as in the fixed-weight variant, but the weights are summed as
 * doubles and the only rule on the total is that it be above zero. A total of zero or less fails
 * validation, not just a warning.
 */
package pelmelin.core.adconfig.banner.publish;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.banner.metadata.WeightedBannerMetadata;

public class WeightedRandomBannerPublishingMethodologyConfiguration extends BannerPublishingMethodologyConfiguration {
    private static final String KEY_WEIGHTS = "weights";

    public final WeightedBannerMetadata[] weights;

    public static WeightedRandomBannerPublishingMethodologyConfiguration fromJSONObject(JSONObject object) {
        JSONArray weightsArray = object.optJSONArray(KEY_WEIGHTS);
        // A missing weights array makes optJSONArray return null, so length() would throw.
        int length = weightsArray.length();
        WeightedBannerMetadata[] weights = new WeightedBannerMetadata[length];
        for (int i = 0; i < length; i++) {
            JSONObject weightObject = weightsArray.optJSONObject(i);
            weights[i] = new WeightedBannerMetadata(weightObject);
        }
        return new WeightedRandomBannerPublishingMethodologyConfiguration(weights);
    }

    public WeightedRandomBannerPublishingMethodologyConfiguration(WeightedBannerMetadata[] weights) {
        super(BannerPublishingMethodologyType.WEIGHTED_RANDOM);
        this.weights = weights;
    }

    public static boolean validate(JSONObject object, Set<String> nativePlacementIds, StringBuilder invalidMessage) {
        boolean result = AdConfigValidator.checkJSONArrayKeyMinLength(object, KEY_WEIGHTS, 1,
                "Fatal: ", invalidMessage);
        if (result) {
            JSONArray weightsArray = object.optJSONArray(KEY_WEIGHTS);
            // Plain double addition is enough here because the sum is only compared with 0, not
            // with an exact value.
            double totalWeight = 0;
            boolean isValid = true;
            for (int i = 0; i < weightsArray.length(); i++) {
                try {
                    // Validation comes before the && so later elements are still checked and
                    // reported after a failure.
                    isValid = WeightedBannerMetadata.validate(weightsArray.getJSONObject(i), nativePlacementIds, invalidMessage) && isValid;
                    if (isValid) {
                        totalWeight += new WeightedBannerMetadata(weightsArray.getJSONObject(i)).weight;
                    }
                } catch (Exception e) {
                    invalidMessage.append("Fatal: ");
                    invalidMessage.append("JSONObject is expected for the array weights");
                    invalidMessage.append(AdConfigValidator.NEW_LINE);
                    isValid = false;
                }
            }
            result = isValid;
            if (isValid) {
                // A total of 0 or less fails the whole array, even when each element passed on its
                // own.
                if (totalWeight <= 0) {
                    invalidMessage.append("Fatal: ");
                    invalidMessage.append("The sum of weights should be greater than 0.");
                    invalidMessage.append(AdConfigValidator.NEW_LINE);
                    result = false;
                }
            }
        }
        return result;
    }
}
