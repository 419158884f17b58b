/*
 * Holds one placement id with its weight, both read from a JSON object. validate checks such an
 * object before it is parsed and records each valid id in a set shared across the whole
 * configuration.
 */
package pelmelin.core.adconfig.nativead.metadata;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class WeightedPlacementId {
    public final double weight;
    public final String placementId;

    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_PLACEMENT_ID = "placementId";

    public WeightedPlacementId(JSONObject jsonObject) {
        // optDouble yields NaN when the key is missing, so build instances only from objects that
        // passed validate.
        this.weight = jsonObject.optDouble(KEY_WEIGHT);
        this.placementId = jsonObject.optString(KEY_PLACEMENT_ID);
    }

    public static boolean validate(JSONObject jsonObject, Set<String> placementIds, StringBuilder errorMessage) {
        boolean valid = true;

        boolean validWeight = AdConfigValidator.checkDoubleMinValue(jsonObject, KEY_WEIGHT, 0.0, 0.0000001,
                "Fatal: ", errorMessage);
        boolean validPlacementId = AdConfigValidator.checkStringKeyValidity(jsonObject, KEY_PLACEMENT_ID,
                "Fatal: ", errorMessage);
        valid = valid && validPlacementId && validWeight;

        // Both checks always run first, so errorMessage collects every problem. The id is recorded
        // only when the weight and the id both pass.
        if(valid) {
            placementIds.add(jsonObject.optString(KEY_PLACEMENT_ID));
        }

        return valid;
    }
}
