/*
 * Parses and validates the banner publishing methodology, choosing a type from the
 * publishingMethodologyType key. fromJSONObject and validate both switch on that value and hand
 * WEIGHTED and WEIGHTED_RANDOM to their subclasses, so a new type needs a case in each switch.
 * fromJSONObject throws on a missing or unknown type name through valueOf, which validate reports
 * as fatal.
 */
package pelmelin.core.adconfig.banner.publish;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class BannerPublishingMethodologyConfiguration {
    private static final String KEY_PUBLISHING_METHODOLOGY_TYPE = "publishingMethodologyType";

    public final BannerPublishingMethodologyType type;

    public static BannerPublishingMethodologyConfiguration fromJSONObject(JSONObject object) {
        switch (BannerPublishingMethodologyType.valueOf(object.optString(KEY_PUBLISHING_METHODOLOGY_TYPE))) {
            case WEIGHTED:
                return WeightedBannerPublishingMethodologyConfiguration.fromJSONObject(object);
            case WEIGHTED_RANDOM:
                return WeightedRandomBannerPublishingMethodologyConfiguration.fromJSONObject(object);
            // BLANK builds a base instance holding only its type; the default branch is never
            // reached, because valueOf throws for any name outside the enum.
            case BLANK:
            default:
                return new BannerPublishingMethodologyConfiguration(BannerPublishingMethodologyType.BLANK);
        }
    }

    public BannerPublishingMethodologyConfiguration(BannerPublishingMethodologyType type) {
        this.type = type;
    }

    /**
     * Returns false when the type key fails its enum check. BLANK passes with a warning, and the
     * weighted types return their own validation result.
     */
    public static boolean validate(JSONObject object, Set<String> nativePlacementIds, StringBuilder invalidMessage) {
        boolean typeCheck = AdConfigValidator.checkEnumKeyValidity(object, KEY_PUBLISHING_METHODOLOGY_TYPE,
                BannerPublishingMethodologyType.class, "Fatal: ", invalidMessage);
        if (typeCheck) {
            switch (BannerPublishingMethodologyType.valueOf(object.optString(KEY_PUBLISHING_METHODOLOGY_TYPE))) {
                case BLANK:
                    invalidMessage.append("Warning: ");
                    invalidMessage.append("Are you sure you want to use BLANK as ");
                    invalidMessage.append(KEY_PUBLISHING_METHODOLOGY_TYPE);
                    invalidMessage.append("?");
                    invalidMessage.append(AdConfigValidator.NEW_LINE);
                    return true;
                case WEIGHTED:
                    return WeightedBannerPublishingMethodologyConfiguration.validate(object, nativePlacementIds, invalidMessage);
                case WEIGHTED_RANDOM:
                    return WeightedRandomBannerPublishingMethodologyConfiguration.validate(object, nativePlacementIds, invalidMessage);
                default:
                    break;
            }
        }
        return false;
    }
}
