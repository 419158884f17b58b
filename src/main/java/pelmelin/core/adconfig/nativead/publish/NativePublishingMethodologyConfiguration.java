/*
 * Base type for native publishing methodologies, and the entry point that dispatches on the
 * publishingMethodologyType string to the matching subclass, both for parsing and for validation.
 * Run validate first: it appends messages to a shared StringBuilder and gathers every referenced
 * placement id into a shared set. Then call fromJSONObject to build the configuration tree.
 * Backed-up configurations call back into both methods for their nested methodology.
 */
package pelmelin.core.adconfig.nativead.publish;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

/**
 * Part of AdConfig
 * Base configuration of a native publishing methodology; subclasses add their metadata
 */
public class NativePublishingMethodologyConfiguration {
    public final ListPublishingMethodologyType type;

    private static final String KEY_TYPE = "publishingMethodologyType";

    public NativePublishingMethodologyConfiguration(ListPublishingMethodologyType type) {
        this.type = type;
    }

    public static NativePublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, and valueOf throws for any name
        // that is not a constant, so this needs input that passed validate.
        ListPublishingMethodologyType type = ListPublishingMethodologyType.valueOf(
                jsonObject.optString(KEY_TYPE));

        switch (type) {
            case PATTERN:
                return PatternNativePublishingMethodologyConfiguration.fromJSONObject(jsonObject);
            case BACKED_UP:
                return BackedUpNativePublishingMethodologyConfiguration.fromJSONObject(jsonObject);
            case WEIGHTED:
                return WeightedNativePublishingMethodologyConfiguration.fromJSONObject(jsonObject);
            case WEIGHTED_RANDOM:
                return WeightedRandomNativePublishingMethodologyConfiguration.fromJSONObject(jsonObject);
        }

        // Reached for a valid type that has no case above, such as PAGINATED. It yields an empty
        // pattern instead of failing.
        return PatternNativePublishingMethodologyConfiguration.getDefaultConfiguration();
    }

    public static boolean validate(JSONObject jsonObject, Set<String> placementIds, StringBuilder errorMessage) {
        boolean valid;
        boolean isSubObjectValid = false;

        boolean isActTypeValid = AdConfigValidator.checkEnumKeyValidity(jsonObject, KEY_TYPE,
                ListPublishingMethodologyType.class, "Fatal: ", errorMessage);
        // valueOf runs only after the enum check passes for this key.
        if(isActTypeValid) {
            switch (ListPublishingMethodologyType.valueOf(jsonObject.optString(KEY_TYPE))) {
                case PATTERN:
                    isSubObjectValid = PatternNativePublishingMethodologyConfiguration
                            .validate(jsonObject, placementIds, errorMessage);
                    break;
                case BACKED_UP:
                    isSubObjectValid = BackedUpNativePublishingMethodologyConfiguration
                            .validate(jsonObject, placementIds, errorMessage);
                    break;
                case WEIGHTED:
                    isSubObjectValid = WeightedNativePublishingMethodologyConfiguration
                            .validate(jsonObject, placementIds, errorMessage);
                    break;
                case WEIGHTED_RANDOM:
                    isSubObjectValid = WeightedRandomNativePublishingMethodologyConfiguration
                            .validate(jsonObject, placementIds, errorMessage);
                    break;
            }
        }

        // Types with no case above, such as PAGINATED, leave isSubObjectValid false, so they fail
        // validation.
        valid = isActTypeValid && isSubObjectValid;

        return valid;
    }
}
