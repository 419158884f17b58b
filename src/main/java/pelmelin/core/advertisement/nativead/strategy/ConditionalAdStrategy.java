package pelmelin.core.advertisement.nativead.strategy;

import java.util.List;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.strategy.AdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.ConditionalAdStrategyConfiguration;
import pelmelin.core.app.VLCoreApplication;

/**
 * Conditional {@link AdStrategy} checks the conditions in the order declared in {@link ConditionalAdStrategyConfiguration#conditions}.
 * From first to second to last, it finds the first condition whose native ad provider has a native ad available.
 * If it has found one, sets that condition's configuration as selected configuration.
 * If it doesn't find any, selects the configuration of the last condition at {@link ConditionalAdStrategyConfiguration#conditions}.
 * <strong>Note that ConditionalAdStrategy configures strategy once and it does not change during runtime! Be careful
 * while declaring configurations!</strong>
 */

public class ConditionalAdStrategy {
    /**
     * Only entries before the last are tested. The last is the fallback whose condition is never
     * checked, so the list must hold at least one entry. The choice is made once, when the
     * strategy is created.
     */
    public static <T> AdStrategy<T> instantiate(final List<T> itemList, final ISequentialNotifiable notify, final ConditionalAdStrategyConfiguration configuration) {
        AdStrategyConfiguration selectedConfiguration = null;
        final List<ConditionalAdStrategyConfiguration.AdStrategyCondition> conditions = configuration.conditions;

        for (int i = 0; i < conditions.size() - 1; i++) {
            final ConditionalAdStrategyConfiguration.AdStrategyCondition condition = conditions.get(i);
            if (VLCoreApplication.getInstance().getNativeAdProvider().isNativeAdAvailable(condition.condition)) {
                selectedConfiguration = condition.configuration;
                break;
            }
        }

        if (selectedConfiguration == null) {
            selectedConfiguration = configuration.conditions.get(configuration.conditions.size() - 1).configuration;
        }

        // Going through the factory again means the app-wide native-ad switch still applies, and a
        // nested conditional configuration is resolved the same way.
        return AdStrategy.fromConfiguration(itemList, notify, selectedConfiguration);
    }

}
