/*
 * A strategy that holds one integer boundary alongside the shared publishing methodology. The
 * protected constructor lets EndAdStrategyConfiguration reuse the field and key under its own
 * strategy type.
 */
package pelmelin.core.adconfig.nativead.strategy;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;

public class BoundaryAdStrategyConfiguration extends AdStrategyConfiguration
{
    protected static final String KEY_BOUNDARY = "boundary";

    public final int boundary;

    public BoundaryAdStrategyConfiguration(
            NativePublishingMethodologyConfiguration publishingMethodologyConfiguration, int boundary)
    {
        this(StrategyType.BOUNDARY, publishingMethodologyConfiguration, boundary);
    }

    /**
     * Lets subclasses store a different StrategyType while keeping the boundary field.
     */
    protected BoundaryAdStrategyConfiguration(StrategyType type,
            NativePublishingMethodologyConfiguration publishingMethodologyConfiguration, int boundary)
    {
        super(type, publishingMethodologyConfiguration);
        this.boundary = boundary;
    }

    public static BoundaryAdStrategyConfiguration fromJSONObject(JSONObject json,
            NativePublishingMethodologyConfiguration publishingMethodologyConfiguration)
    {
        // optInt yields 0 when the boundary key is absent or not numeric.
        return new BoundaryAdStrategyConfiguration(publishingMethodologyConfiguration, json.optInt(KEY_BOUNDARY));
    }

    public static boolean validate(JSONObject json, StringBuilder panic)
    {
        // Requires a boundary of at least 0 and reports a failure as fatal.
        return AdConfigValidator.checkIntegerMinValue(json, KEY_BOUNDARY, 0, 0, "Fatal: ", panic);
    }
}
