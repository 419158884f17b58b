/*
 * A strategy defined by a list of integer line numbers and a strict flag, plus the shared
 * publishing methodology. validate requires a non-empty array of non-negative, distinct integers
 * and reports each problem as fatal. The strict flag only draws a warning. fromJSONObject copies
 * the array into an int[] and defaults strict to false.
 */
package pelmelin.core.adconfig.nativead.strategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;

public class GridLineStrategyConfiguration extends AdStrategyConfiguration
{
    private static final String KEY_LINES = "lines";

    private static final String KEY_STRICT = "strict";

    private static final boolean DEFAULT_STRICT = false;

    public final int[] lines;

    public final boolean strict;

    public GridLineStrategyConfiguration(
            NativePublishingMethodologyConfiguration nativePublishingMethodologyConfiguration,
            int[] lines, boolean strict)
    {
        super(StrategyType.GRID_LINE, nativePublishingMethodologyConfiguration);

        this.lines = lines;
        this.strict = strict;
    }

    public static GridLineStrategyConfiguration fromJSONObject(JSONObject json,
            NativePublishingMethodologyConfiguration nativePublishingMethodologyConfiguration)
    {
        JSONArray linesJSONArray = json.optJSONArray(KEY_LINES);
        // The array is sized to the JSON array length; optInt stores 0 for any element it cannot
        // read as an int.
        int[] lines = new int[linesJSONArray.length()];

        for (int i = 0; i < linesJSONArray.length(); i++)
        {
            lines[i] = linesJSONArray.optInt(i);
        }

        boolean strict = json.optBoolean(KEY_STRICT, DEFAULT_STRICT);

        return new GridLineStrategyConfiguration(nativePublishingMethodologyConfiguration,
                lines, strict);
    }

    public static boolean validate(JSONObject json, StringBuilder panic)
    {
        boolean field;

        // At least one line is required.
        if (!AdConfigValidator.checkJSONArrayKeyMinLength(json, KEY_LINES, 1, "Fatal: ", panic))
        {
            field = false;
        }
        else
        {
            field = true;
            JSONArray jsonArray = json.optJSONArray(KEY_LINES);

            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    // getInt throws JSONException for an element it cannot convert to an int; that
                    // case is reported as a non-integer below.
                    if (jsonArray.getInt(i) < 0)
                    {
                        panic.append("Fatal: ").append("Negative value is found in array ")
                                .append(KEY_LINES).append(AdConfigValidator.NEW_LINE);
                        field = false;
                    }
                }
                catch (JSONException e)
                {
                    panic.append("Fatal: ").append("Non-Integer value is found in array ")
                            .append(KEY_LINES).append(AdConfigValidator.NEW_LINE);
                    field = false;
                }

                // Each pair is compared once, by string form. For example, [2, 5, 2] reports
                // duplicate 2 once, while a value appearing three times reports three pairs.
                for (int j = i + 1; j < jsonArray.length(); j++)
                {
                    if (jsonArray.optString(i).equals(jsonArray.optString(j)))
                    {
                        panic.append("Fatal: ").append("Duplicate entry ").append(jsonArray.optString(i))
                                .append(" is found in array ").append(KEY_LINES).append(AdConfigValidator.NEW_LINE);
                        field = false;
                    }
                }
            }
        }

        // The strict flag only produces a warning and does not affect the result.
        AdConfigValidator.checkBooleanKeyValidity(json, KEY_STRICT, DEFAULT_STRICT, "Warning: ", panic);

        return field;
    }
}
