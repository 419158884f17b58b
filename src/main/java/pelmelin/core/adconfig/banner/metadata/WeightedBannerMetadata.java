/*
 * Adds a weight to a banner entry, read from the same JSON object and validated after the base
 * banner checks.
 */
package pelmelin.core.adconfig.banner.metadata;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class WeightedBannerMetadata extends BannerMetadata {
    private static final String KEY_WEIGHT = "weight";

    public final double weight;

    public WeightedBannerMetadata(JSONObject object) {
        super(object);
        // optDouble returns NaN when the weight key is missing.
        weight = object.optDouble(KEY_WEIGHT);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static boolean validate(JSONObject object, Set<String> nativePlacementIds, StringBuilder invalidMessage) {
        // Base validation runs first, so its messages and native placement ids are recorded even
        // if the weight check fails; the result needs both to pass.
        boolean weightCheck = BannerMetadata.validate(object, nativePlacementIds, invalidMessage);
        return AdConfigValidator.checkDoubleMinValue(object, KEY_WEIGHT,
                0.0, 1e-07, "Fatal: ", invalidMessage) && weightCheck;
    }

    @Override
    public String toString() {
        return placementId + "@" + provider;
    }
}
