package pelmelin.core.adconfig.nativead.strategy;

import org.json.JSONObject;

import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;

/**
 * An END strategy shaped like a boundary strategy, reusing the boundary field and key. It declares
 * no validate, so EndAdStrategyConfiguration.validate resolves to the static method inherited from
 * BoundaryAdStrategyConfiguration.
 */
public class EndAdStrategyConfiguration extends BoundaryAdStrategyConfiguration
{
    public EndAdStrategyConfiguration(NativePublishingMethodologyConfiguration publishingMethodologyConfiguration,
            int boundary)
    {
        super(StrategyType.END, publishingMethodologyConfiguration, boundary);
    }

    public static EndAdStrategyConfiguration fromJSONObject(JSONObject json,
            NativePublishingMethodologyConfiguration publishingMethodologyConfiguration)
    {
        // optInt gives 0 when the boundary key is absent or not numeric.
        return new EndAdStrategyConfiguration(publishingMethodologyConfiguration, json.optInt(KEY_BOUNDARY));
    }
}
