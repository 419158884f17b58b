/*
 * A strategy that carries only a maximum ad count alongside the shared publishing methodology.
 * validate requires that count to be at least 1 and reports a failure as fatal.
 */
package pelmelin.core.adconfig.nativead.strategy;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;

public class ServerNavigatedAdStrategyConfiguration extends AdStrategyConfiguration
{
    private static final String KEY_MAX_AD_COUNT = "maxAdCount";

    public final int maxAdCount;

    public ServerNavigatedAdStrategyConfiguration(
            NativePublishingMethodologyConfiguration publishingMethodologyConfiguration, int maxAdCount)
    {
        super(StrategyType.SERVER_NAVIGATED, publishingMethodologyConfiguration);

        this.maxAdCount = maxAdCount;
    }

    public static ServerNavigatedAdStrategyConfiguration fromJSONObject(JSONObject json,
            NativePublishingMethodologyConfiguration publishingMethodologyConfiguration)
    {
        // optInt yields 0 when the key is absent or not numeric, which is below the minimum that
        // validate demands.
        return new ServerNavigatedAdStrategyConfiguration(publishingMethodologyConfiguration,
                json.optInt(KEY_MAX_AD_COUNT));
    }

    public static boolean validate(JSONObject json, StringBuilder panic)
    {
        // A minimum of 1 means a zero or negative maxAdCount is rejected as fatal.
        return AdConfigValidator.checkIntegerMinValue(json, KEY_MAX_AD_COUNT, 0, 1, "Fatal: ", panic);
    }
}
