/*
 * Chooses placement ids by weight, using the same array-of-objects shape as the weighted
 * methodology. Validation requires at least one entry and checks each one through
 * WeightedPlacementId, which records the valid ids. Unlike the weighted methodology, it does not
 * sum the weights or warn about their total.
 */
package pelmelin.core.adconfig.nativead.publish;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.metadata.WeightedPlacementId;

public class WeightedRandomNativePublishingMethodologyConfiguration
        extends NativePublishingMethodologyConfiguration {
    public final WeightedPlacementId[] weightedPlacementIds;

    private static final String KEY_WEIGHTS = "weights";

    public WeightedRandomNativePublishingMethodologyConfiguration(WeightedPlacementId[] weightedPlacementIds) {
        super(ListPublishingMethodologyType.WEIGHTED_RANDOM);
        this.weightedPlacementIds = weightedPlacementIds;
    }

    public static WeightedRandomNativePublishingMethodologyConfiguration
            fromJSONObject(JSONObject jsonObject) {
        final JSONArray weightsJSONArray = jsonObject.optJSONArray(KEY_WEIGHTS);
        final WeightedPlacementId[] weightedPlacementIds = new WeightedPlacementId[weightsJSONArray.length()];

        for (int i = 0; i < weightsJSONArray.length(); i++) {
            // optJSONObject returns null for a non-object entry, so parsing relies on the input
            // having passed validate.
            weightedPlacementIds[i] = new WeightedPlacementId(weightsJSONArray.optJSONObject(i));
        }

        return new WeightedRandomNativePublishingMethodologyConfiguration(weightedPlacementIds);
    }

    public static boolean validate(JSONObject jsonObject, Set<String> placementIds, StringBuilder errorMessage) {
        boolean valid = true;

        if(AdConfigValidator.checkJSONArrayKeyMinLength(jsonObject, KEY_WEIGHTS, 1,
                "Fatal: ", errorMessage)) {
            JSONArray weightsArray = jsonObject.optJSONArray(KEY_WEIGHTS);

            for (int i = 0; i < weightsArray.length(); i++) {
                    // Validating before "&& valid" checks every entry, so all bad entries report
                    // their errors, not only the first.
                    valid = WeightedPlacementId.validate(weightsArray.optJSONObject(i), placementIds, errorMessage) && valid;
            }
        } else {
            valid = false;
        }

        return valid;
    }
}
