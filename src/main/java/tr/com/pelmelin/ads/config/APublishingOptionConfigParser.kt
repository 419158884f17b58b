/*
 * Turns a JSON object into a PublishingOption: the final parse reads the placementId and provider
 * strings, then passes them with the whole object to the subclass's three-argument parse for the
 * type-specific fields.
 */
package tr.com.pelmelin.ads.config

import org.json.JSONObject

import tr.com.pelmelin.ads.PublishingOption

/**
 * Basically responsible for parsing JSON formatted config into model.
 */
abstract class APublishingOptionConfigParser<out PO: PublishingOption>: AdConfigParser<JSONObject, PO> {
    final override fun parse(config: JSONObject, parserContext: ParserContext): PO {
        // A missing key makes getString throw JSONException before any subclass code runs.
        val placementId = config.getString(KEY_PLACEMENT_ID)
        val provider = config.getString(KEY_PROVIDER)
        return parse(provider, placementId, config)
    }

    abstract fun parse(provider: String, placementId: String, config: JSONObject): PO

    companion object JsonKeys {
        const val KEY_PLACEMENT_ID = "placementId"
        const val KEY_PROVIDER = "provider"
    }
}
