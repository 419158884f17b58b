/*
 * Builds a LoadingCondition from four required integer fields of a JSON object, without using the
 * parser context.
 */
package tr.com.pelmelin.ads.config

import org.json.JSONObject

import tr.com.pelmelin.ads.LoadingCondition

/**
 * Responsible for parsing JSON formatted config into model.
 */
class LoadingConditionConfigParser : AdConfigParser<JSONObject, LoadingCondition> {
    override fun parse(config: JSONObject, parserContext: ParserContext): LoadingCondition {
        // getInt throws JSONException when a key is missing or its value cannot be read as an int.
        val maxFail = config.getInt(KEY_MAX_FAIL)
        val maxConsecutiveFail = config.getInt(KEY_MAX_CONSECUTIVE_FAIL)
        val minImpression = config.getInt(KEY_MIN_IMPRESSION)
        val minEvent = config.getInt(KEY_MIN_EVENT)
        // Arguments follow the constructor's order (minImpression, minEvent, maxFail,
        // maxConsecutiveFail), not the order the keys were read in.
        return LoadingCondition(
                minImpression,
                minEvent,
                maxFail,
                maxConsecutiveFail
        )
    }

    companion object JsonKeys {
        const val KEY_MAX_CONSECUTIVE_FAIL = "maxConsecutiveFail"
        const val KEY_MAX_FAIL = "maxFail"
        const val KEY_MIN_EVENT = "minEvent"
        const val KEY_MIN_IMPRESSION = "minImpression"
    }
}
