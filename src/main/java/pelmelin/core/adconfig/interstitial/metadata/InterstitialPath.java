/*
 * Describes one interstitial rule: a from and to board address, a frequency, an optional limit and
 * tag, and a nested publishing methodology. Parsing comes from JSON or from explicit values. As
 * with the metadata classes, validate should pass before the JSON constructor runs. That
 * constructor calls valueOf on the addresses and hands the nested object straight to
 * InterstitialPublishingMethodologyConfiguration.fromJSONObject. Validation also walks that nested
 * object, so NATIVE placement IDs reached through its weight entries end up in the caller's set.
 */
package pelmelin.core.adconfig.interstitial.metadata;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.publish.InterstitialPublishingMethodologyConfiguration;

public class InterstitialPath {

    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "to";
    private static final String KEY_FREQUENCY = "frequency";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_PUBLISHING_METHODOLOGY = "publishingMethodology";
    private static final String KEY_TAG = "tag";

    private static final int DEFAULT_LIMIT = Integer.MAX_VALUE;

    public final StaticAdBoardAddress from;
    public final StaticAdBoardAddress to;
    /**
     * The only non-final field, so a path's frequency can be reassigned after construction.
     */
    public int frequency;
    public final InterstitialPublishingMethodologyConfiguration publishingMethodology;
    public final int limit;
    public final String tag;

    public InterstitialPath(JSONObject jsonObject) {
        // optString with a null default returns null only when the key is absent, so a missing
        // from means StaticAdBoardAddress.ANY, while a present but unknown name makes valueOf
        // throw.
        String fromLiteral = jsonObject.optString(KEY_FROM, null);
        if (fromLiteral == null) {
            from = StaticAdBoardAddress.ANY;
        } else {
            from = StaticAdBoardAddress.valueOf(fromLiteral);
        }
        String toLiteral = jsonObject.optString(KEY_TO, null);
        if (toLiteral == null) {
            to = StaticAdBoardAddress.ANY;
        } else {
            to = StaticAdBoardAddress.valueOf(toLiteral);
        }
        frequency = jsonObject.optInt(KEY_FREQUENCY);
        // Missing or non-positive limits both become Integer.MAX_VALUE; for example, limit 0 or -5
        // is stored as 2147483647, and limit 3 stays 3.
        int tempLimit = jsonObject.optInt(KEY_LIMIT, DEFAULT_LIMIT);
        if (tempLimit <= 0) {
            limit = Integer.MAX_VALUE;
        } else {
            limit = tempLimit;
        }
        tag = jsonObject.optString(KEY_TAG, null);
        // optJSONObject yields null when the key is missing or not an object; fromJSONObject then
        // dereferences it, so the JSON form needs a publishingMethodology object, which validate
        // checks.
        publishingMethodology = InterstitialPublishingMethodologyConfiguration.fromJSONObject(
                jsonObject.optJSONObject(KEY_PUBLISHING_METHODOLOGY));
    }

    /**
     * Takes values as given, with none of the ANY or limit normalisation the JSON constructor
     * applies.
     */
    public InterstitialPath(StaticAdBoardAddress from,
                            StaticAdBoardAddress to,
                            int frequency,
                            int limit,
                            String tag,
                            InterstitialPublishingMethodologyConfiguration publishingMethodology) {
        this.from = from;
        this.to = to;
        this.frequency = frequency;
        this.publishingMethodology = publishingMethodology;
        this.limit = limit;
        this.tag = tag;
    }

    public static boolean validate(JSONObject jsonObject,
                                   Set<String> placementIds,
                                   StringBuilder sb) {
        boolean result = true;
        // Absent from and to keys are accepted, since parsing maps them to ANY; only a present
        // value must name a StaticAdBoardAddress constant.
        result &= (!jsonObject.has(KEY_FROM) || (jsonObject.has(KEY_FROM) && AdConfigValidator.checkEnumKeyValidity(jsonObject, KEY_FROM, StaticAdBoardAddress.class, "Fatal: ", sb)));
        result &= (!jsonObject.has(KEY_TO) || (jsonObject.has(KEY_TO) && AdConfigValidator.checkEnumKeyValidity(jsonObject, KEY_TO, StaticAdBoardAddress.class, "Fatal: ", sb) && result));
        result &= (AdConfigValidator.checkIntegerMinValue(jsonObject, KEY_FREQUENCY, 0, 1, "Fatal: ", sb) && result);
        // The && short-circuits, so the nested methodology is validated only when the key holds a
        // JSON object, which avoids passing null into its validation.
        result &= (AdConfigValidator.checkJSONObjectKeyValidity(jsonObject, KEY_PUBLISHING_METHODOLOGY, "Fatal: ", sb) &&
                InterstitialPublishingMethodologyConfiguration.validate(
                        jsonObject.optJSONObject(KEY_PUBLISHING_METHODOLOGY), placementIds, sb) &&
                result);

        // Limit and tag problems only add warnings and never fail the path.
        AdConfigValidator.checkIntegerMinValue(jsonObject, KEY_LIMIT, Integer.MAX_VALUE, 1, "Warning: ", sb);
        AdConfigValidator.checkStringKeyValidity(jsonObject, KEY_TAG, "Warning: ", sb);

        return result;
    }
}
