/*
 * Reads one interstitial ad unit's settings from a JSON object into final fields and checks that
 * object before parsing. The static validate is meant to run first, because the constructor parses
 * provider and style with valueOf, and that throws on a missing or unknown value. Problems found
 * by validate are appended to the shared StringBuilder. Settings whose absence would stop parsing
 * are flagged "Fatal: " and decide the returned result. Optional settings are only flagged
 * "Warning: " and never change the result. Validation also collects NATIVE placement IDs into the
 * caller's set as a side effect.
 */
package pelmelin.core.adconfig.interstitial.metadata;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.interstitial.InterstitialAdProviderType;
import pelmelin.core.adconfig.interstitial.InterstitialStyle;

public class InterstitialMetadata {

    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_INTERSTITIAL_STYLE = "interstitialStyle";
    private static final String KEY_PLACEMENT_ID = "placementId";
    private static final String KEY_PUBLISHER_ID = "publisherId";
    private static final String KEY_MIN_IMPRESSION = "minImpression";
    private static final String KEY_MAX_FAIL = "maxFail";
    private static final String KEY_MAX_CONSECUTIVE_FAIL = "maxConsecutiveFail";
    private static final String KEY_IMMEDIATE = "immediate";
    private static final String KEY_MIN_SCREEN_VIEW = "minScreenView";
    /**
     * Used both as the parse default and as the value passed to the boolean check, so both agree
     * when the immediate key is absent.
     */
    private static final boolean DEFAULT_IMMEDIATE = true;

    public final InterstitialAdProviderType provider;
    public final InterstitialStyle style;
    public final String placementId;
    public final String publisherId;
    public final int minImpression;
    public final int maxFail;
    public final int maxConsecutiveFail;
    public final boolean immediate;
    public final int minScreenView;

    /**
     * A missing provider or interstitialStyle key reads as an empty string and makes valueOf throw
     * IllegalArgumentException; the counters fall back to 0 or Integer.MAX_VALUE, so an absent
     * maxFail means no practical limit.
     */
    public InterstitialMetadata(JSONObject jsonObject) {
        provider = InterstitialAdProviderType.valueOf(jsonObject.optString(KEY_PROVIDER));
        style = InterstitialStyle.valueOf(jsonObject.optString(KEY_INTERSTITIAL_STYLE));
        placementId = jsonObject.optString(KEY_PLACEMENT_ID);
        publisherId = jsonObject.optString(KEY_PUBLISHER_ID);
        minImpression = jsonObject.optInt(KEY_MIN_IMPRESSION, 0);
        maxFail = jsonObject.optInt(KEY_MAX_FAIL, Integer.MAX_VALUE);
        maxConsecutiveFail = jsonObject.optInt(KEY_MAX_CONSECUTIVE_FAIL, Integer.MAX_VALUE);
        immediate = jsonObject.optBoolean(KEY_IMMEDIATE, DEFAULT_IMMEDIATE);
        minScreenView = jsonObject.optInt(KEY_MIN_SCREEN_VIEW);
    }

    public static boolean validate(JSONObject jsonObject,
                                   Set<String> placementIds,
                                   StringBuilder sb) {
        // The non-short-circuit &= runs every fatal check even after one fails, so the builder
        // gets a message for each bad key rather than only the first.
        boolean result = true;
        result &= AdConfigValidator.checkEnumKeyValidity(jsonObject, KEY_PROVIDER, InterstitialAdProviderType.class, "Fatal: ", sb);
        result &= AdConfigValidator.checkEnumKeyValidity(jsonObject, KEY_INTERSTITIAL_STYLE, InterstitialStyle.class, "Fatal: ", sb);

        result &= AdConfigValidator.checkStringKeyValidity(jsonObject, KEY_PLACEMENT_ID, "Fatal: ", sb);

        // Only reached with valid style and placement values, so valueOf cannot throw here; for
        // example, a WEB entry passes but adds nothing to placementIds.
        if (result && InterstitialStyle.valueOf(jsonObject.optString(KEY_INTERSTITIAL_STYLE)) == InterstitialStyle.NATIVE) {
            placementIds.add(jsonObject.optString(KEY_PLACEMENT_ID));
        }

        // The results of these warning checks are ignored, so a malformed optional value is
        // reported but the entry still counts as valid.
        AdConfigValidator.checkIntegerKeyValidity(jsonObject, KEY_MIN_IMPRESSION, 0, "Warning: ", sb);
        AdConfigValidator.checkIntegerKeyValidity(jsonObject, KEY_MAX_FAIL, Integer.MAX_VALUE, "Warning: ", sb);
        AdConfigValidator.checkIntegerKeyValidity(jsonObject, KEY_MAX_CONSECUTIVE_FAIL, Integer.MAX_VALUE, "Warning: ", sb);
        AdConfigValidator.checkBooleanKeyValidity(jsonObject, KEY_IMMEDIATE, DEFAULT_IMMEDIATE, "Warning: ", sb);
        AdConfigValidator.checkIntegerKeyValidity(jsonObject, KEY_MIN_SCREEN_VIEW, 0, "Warning: ", sb);

        return result;
    }
}
