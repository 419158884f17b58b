/*
 * Produces an AdDefinition the same two-step way: the final parse pulls placementId and provider,
 * and subclasses build the definition from them plus the raw object.
 */
package tr.com.pelmelin.ads.config

import org.json.JSONObject

import tr.com.pelmelin.ads.definition.AdDefinition

/**
 * Responsible for parsing JSON formatted config into model.
 */
abstract class BaseAdDefinitionConfigParser<out AD: AdDefinition>: AdDefinitionConfigParser<JSONObject, AD> {
    final override fun parse(config: JSONObject, parserContext: ParserContext): AD {
        val placementId = config.getString(KEY_PLACEMENT_ID)
        val provider = config.getString(KEY_PROVIDER)
        // The parser context is not passed on, so subclasses see only the JSON and the two
        // strings.
        return parse(provider, placementId, config)
    }

    abstract fun parse(provider: String, placementId: String, config: JSONObject): AD

    companion object JsonKeys {
        const val KEY_PLACEMENT_ID = "placementId"
        const val KEY_PROVIDER = "provider"
    }
}
