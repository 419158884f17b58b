/*
 * Base type for a path's publishing methodology, and the dispatcher that turns the
 * publishingMethodologyType key into the matching configuration. BLANK builds a plain instance
 * carrying only its type. WEIGHTED and WEIGHTED_RANDOM delegate to subclasses that also parse a
 * weights array. validate mirrors that dispatch and should pass before fromJSONObject, which
 * throws on a missing or unknown type. Callers can read type to tell which subclass they hold
 * before casting.
 */
package pelmelin.core.adconfig.interstitial.publish;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class InterstitialPublishingMethodologyConfiguration {

    private static final String KEY_TYPE = "publishingMethodologyType";

    public final InterstitialPublishingMethodologyType type;

    public static InterstitialPublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        // An absent key reads as an empty string, so valueOf throws IllegalArgumentException
        // rather than defaulting to BLANK.
        InterstitialPublishingMethodologyType type = InterstitialPublishingMethodologyType.valueOf(
                jsonObject.optString(KEY_TYPE));
        switch (type) {
            case BLANK:
                return new InterstitialPublishingMethodologyConfiguration(
                        InterstitialPublishingMethodologyType.BLANK);
            case WEIGHTED:
                return WeightedInterstitialPublishingMethodologyConfiguration
                        .fromJSONObject(jsonObject);
            case WEIGHTED_RANDOM:
                return WeightedRandomInterstitialPublishingMethodologyConfiguration
                        .fromJSONObject(jsonObject);
            // With the three current constants all handled above, this branch is reached only if a
            // new constant is added without a case.
            default:
                return new InterstitialPublishingMethodologyConfiguration(InterstitialPublishingMethodologyType.BLANK);
        }
    }

    public InterstitialPublishingMethodologyConfiguration(InterstitialPublishingMethodologyType type) {
        this.type = type;
    }

    public static boolean validate(JSONObject jsonObject,
                                   Set<String> placementIds,
                                   StringBuilder sb) {
        boolean result = false;
        // An invalid type ends validation at once, since the valueOf below would otherwise throw.
        if (AdConfigValidator.checkEnumKeyValidity(jsonObject, KEY_TYPE, InterstitialPublishingMethodologyType.class,
                "Fatal: ", sb)) {
            result = true;
        } else {
            return result;
        }
        InterstitialPublishingMethodologyType methodologyType = InterstitialPublishingMethodologyType.valueOf(jsonObject.optString(KEY_TYPE));

        switch (methodologyType) {
            case WEIGHTED_RANDOM:
                result = result && 
                        WeightedRandomInterstitialPublishingMethodologyConfiguration.validate(jsonObject, placementIds, sb);
                break;
            case WEIGHTED:
                result = result && 
                        WeightedInterstitialPublishingMethodologyConfiguration.validate(jsonObject, placementIds, sb);
                break;
            // BLANK has no further settings, so a valid type alone makes it pass.
            default:
                break;
        }
        return result;
    }
}
