/*
 * Describes a methodology given as an ordered array of placement id strings. Validation requires
 * at least one entry and records every entry in the shared placement id set. Parsing copies the
 * entries as strings. The default configuration holds an empty pattern and serves as the base
 * parser's fallback.
 */
package pelmelin.core.adconfig.nativead.publish;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class PatternNativePublishingMethodologyConfiguration extends NativePublishingMethodologyConfiguration {
    public final String[] pattern;

    private static final String KEY_PATTERN = "pattern";

    public PatternNativePublishingMethodologyConfiguration(String[] pattern) {
        super(ListPublishingMethodologyType.PATTERN);
        this.pattern = pattern;
    }

    public static PatternNativePublishingMethodologyConfiguration getDefaultConfiguration() {
        return new PatternNativePublishingMethodologyConfiguration(new String[0]);
    }

    public static PatternNativePublishingMethodologyConfiguration fromJSONObject(JSONObject jsonObject) {
        JSONArray jsonPattern = jsonObject.optJSONArray(KEY_PATTERN);
        // optJSONArray returns null when the key is missing, so call this only on input that
        // passed validate.
        String[] pattern = new String[jsonPattern.length()];

        for(int i = 0; i < jsonPattern.length(); i++) {
            pattern[i] = jsonPattern.optString(i);
        }

        return new PatternNativePublishingMethodologyConfiguration(pattern);
    }

    public static boolean validate(JSONObject jsonObject, Set<String> placementIds, StringBuilder errorMessage) {
        boolean valid = true;

        if(AdConfigValidator.checkJSONArrayKeyMinLength(jsonObject,
                KEY_PATTERN, 1, "Fatal: ", errorMessage)) {
            JSONArray patternArray = jsonObject.optJSONArray(KEY_PATTERN);

            for (int i = 0; i < patternArray.length(); i++) {
                // Entries get no further checks. optString turns non-string values into their
                // text, and that text is what ends up in the set.
                placementIds.add(patternArray.optString(i));
            }
        } else {
            valid = false;
        }

        return valid;
    }
}
