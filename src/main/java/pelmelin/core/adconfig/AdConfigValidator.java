/*
 * Validates an ad configuration JSON object and writes a readable log of findings into a
 * caller-supplied StringBuilder, returning whether the configuration is usable. validate checks
 * the top-level flags, then passes the native ad, ad board and interstitial sections to section
 * checkers. Those checkers call the public key helpers and section-specific validators, sharing
 * two sets of placement ids that are cross-checked at the end. Each helper appends a line with a
 * severity prefix, echoes the offending object and returns false on a problem; only explicit
 * isValid updates change the overall result. main reads JSON from its arguments or standard input,
 * runs validate and, on success, AdConfigPredictor.
 */
package pelmelin.core.adconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.board.ListAdBoardConfiguration;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardConfiguration;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialPath;
import pelmelin.core.adconfig.interstitial.publish.InterstitialPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;

/**
 * Holds only static checks with no shared state; all output goes to the StringBuilder passed in,
 * so concurrent callers need separate builders.
 */
public class AdConfigValidator {

    /**
     * Severity prefixes put in front of every log line; main searches the finished log for the
     * Fatal prefix, so changing that text changes its detection.
     */
    public static final String LOG_TYPE_ERROR = "Error: ";
    public static final String LOG_TYPE_FATAL = "Fatal: ";
    public static final String LOG_TYPE_INFO = "Info: ";
    public static final String LOG_TYPE_WARNING = "Warning: ";

    public static final String MISSING_KEY = "Missing key ";
    /**
     * Quoted in place of a fallback when a string key has none, e.g. Missing key
     * appOfTheDayPlacementId, "No default value" will be used.
     */
    public static final String NO_DEFAULT_VALUE = "No default value";
    /**
     * Platform line separator, read once at class load; every log entry ends with it.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Returns false only from the three section checks; the cross-check loops below run after all
     * of them, so both id sets are complete before they are compared.
     */
    public static boolean validate(JSONObject adConfig, StringBuilder stringBuilder) {

        boolean isValid = true;

        // The top-level flag checks only log warnings and their return values are ignored, so a
        // missing or mistyped flag never fails validation.
        checkStringKeyValidity(adConfig, "version", "", LOG_TYPE_WARNING, stringBuilder);

        checkBooleanKeyValidity(adConfig, "statisticsEnabled", true, LOG_TYPE_WARNING, stringBuilder);
        checkBooleanKeyValidity(adConfig, "bannerEnabled", true, LOG_TYPE_WARNING, stringBuilder);
        checkBooleanKeyValidity(adConfig, "nativeAdEnabled", true, LOG_TYPE_WARNING, stringBuilder);
        checkBooleanKeyValidity(adConfig, "interstitialEnabled", true, LOG_TYPE_WARNING, stringBuilder);
        checkBooleanKeyValidity(adConfig, "appOfTheDayEnabled", true, LOG_TYPE_WARNING, stringBuilder);
        checkBooleanKeyValidity(adConfig, "measureLoadTime", true, LOG_TYPE_WARNING, stringBuilder);
        checkBooleanKeyValidity(adConfig, "bannerBufferEnabled", false, LOG_TYPE_WARNING, stringBuilder);

        // Handed to the native queue validators; the loops below treat its contents as the defined
        // placement ids.
        Set<String> nativeAdPlacementIds = new HashSet<>();
        // The checker call comes before && isValid, so each section is still checked after an
        // earlier one failed and the log covers every section.
        isValid = checkNativeAdConfigurations(adConfig, nativeAdPlacementIds, stringBuilder) && isValid;
        // Shared by the ad board and interstitial validators; the loops below treat its contents
        // as the placement ids in use.
        Set<String> adBoardPlacementIds = new HashSet<>();
        isValid = checkAdBoardConfigurations(adConfig, adBoardPlacementIds, stringBuilder) && isValid;
        isValid = checkInterstitialConfigurations(adConfig, adBoardPlacementIds, stringBuilder) && isValid;

        // Mismatches are logged as errors but leave the result unchanged. Example: defined p1 and
        // p2, used p2 and p3, gives p1 defined but not used and p3 used but not defined.
        for (String placementId : nativeAdPlacementIds) {
            if (!adBoardPlacementIds.contains(placementId)) {
                stringBuilder.append(LOG_TYPE_ERROR)
                        .append("Placement id ")
                        .append(placementId)
                        .append(" is defined but not used.")
                        .append(NEW_LINE);
            }
        }

        for (String placementId : adBoardPlacementIds) {
            if (!nativeAdPlacementIds.contains(placementId)) {
                stringBuilder.append(LOG_TYPE_ERROR)
                        .append("Placement id ")
                        .append(placementId)
                        .append(" is used but not defined.")
                        .append(NEW_LINE);
            }
        }

        return isValid;
    }

    /**
     * Returns false only when native ads are enabled (a missing flag counts as enabled) and the
     * nativeAdConfiguration object or its queue list is missing or malformed, or a queue fails;
     * when disabled, a present section yields just an info line.
     */
    private static boolean checkNativeAdConfigurations(JSONObject adConfig, Set<String> placementIds, StringBuilder stringBuilder) {
        stringBuilder.append(LOG_TYPE_INFO)
                .append("Checking native ad configurations...")
                .append(NEW_LINE);
        boolean isValid = true;
        if (adConfig.optBoolean("nativeAdEnabled", true)) {
            if (checkJSONObjectKeyValidity(adConfig, "nativeAdConfiguration", LOG_TYPE_FATAL, stringBuilder)) {
                JSONObject nativeAdConfig = adConfig.optJSONObject("nativeAdConfiguration");

                // Refresh settings are advisory: missing or mistyped values log warnings quoting
                // the fallbacks true and 10 and do not change the result.
                checkBooleanKeyValidity(nativeAdConfig, "nativeAdRefreshEnabled", true, LOG_TYPE_WARNING, stringBuilder);
                checkIntegerKeyValidity(nativeAdConfig, "nativeAdRefreshingIntervalSeconds", 10, LOG_TYPE_WARNING, stringBuilder);

                if (checkJSONObjectKeyValidity(nativeAdConfig, "providerLimits", LOG_TYPE_WARNING, stringBuilder)) {
                    JSONObject providerLimits = nativeAdConfig.optJSONObject("providerLimits");
                    // One limit key is checked per provider group: the first constant of each
                    // non-negative group, in declaration order, names the key, so two constants
                    // sharing group 2 give a single check under the earlier name; negative groups
                    // are skipped.
                    Set<Integer> groups = new HashSet<>();
                    for (NativeAdProviderType nativeAdProviderType : NativeAdProviderType.values()) {
                        if (nativeAdProviderType.group >= 0 && !groups.contains(nativeAdProviderType.group)) {
                            checkIntegerKeyValidity(providerLimits, nativeAdProviderType.name(), 0, LOG_TYPE_WARNING, stringBuilder);
                            groups.add(nativeAdProviderType.group);
                        }
                    }
                }

                // This flag is read from the nested native configuration, defaulting to true; a
                // missing or empty placement id logs an error and a warning but leaves isValid
                // untouched.
                if (nativeAdConfig.optBoolean("appOfTheDayEnabled", true)) {
                    if (!checkStringKeyValidity(nativeAdConfig, "appOfTheDayPlacementId", LOG_TYPE_ERROR, stringBuilder)) {
                        stringBuilder.append(LOG_TYPE_WARNING)
                            .append("App of the day is disabled")
                            .append(NEW_LINE);
                    }
                }

                stringBuilder.append(LOG_TYPE_INFO)
                        .append("Checking native ad queues definitions...")
                        .append(NEW_LINE);
                // At least one queue entry is required; an absent, non-array or empty list is
                // fatal and fails the section.
                if (checkJSONArrayKeyMinLength(nativeAdConfig, "nativeAdQueuePrefs", 1, LOG_TYPE_FATAL, stringBuilder)) {
                    JSONArray nativeAdQueuePrefs = nativeAdConfig.optJSONArray("nativeAdQueuePrefs");
                    // Once a queue is invalid, the remaining queues are not validated
                    for (int i = 0; i < nativeAdQueuePrefs.length(); i++) {
                        isValid = isValid && NativeAdQueueConfig.validate(nativeAdQueuePrefs.optJSONObject(i), placementIds, stringBuilder);
                    }
                } else {
                    isValid = false;
                }
                stringBuilder.append(LOG_TYPE_INFO)
                        .append("Native ad queues definitions are checked")
                        .append(NEW_LINE);
            } else {
                isValid = false;
            }
        } else {
            // isNull is true for both an absent key and an explicit JSON null, so only a present
            // non-null section triggers the notice.
            if (!adConfig.isNull("nativeAdConfiguration")) {
                stringBuilder.append(LOG_TYPE_INFO)
                        .append("nativeAdConfiguration is defined although native ads are disabled.")
                        .append(NEW_LINE);
            }
        }
        stringBuilder.append(LOG_TYPE_INFO)
                .append("Native ad configurations are checked.")
                .append(NEW_LINE);
        return isValid;
    }

    /**
     * Starts false, so a missing or non-array adBoards fails, and an empty list fails too although
     * it is logged only as a warning.
     */
    private static boolean checkAdBoardConfigurations(JSONObject adConfig, Set<String> placementIds, StringBuilder stringBuilder) {
        boolean isValid = false;
        if (checkJSONArrayKeyValidity(adConfig, "adBoards", LOG_TYPE_FATAL, stringBuilder)) {
            if (checkJSONArrayKeyMinLength(adConfig, "adBoards", 1, LOG_TYPE_WARNING, stringBuilder)) {
                isValid = true;
                JSONArray adBoards = adConfig.optJSONArray("adBoards");
                // Once a board fails, the isValid guard skips validation of every later board;
                // only missing addresses and non-object entries are still logged after that.
                for (int i = 0; i < adBoards.length(); i++) {
                    JSONObject object = adBoards.optJSONObject(i);
                    if (object != null) {
                        // The address comes from the first element when the value is an array,
                        // otherwise from the value read as a string.
                        JSONArray adBoardAddressArr = object.optJSONArray("adBoardAddress");
                        String adBoardAddress = null;
                        if (adBoardAddressArr != null) {
                            adBoardAddress = adBoardAddressArr.optString(0, null);
                        }
                        if (adBoardAddress == null) {
                            adBoardAddress = object.optString("adBoardAddress", null);
                            if (adBoardAddress == null) {
                                stringBuilder.append(LOG_TYPE_FATAL)
                                        .append("Expected String or JSONArray for key adBoardAddress")
                                        .append(NEW_LINE);
                                isValid = false;
                            }
                        }
                        if (isValid) {
                            // The name is tried as a ListAdBoardAddress constant first, then as a
                            // StaticAdBoardAddress; because the catch covers the list validator
                            // too, any exception it throws also falls through to the static
                            // attempt.
                            try {
                                ListAdBoardAddress.valueOf(adBoardAddress);
                                isValid = ListAdBoardConfiguration.validate(object, placementIds, stringBuilder);
                            } catch (Exception e) {
                                try {
                                    StaticAdBoardAddress.valueOf(adBoardAddress);
                                    isValid = StaticAdBoardConfiguration.validate(object, placementIds, stringBuilder);
                                } catch (Exception e2) {
                                    // Reached when neither enum has a constant with that exact,
                                    // case-sensitive name.
                                    stringBuilder.append(LOG_TYPE_FATAL)
                                            .append("Expected ListAdBoardAddress or StaticAdBoardAddress for key adBoardAddress, found ")
                                            .append(adBoardAddress)
                                            .append(NEW_LINE);
                                    isValid = false;
                                }
                            }
                        }
                    } else {
                        stringBuilder.append(LOG_TYPE_FATAL)
                                .append("JSONObject is expected for array adBoards")
                                .append(NEW_LINE);
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Returns false when interstitials are enabled (a missing flag counts as enabled) and the
     * interstitial object, its publishingMethodology object or any path entry is missing or
     * invalid; delay, limit and the paths list itself give warnings only.
     */
    private static boolean checkInterstitialConfigurations(JSONObject adConfig, Set<String> placementIds, StringBuilder stringBuilder) {
        boolean isValid = true;
        if (adConfig.optBoolean("interstitialEnabled", true)) {
            if (checkJSONObjectKeyValidity(adConfig, "interstitial", LOG_TYPE_FATAL, stringBuilder)) {
                JSONObject interstitialConfig = adConfig.optJSONObject("interstitial");

                // A missing, non-integer or negative delay logs a warning quoting 0 and does not
                // fail.
                checkIntegerMinValue(interstitialConfig, "interstitialDelay", 0, 0, LOG_TYPE_WARNING, stringBuilder);

                if (checkJSONObjectKeyValidity(interstitialConfig, "publishingMethodology", LOG_TYPE_FATAL, stringBuilder)) {
                    JSONObject publishingMethodology = interstitialConfig.optJSONObject("publishingMethodology");
                    // Plain assignment is enough here because nothing earlier in this branch can
                    // have set isValid to false.
                    isValid = InterstitialPublishingMethodologyConfiguration.validate(publishingMethodology, placementIds, stringBuilder);
                } else {
                    isValid = false;
                }

                // limit must be a number of at least 0, with Integer.MAX_VALUE quoted as the
                // fallback; failures are warnings only.
                checkDoubleMinValue(interstitialConfig, "limit", Integer.MAX_VALUE, 0, LOG_TYPE_WARNING, stringBuilder);

                if (checkJSONArrayKeyValidity(interstitialConfig, "paths", LOG_TYPE_WARNING, stringBuilder)) {
                    JSONArray interstitialPaths = interstitialConfig.optJSONArray("paths");
                    // Unlike the native queues, each path is validated even after an earlier one
                    // failed, since the call comes before && isValid.
                    for (int i = 0; i < interstitialPaths.length(); i++) {
                        try {
                            isValid = InterstitialPath.validate(interstitialPaths.getJSONObject(i), placementIds, stringBuilder) && isValid;
                        } catch (JSONException e) {
                            stringBuilder.append(LOG_TYPE_FATAL)
                                    .append("JSONObject is expected for array paths")
                                    .append(NEW_LINE);
                            isValid = false;
                        }
                    }
                }
            } else {
                isValid = false;
            }
        } else {
            // Uses has, so unlike the native section an explicit null value here also triggers the
            // warning.
            if (adConfig.has("interstitial")) {
                stringBuilder.append(LOG_TYPE_WARNING)
                        .append("Interstitial configurations are defined although interstitial ads are disabled.")
                        .append(NEW_LINE);
            }
        }
        return isValid;
    }

    /**
     * Returns true only when the key holds a value getBoolean accepts; org.json also takes the
     * strings true and false in any case. The default is only quoted in the message and nothing is
     * written back.
     */
    public static boolean checkBooleanKeyValidity(JSONObject jsonObject, String key, boolean defaultValue, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(", ")
                    .append(defaultValue)
                    .append(" will be used.")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        try {
            jsonObject.getBoolean(key);
        } catch (JSONException e) {
            stringBuilder.append(type)
                    .append("Boolean is expected for ")
                    .append(key)
                    .append(", ")
                    .append(defaultValue)
                    .append(" will be used")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    /**
     * Delegates with NO_DEFAULT_VALUE so the missing-key message states that there is no fallback.
     */
    public static boolean checkStringKeyValidity(JSONObject jsonObject, String key, String type, StringBuilder stringBuilder) {
        return checkStringKeyValidity(jsonObject, key, NO_DEFAULT_VALUE, type, stringBuilder);
    }

    /**
     * Fails for an absent or null key and for an empty value; optString turns non-string values
     * into text, so a number such as 5 passes.
     */
    public static boolean checkStringKeyValidity(JSONObject jsonObject, String key, String defaultValue, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(", \"")
                    .append(defaultValue)
                    .append("\" will be used.")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        if (jsonObject.optString(key).isEmpty()) {
            stringBuilder.append(type)
                    .append("Empty key ")
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    /**
     * Same two steps as the boolean check, with getInt deciding the type; defaultValue is only
     * quoted in the messages.
     */
    public static boolean checkIntegerKeyValidity(JSONObject jsonObject, String key, int defaultValue, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(", ")
                    .append(defaultValue)
                    .append(" will be used.")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        try {
            jsonObject.getInt(key);
        } catch (JSONException e) {
            stringBuilder.append(type)
                    .append("Integer is expected for ")
                    .append(key)
                    .append(", ")
                    .append(defaultValue)
                    .append(" will be used")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    /**
     * Same pattern without a fallback, so its messages name only the key.
     */
    public static boolean checkLongKeyValidity(JSONObject jsonObject, String key, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        try {
            jsonObject.getLong(key);
        } catch (JSONException e) {
            stringBuilder.append(type)
                    .append("Long is expected for ")
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    /**
     * The isNull test separates a missing key from one of the wrong type, giving two distinct
     * messages under the same severity.
     */
    public static boolean checkJSONObjectKeyValidity(JSONObject jsonObject, String key, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        try {
            jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            stringBuilder.append(type)
                    .append("JSON Object is expected for ")
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    public static boolean checkJSONArrayKeyValidity(JSONObject jsonObject, String key, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        try {
            jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            stringBuilder.append(type)
                    .append("JSON Array is expected for ")
                    .append(key)
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    /**
     * The string check runs first, so a missing or empty value is reported by it; a present value
     * must then match a constant name exactly.
     */
    public static <T extends Enum<T>> boolean checkEnumKeyValidity(JSONObject jsonObject, String key, Class<T> enumClass, String type, StringBuilder stringBuilder) {
        if (checkStringKeyValidity(jsonObject, key, type, stringBuilder)) {
            try {
                Enum.valueOf(enumClass, jsonObject.getString(key));
                return true;
            } catch (Exception e) {
                stringBuilder.append(type)
                        .append("Invalid ")
                        .append(key)
                        .append(" ")
                        .append(jsonObject.optString(key))
                        .append(NEW_LINE)
                        .append(jsonObject.toString())
                        .append(NEW_LINE);
            }
        }
        return false;
    }

    /**
     * The array check runs first and reports missing or non-array values itself; e.g. with
     * minLength 1, an empty array [] fails here.
     */
    public static boolean checkJSONArrayKeyMinLength(JSONObject jsonObject, String key, int minLength, String type, StringBuilder stringBuilder) {
        if (checkJSONArrayKeyValidity(jsonObject, key, type, stringBuilder)) {
            if (jsonObject.optJSONArray(key).length() < minLength) {
                stringBuilder.append(type)
                        .append(key)
                        .append(" should not be an empty JSON Array")
                        .append(NEW_LINE)
                        .append(jsonObject.toString())
                        .append(NEW_LINE);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Passes only when the key is a valid integer not below minValue; the optInt fallback is never
     * reached because the key was already shown to be valid.
     */
    public static boolean checkIntegerMinValue(JSONObject jsonObject, String key, int defaultValue, int minValue, String type, StringBuilder stringBuilder) {
        if (checkIntegerKeyValidity(jsonObject, key, defaultValue, type, stringBuilder)) {
            if (jsonObject.optInt(key, defaultValue) < minValue) {
                stringBuilder.append(type)
                        .append(key)
                        .append(" should not be less than ")
                        .append(defaultValue)
                        .append(", using ")
                        .append(defaultValue)
                        .append(NEW_LINE)
                        .append(jsonObject.toString())
                        .append(NEW_LINE);
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean checkDoubleKeyValidity(JSONObject jsonObject, String key, double defaultValue, String type, StringBuilder stringBuilder) {
        if (jsonObject.isNull(key)) {
            stringBuilder.append(type)
                    .append(MISSING_KEY)
                    .append(key)
                    .append(", ")
                    .append(defaultValue)
                    .append(" will be used.")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        try {
            jsonObject.getDouble(key);
        } catch (JSONException e) {
            stringBuilder.append(type)
                    .append("Double is expected for ")
                    .append(key)
                    .append(", ")
                    .append(defaultValue)
                    .append(" will be used")
                    .append(NEW_LINE)
                    .append(jsonObject.toString())
                    .append(NEW_LINE);
            return false;
        }
        return true;
    }

    /**
     * Same as the integer version for doubles; e.g. limit -1 with minValue 0 logs a warning and
     * returns false.
     */
    public static boolean checkDoubleMinValue(JSONObject jsonObject, String key, double defaultValue, double minValue, String type, StringBuilder stringBuilder) {
        if (checkDoubleKeyValidity(jsonObject, key, defaultValue, type, stringBuilder)) {
            if (jsonObject.optDouble(key, defaultValue) < minValue) {
                stringBuilder.append(type)
                        .append(key)
                        .append(" should not be less than ")
                        .append(defaultValue)
                        .append(", using ")
                        .append(defaultValue)
                        .append(NEW_LINE)
                        .append(jsonObject.toString())
                        .append(NEW_LINE);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Catches any exception, so a null value is also reported as invalid rather than thrown.
     */
    public static <T extends Enum<T>> boolean checkEnumValueValidity(String value, Class<T> enumClass, String type, StringBuilder stringBuilder) {
        try {
            Enum.valueOf(enumClass, value);
            return true;
        } catch (Exception e) {
            stringBuilder.append(type)
                    .append("Invalid ")
                    .append(enumClass.getSimpleName())
                    .append(" ")
                    .append(value)
                    .append(NEW_LINE);
            return false;
        }
    }

    /**
     * Prints the full log to standard output; input that does not parse as JSON gets a single
     * fatal line instead.
     */
    public static void main(String[] args) throws IOException {

        String jsonString = "";
        StringBuilder stringBuilder = new StringBuilder();
        // Arguments are joined with single spaces, leaving a trailing space, so JSON split into
        // words by the shell is rejoined.
        if (args.length > 0) {
            for (String arg : args) {
                stringBuilder.append(arg)
                        .append(" ");
            }
            jsonString = stringBuilder.toString();
        } else {
            // Reads lines until end of input or an empty line
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined without separators; JSON keeps its meaning because line breaks
                // between tokens are only whitespace.
                jsonString += line;
                if (line.length() == 0) {
                    break;
                }
            }
        }

        // The builder held the joined arguments; clearing it lets the same builder collect the
        // validation log.
        stringBuilder.delete(0, stringBuilder.length());

        try {
            JSONObject adConfig = new JSONObject(jsonString);
            boolean isValid = validate(adConfig, stringBuilder);
            if (isValid) {
                // Prediction runs only on a valid configuration and appends to the same log.
                new AdConfigPredictor().predict(adConfig, stringBuilder);
            }
            boolean isFatal = stringBuilder.toString().contains(LOG_TYPE_FATAL);
            String message = stringBuilder.toString();
            System.out.println(message);
            // Prints an extra fatal line when the result and the log disagree: valid yet holding a
            // Fatal entry, or invalid with none.
            if (isValid == isFatal) {
                System.out.println("Fatal: There is something wrong. Please consult to Kerem :)");
            }
        } catch (JSONException e) {
            // Thrown by the JSONObject constructor when the text does not parse, including empty
            // input.
            System.out.println("Fatal: Invalid JSON String:" + jsonString);
        }
    }
}
