/*
 * Adds a numeric weight to the base interstitial settings, for entries in a weighted list. Parsing
 * and validation both run the parent's logic first and then handle the weight, so placement
 * collection and messages from the base checks happen before the weight check.
 */
package pelmelin.core.adconfig.interstitial.metadata;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class WeightedInterstitialMetadata extends InterstitialMetadata {

    private static final String KEY_WEIGHT = "weight";

    public final double weight;

    public WeightedInterstitialMetadata(JSONObject jsonObject) {
        super(jsonObject);
        // optDouble without a default gives NaN when the key is missing or unparseable, so
        // validate must pass before the weight is used.
        weight = jsonObject.optDouble(KEY_WEIGHT);
    }

    public static boolean validate(JSONObject jsonObject,
                                   Set<String> placementIds,
                                   StringBuilder sb) {
        boolean result = InterstitialMetadata.validate(jsonObject, placementIds, sb);
        // The weight check is evaluated before && result, so its fatal message is still appended
        // when the base checks already failed.
        result &= (AdConfigValidator.checkDoubleMinValue(jsonObject, KEY_WEIGHT, 0.0, 0.0000001, "Fatal: ", sb) && result);
        return result;
    }
}
