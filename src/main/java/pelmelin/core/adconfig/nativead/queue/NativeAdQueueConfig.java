/*
 * Parses and checks one native ad queue entry held in a JSON object. validate writes "Fatal: " or
 * "Warning: " lines to a shared StringBuilder and adds the placement ID to a shared idSet. It
 * returns false only when the queue type or placement ID is bad. fromJSONObject builds the config
 * object, clamping sizes and filling in defaults. It calls NativeAdProviderType.valueOf with no
 * guard, so an unknown or missing queue type throws there, while validate reports the same input
 * as fatal.
 */
package pelmelin.core.adconfig.nativead.queue;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;

public class NativeAdQueueConfig
{
    private static final String KEY_QUEUE_TYPE = "queueType";

    private static final String KEY_PLACEMENT_ID = "placementId";

    private static final String KEY_PUBLISHER_ID = "publisherId";

    private static final String KEY_INITIAL = "initial";

    private static final String KEY_MIN = "min";

    private static final String KEY_MAX = "max";

    private static final String KEY_TRANSIENT = "transient";

    private static final String KEY_MIN_IMPRESSION = "minImpression";

    private static final String KEY_MAX_FAIL = "maxFail";

    private static final String KEY_MAX_CONSECUTIVE_FAIL = "maxConsecutiveFail";

    private static final String KEY_OPTIONS = "options";

    public static final String KEY_OPTIONS_NATIVE_BANNER = "nativeBanner";

    private static final int DEFAULT_MIN = 1;

    private static final int DEFAULT_MAX = 1;

    private static final int DEFAULT_INITIAL = 0;

    private static final boolean DEFAULT_TRANSIENT = false;

    private static final int DEFAULT_MIN_IMPRESSION = 0;

    /**
     * An absent failure limit becomes the largest int value, the same as the consecutive-failure
     * default below.
     */
    private static final int DEFAULT_MAX_FAIL = Integer.MAX_VALUE;

    private static final int DEFAULT_MAX_CONSECUTIVE_FAIL = Integer.MAX_VALUE;

    private static final boolean DEFAULT_NATIVE_BANNER = false;

    public NativeAdProviderType type;

    public String placementID;

    public String publisherID;

    public int initialSize;

    public int minimumSize;

    public int maximumSize;

    public boolean _transient;

    public int minImpression;

    public int maxFail;

    public int maxConsecutiveFail;

    public JSONObject options;

    public static NativeAdQueueConfig fromJSONObject(JSONObject json)
    {
        NativeAdQueueConfig result = new NativeAdQueueConfig();

        // optString returns "" for a missing key, so a missing type reaches valueOf and throws
        // IllegalArgumentException, just as an unknown name does.
        result.type = NativeAdProviderType.valueOf(json.optString(KEY_QUEUE_TYPE));
        result.placementID = json.optString(KEY_PLACEMENT_ID);
        // The null fallback keeps publisherID null when the key is absent, whereas placementID
        // above becomes "" in that case.
        result.publisherID = json.optString(KEY_PUBLISHER_ID, null);
        // Sizes are clamped: initial is at least 0, minimum is at least 1, and maximum is at least
        // 1 and never below minimum; for example, min 4 with max 2 yields maximumSize 4.
        result.initialSize = Math.max(json.optInt(KEY_INITIAL, DEFAULT_INITIAL), 0);
        result.minimumSize = Math.max(json.optInt(KEY_MIN, DEFAULT_MIN), 1);
        result.maximumSize = Math.max(Math.max(json.optInt(KEY_MAX, DEFAULT_MAX), 1), result.minimumSize);
        result._transient = json.optBoolean(KEY_TRANSIENT, DEFAULT_TRANSIENT);
        // These three limits are not clamped, so negative JSON values pass through unchanged.
        result.minImpression = json.optInt(KEY_MIN_IMPRESSION, DEFAULT_MIN_IMPRESSION);
        result.maxFail = json.optInt(KEY_MAX_FAIL, DEFAULT_MAX_FAIL);
        result.maxConsecutiveFail = json.optInt(KEY_MAX_CONSECUTIVE_FAIL, DEFAULT_MAX_CONSECUTIVE_FAIL);
        result.options = json.optJSONObject(KEY_OPTIONS);

        // Replacing a missing options object with an empty one means readers of options never see
        // null, and the put below has a target.
        if (result.options == null)
        {
            result.options = new JSONObject();
        }

        try
        {
            // Facebook queues get an explicit nativeBanner entry set to false unless the JSON
            // already supplies one.
            if (result.type == NativeAdProviderType.FACEBOOK && !result.options.has(KEY_OPTIONS_NATIVE_BANNER))
            {
                result.options.put(KEY_OPTIONS_NATIVE_BANNER, DEFAULT_NATIVE_BANNER);
            }
        }
        catch (JSONException e)
        {
            // The error is only printed; the partly built result is still returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks run in order and stop early only on fatal problems with the queue type or placement
     * ID. The size, limit and transient checks only append warnings, and their results are
     * ignored, so true is returned once those two keys pass.
     */
    public static boolean validate(JSONObject json, Set<String> idSet, StringBuilder panic)
    {
        if (!AdConfigValidator.checkStringKeyValidity(json, KEY_QUEUE_TYPE, "Fatal: ", panic))
        {
            return false;
        }
        else
        {
            try
            {
                // Invalid enum will cause IllegalArgumentException
                if (NativeAdProviderType.valueOf(json.optString(KEY_QUEUE_TYPE)) == NativeAdProviderType.FACEBOOK)
                {
                    // For Facebook, a missing or invalid options object is only a warning and is
                    // swapped for an empty one, so the nativeBanner check still runs and reports
                    // its default.
                    AdConfigValidator.checkBooleanKeyValidity(
                            AdConfigValidator.checkJSONObjectKeyValidity(json, KEY_OPTIONS, "Warning: ", panic)
                                    ? json.optJSONObject(KEY_OPTIONS)
                                    : new JSONObject(),
                            KEY_OPTIONS_NATIVE_BANNER, DEFAULT_NATIVE_BANNER, "Warning: ", panic);
                }
            }
            catch (Exception e)
            {
                // Any exception in the try block is reported as an invalid queue type, including
                // one raised by the Facebook option checks.
                panic.append("Fatal: ").append("Invalid queue type: ").append(json.optString(KEY_QUEUE_TYPE)).append(AdConfigValidator.NEW_LINE);
                return false;
            }
        }

        if (!AdConfigValidator.checkStringKeyValidity(json, KEY_PLACEMENT_ID, "Fatal: ", panic))
        {
            return false;
        }
        else
        {
            // The placement ID goes into idSet, which is shared with the strategy validators.
            idSet.add(json.optString(KEY_PLACEMENT_ID));
        }

        AdConfigValidator.checkIntegerMinValue(json, KEY_INITIAL, DEFAULT_INITIAL, 0, "Warning: ", panic);
        AdConfigValidator.checkIntegerMinValue(json, KEY_MIN, DEFAULT_MIN, DEFAULT_MIN, "Warning: ", panic);
        AdConfigValidator.checkIntegerMinValue(json, KEY_MAX, DEFAULT_MAX, DEFAULT_MAX, "Warning: ", panic);
        // A second check on max uses the configured min as its lower bound, so min 5 with max 3
        // produces a warning; this matches the clamping in fromJSONObject.
        AdConfigValidator.checkIntegerMinValue(json, KEY_MAX, DEFAULT_MAX, json.optInt(KEY_MIN, DEFAULT_MIN), "Warning: ", panic);
        AdConfigValidator.checkIntegerKeyValidity(json, KEY_MIN_IMPRESSION, DEFAULT_MIN_IMPRESSION, "Warning: ", panic);
        AdConfigValidator.checkIntegerKeyValidity(json, KEY_MAX_FAIL, DEFAULT_MAX_FAIL, "Warning: ", panic);
        AdConfigValidator.checkIntegerKeyValidity(json, KEY_MAX_CONSECUTIVE_FAIL, DEFAULT_MAX_CONSECUTIVE_FAIL, "Warning: ", panic);
        AdConfigValidator.checkBooleanKeyValidity(json, KEY_TRANSIENT, DEFAULT_TRANSIENT, "Warning: ", panic);

        return true;
    }
}
