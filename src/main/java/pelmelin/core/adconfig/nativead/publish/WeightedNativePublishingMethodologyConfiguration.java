/*
 * Assigns each placement id a weight, read from an array of objects parsed by WeightedPlacementId.
 * Validation checks each entry, collects its id, and sums the weights with BigDecimal so the
 * comparison with one is exact. A total other than one adds only a warning, not a failure.
 */
package pelmelin.core.adconfig.nativead.publish;

import java.math.BigDecimal;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.metadata.WeightedPlacementId;

public class WeightedNativePublishingMethodologyConfiguration extends NativePublishingMethodologyConfiguration {
    public final WeightedPlacementId[] weights;

    private static final String KEY_WEIGHTS = "weights";

    public static WeightedNativePublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        final JSONArray weightsJSONArray = jsonObject.optJSONArray(KEY_WEIGHTS);
        // The array is read without a null check, so this expects input that passed validate.
        int length = weightsJSONArray.length();
        final WeightedPlacementId[] weightedPlacementInfos = new WeightedPlacementId[length];

        for (int i = 0; i < length; i++) {
            final JSONObject weightedPlacementInfo = weightsJSONArray.optJSONObject(i);
            weightedPlacementInfos[i] = new WeightedPlacementId(weightedPlacementInfo);
        }

        return new WeightedNativePublishingMethodologyConfiguration(weightedPlacementInfos);
    }

    public WeightedNativePublishingMethodologyConfiguration(WeightedPlacementId[] weightedPlacementIds) {
        super(ListPublishingMethodologyType.WEIGHTED);
        this.weights = weightedPlacementIds;
    }

    public static boolean validate(JSONObject jsonObject, Set<String> placementIds, StringBuilder errorMessage) {
        boolean valid = true;
        BigDecimal weights = BigDecimal.ZERO;

        if(AdConfigValidator.checkJSONArrayKeyMinLength(jsonObject, KEY_WEIGHTS, 1, "Fatal: ", errorMessage)) {
            JSONArray weightsArray = jsonObject.optJSONArray(KEY_WEIGHTS);

            for (int i = 0; i < weightsArray.length(); i++) {
                try {
                    // Calling validate before "&& valid" keeps every entry checked, so errors from
                    // later entries are still appended.
                    valid = WeightedPlacementId.validate(weightsArray.getJSONObject(i), placementIds, errorMessage) && valid;
                    // After any failure, valid stays false and later weights are not summed. That
                    // is harmless, because the sum is used only when every entry passes.
                    if(valid) {
                        // String.valueOf gives the double's shortest decimal text. So 0.1 plus 0.2
                        // sums to exactly 0.3, with none of the binary rounding error of double
                        // addition.
                        weights = weights.add(new BigDecimal(String.valueOf(new WeightedPlacementId(weightsArray.getJSONObject(i)).weight)));
                    }
                } catch (Exception e) {
                    valid = valid && false;
                    errorMessage.append("Fatal: ").append("JSONObject is expected for the array ")
                            .append(KEY_WEIGHTS).append(AdConfigValidator.NEW_LINE);
                }
            }

            // Example: weights 0.5 and 0.6 sum to 1.1 and warn as greater than one, while 0.5 and
            // 0.4 sum to 0.9 and warn as less.
            if(valid) {
                if(weights.compareTo(BigDecimal.ONE) > 0) {
                    errorMessage.append("Warning: ").append("The sum of wrights are greater than 1.")
                            .append(AdConfigValidator.NEW_LINE);
                } else if(weights.compareTo(BigDecimal.ONE) < 0) {
                    errorMessage.append("Warning: ").append("The sum of wrights are less than 1.")
                            .append(AdConfigValidator.NEW_LINE);
                }
            }
        } else {
            valid = false;
        }

        return valid;
    }
}
