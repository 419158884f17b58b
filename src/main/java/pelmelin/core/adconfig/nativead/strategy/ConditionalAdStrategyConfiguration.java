/*
 * A strategy made of an ordered list of condition/strategy pairs, where each pair holds a complete
 * nested strategy parsed through AdStrategyConfiguration. It has no publishing methodology of its
 * own, so pagination requests are passed on to every nested strategy. validate requires at least
 * two entries and validates each nested strategy. It also adds every condition string except the
 * last to the shared idSet; the last entry is the fallback and its condition is not checked.
 */
package pelmelin.core.adconfig.nativead.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfigValidator;

public class ConditionalAdStrategyConfiguration extends AdStrategyConfiguration
{
    private static final String KEY_CONDITIONS = "conditions";

    public final List<AdStrategyCondition> conditions;

    public ConditionalAdStrategyConfiguration(List<AdStrategyCondition> conditions)
    {
        // The publishing methodology is null; the override below ensures the base pagination
        // method never touches it.
        super(StrategyType.CONDITIONAL, null);
        this.conditions = conditions;
    }

    @Override
    public void setPaginatedPublishingMethodology(int lineCount)
    {
        // Each nested strategy receives the same lineCount; nested conditional strategies pass it
        // further down in turn.
        for (AdStrategyCondition condition : conditions)
        {
            condition.configuration.setPaginatedPublishingMethodology(lineCount);
        }
    }

    public static class AdStrategyCondition
    {
        public final String condition;

        public final AdStrategyConfiguration configuration;

        public AdStrategyCondition(String condition, AdStrategyConfiguration configuration)
        {
            this.condition = condition;
            this.configuration = configuration;
        }
    }

    public static ConditionalAdStrategyConfiguration fromJSONObject(JSONObject json)
    {
        JSONArray conditionsJSONArray = json.optJSONArray(KEY_CONDITIONS);
        List<AdStrategyCondition> conditions = new ArrayList<>();

        for (int i = 0; i < conditionsJSONArray.length(); i++)
        {
            JSONObject conditionJSONObject = conditionsJSONArray.optJSONObject(i);

            // Recursion through the base dispatcher means a nested strategy can itself be
            // conditional.
            AdStrategyConfiguration configuration =
                    AdStrategyConfiguration.fromJSONObject(conditionJSONObject.optJSONObject("strategy"));

            // A missing condition, as allowed on the last entry, becomes "" through optString.
            AdStrategyCondition condition = new AdStrategyCondition(conditionJSONObject.optString("condition"),
                    configuration);

            conditions.add(condition);
        }

        return new ConditionalAdStrategyConfiguration(conditions);
    }

    public static boolean validate(JSONObject json, Set<String> idSet, StringBuilder panic)
    {
        // Two entries is the minimum: at least one conditional entry plus the fallback.
        boolean field = AdConfigValidator.checkJSONArrayKeyMinLength(json, KEY_CONDITIONS, 2, "Fatal: ", panic);

        if (!field)
        {
            return false;
        }
        else
        {
            boolean subconfigValidity = true;
            JSONArray conditionsJSONArray = json.optJSONArray(KEY_CONDITIONS);

            for (int i = 0; i < conditionsJSONArray.length(); i++)
            {
                JSONObject conditionJSONObject = conditionsJSONArray.optJSONObject(i);

                // subconfigValidity is ANDed last, so every entry is validated and reports its
                // messages even after an earlier one has failed.
                subconfigValidity = AdConfigValidator.checkJSONObjectKeyValidity(conditionJSONObject, "strategy", "Fatal: ", panic) &&
                        AdStrategyConfiguration.validate(conditionJSONObject.optJSONObject("strategy"), idSet, panic) &&
                        subconfigValidity;

                // The last entry is the fallback and needs no condition
                if (i != conditionsJSONArray.length() - 1)
                {
                    // A missing condition is labelled a warning, yet it still makes the whole
                    // result false.
                    if (AdConfigValidator.checkStringKeyValidity(conditionJSONObject, "condition", "Warning: ", panic))
                    {
                        idSet.add(conditionJSONObject.optString("condition"));
                    }
                    else
                    {
                        subconfigValidity = false;
                    }
                }
            }

            return subconfigValidity;
        }
    }
}
