/*
 * Base type for native ad strategies, plus the dispatch from a JSON "strategyType" to each
 * subclass. fromJSONObject parses the publishing methodology once and passes it to the chosen
 * subclass factory. CONDITIONAL and NO_AD skip that step, because they carry no methodology.
 * validate dispatches the same way, then also checks the publishing methodology for every type
 * except those two. Conditional strategies call back into both methods for each nested strategy,
 * so idSet and panic gather entries across the whole tree.
 */
package pelmelin.core.adconfig.nativead.strategy;

import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.nativead.publish.ListPublishingMethodologyType;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.PaginatedNativePublishingMethodologyConfiguration;

public class AdStrategyConfiguration
{
    private static final String KEY_STRATEGY_TYPE = "strategyType";

    private static final String KEY_PUBLISHING_METHODOLOGY = "publishingMethodology";

    public StrategyType type;

    /**
     * Null for NO_AD and CONDITIONAL instances built in this file.
     */
    public NativePublishingMethodologyConfiguration publishingMethodologyConfiguration;

    public AdStrategyConfiguration(StrategyType type, NativePublishingMethodologyConfiguration publishingMethodologyConfiguration)
    {
        this.type = type;
        this.publishingMethodologyConfiguration = publishingMethodologyConfiguration;
    }

    /**
     * The existing methodology is wrapped in a paginated one unless it is already paginated, so
     * calling this repeatedly does not stack wrappers.
     */
    public void setPaginatedPublishingMethodology(int lineCount)
    {
        if (publishingMethodologyConfiguration.type != ListPublishingMethodologyType.PAGINATED)
        {
            publishingMethodologyConfiguration =
                    new PaginatedNativePublishingMethodologyConfiguration(publishingMethodologyConfiguration, lineCount);
        }
    }

    public static AdStrategyConfiguration fromJSONObject(JSONObject json)
    {
        // valueOf throws on an unknown or missing type; validate reports that case through
        // checkEnumKeyValidity.
        StrategyType strategyType = StrategyType.valueOf(json.optString(KEY_STRATEGY_TYPE));

        // These two types return before the publishing methodology is read, since neither has one.
        if (strategyType == StrategyType.CONDITIONAL)
        {
            return ConditionalAdStrategyConfiguration.fromJSONObject(json);
        }
        if (strategyType == StrategyType.NO_AD)
        {
            return new AdStrategyConfiguration(StrategyType.NO_AD, null);
        }

        NativePublishingMethodologyConfiguration publishingMethodologyConfiguration =
                NativePublishingMethodologyConfiguration.fromJSONObject(json.optJSONObject(KEY_PUBLISHING_METHODOLOGY));

        switch (strategyType)
        {
            case FREQUENCY:
                return FrequencyAdStrategyConfiguration.fromJSONObject(json, publishingMethodologyConfiguration);
            case GRID_LINE:
                return GridLineStrategyConfiguration.fromJSONObject(json, publishingMethodologyConfiguration);
            case BOUNDARY:
                return BoundaryAdStrategyConfiguration.fromJSONObject(json, publishingMethodologyConfiguration);
            case SERVER_NAVIGATED:
                return ServerNavigatedAdStrategyConfiguration.fromJSONObject(json, publishingMethodologyConfiguration);
            case END:
                return EndAdStrategyConfiguration.fromJSONObject(json, publishingMethodologyConfiguration);
            // Any other strategy type falls back to a NO_AD configuration with no methodology.
            default:
                return new AdStrategyConfiguration(StrategyType.NO_AD, null);
        }
    }

    public static boolean validate(JSONObject json, Set<String> idSet, StringBuilder panic)
    {
        boolean field = AdConfigValidator.checkEnumKeyValidity(json, KEY_STRATEGY_TYPE, StrategyType.class, "Fatal: ", panic);
        StrategyType strategyType = null;
        boolean strategyConfigValidity = false;

        // If the type is invalid, the switch is skipped and strategyType stays null. The return
        // below then still checks the publishing methodology and appends its messages before
        // yielding false, because strategyConfigValidity is evaluated last in the && chain.
        if (field)
        {
            strategyType = StrategyType.valueOf(json.optString(KEY_STRATEGY_TYPE));

            switch (strategyType)
            {
                case FREQUENCY:
                    strategyConfigValidity = FrequencyAdStrategyConfiguration.validate(json, panic);
                    break;
                case GRID_LINE:
                    strategyConfigValidity = GridLineStrategyConfiguration.validate(json, panic);
                    break;
                case BOUNDARY:
                    strategyConfigValidity = BoundaryAdStrategyConfiguration.validate(json, panic);
                    break;
                case SERVER_NAVIGATED:
                    strategyConfigValidity = ServerNavigatedAdStrategyConfiguration.validate(json, panic);
                    break;
                case END:
                    strategyConfigValidity = EndAdStrategyConfiguration.validate(json, panic);
                    break;
                case CONDITIONAL:
                    strategyConfigValidity = ConditionalAdStrategyConfiguration.validate(json, idSet, panic);
                    break;
                case NO_AD:
                default:
                    strategyConfigValidity = true;
                    break;
            }
        }

        // Conditional strategies have no publishing methodology of their own; each condition carries one.
        // NO_AD publishes nothing, so it needs none.
        return strategyType == StrategyType.CONDITIONAL || strategyType == StrategyType.NO_AD ? strategyConfigValidity :
                AdConfigValidator.checkJSONObjectKeyValidity(json, KEY_PUBLISHING_METHODOLOGY, "Fatal: ", panic) &&
                        NativePublishingMethodologyConfiguration.validate(json.optJSONObject(KEY_PUBLISHING_METHODOLOGY), idSet, panic) &&
                        strategyConfigValidity;
    }
}
