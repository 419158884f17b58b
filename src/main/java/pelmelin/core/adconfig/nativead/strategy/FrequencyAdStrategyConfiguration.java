/*
 * A strategy described by three integers, initial, frequency and maxAdCount, plus the shared
 * publishing methodology. fromJSONObject reads them as they are, and validate enforces a minimum
 * on each, reporting failures as fatal.
 */
package pelmelin.core.adconfig.nativead.strategy;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;

public class FrequencyAdStrategyConfiguration extends AdStrategyConfiguration
{
    private static final String KEY_INITIAL = "initial";

    private static final String KEY_FREQUENCY = "frequency";

    private static final String KEY_MAX_AD_COUNT = "maxAdCount";

    public final int initial;

    public final int frequency;

    public final int maxAdCount;

    public FrequencyAdStrategyConfiguration(
            NativePublishingMethodologyConfiguration nativePublishingMethodologyConfiguration,
            int initial, int frequency, int maxAdCount)
    {
        super(StrategyType.FREQUENCY, nativePublishingMethodologyConfiguration);

        this.initial = initial;
        this.frequency = frequency;
        this.maxAdCount = maxAdCount;
    }

    public static FrequencyAdStrategyConfiguration fromJSONObject(JSONObject json,
            NativePublishingMethodologyConfiguration nativePublishingMethodologyConfiguration)
    {
        // Any absent or non-numeric key becomes 0 here.
        return new FrequencyAdStrategyConfiguration(nativePublishingMethodologyConfiguration,
                json.optInt(KEY_INITIAL),
                json.optInt(KEY_FREQUENCY),
                json.optInt(KEY_MAX_AD_COUNT));
    }

    public static boolean validate(JSONObject json, StringBuilder panic)
    {
        // Minimums are 0 for initial, 2 for frequency and 1 for maxAdCount. Each check runs before
        // the && with the earlier result, so all three report; for example, frequency 1 and
        // maxAdCount 0 each add a message and the result is false.
        boolean field = AdConfigValidator.checkIntegerMinValue(json, KEY_INITIAL, 0, 0, "Fatal: ", panic);

        field = AdConfigValidator.checkIntegerMinValue(json, KEY_FREQUENCY, 0, 2, "Fatal: ", panic) && field;
        field = AdConfigValidator.checkIntegerMinValue(json, KEY_MAX_AD_COUNT, 0, 1, "Fatal: ", panic) && field;

        return field;
    }
}
