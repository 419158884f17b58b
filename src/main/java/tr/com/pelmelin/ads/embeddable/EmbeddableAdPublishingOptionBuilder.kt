/*
 * Turns one JSON object into an EmbeddableAdPublishingOption by reading the provider, placementId,
 * type and style string keys, and supplies a validator for that config.
 */
package tr.com.pelmelin.ads.embeddable

import org.json.JSONObject

import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.PublishingOptionBuilder
import tr.com.pelmelin.ads.validation.BaseConfigValidator

private const val KEY_EMBEDDABLE_AD_PUBLISHING_OPTION = "placementId"

class EmbeddableAdPublishingOptionBuilder : PublishingOptionBuilder {
    override fun build(jsonObject: JSONObject): PublishingOption {
        val provider = jsonObject.optString("provider")
        val placementId = jsonObject.optString(KEY_EMBEDDABLE_AD_PUBLISHING_OPTION)
        val type = jsonObject.optString("type")
        val style = jsonObject.optString("style")
        return EmbeddableAdPublishingOption(provider, type, placementId, style)
    }

    class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {
        override fun validate(jsonObject: JSONObject): Boolean {
            // Only the placementId key is checked, reported with a "Fatal: " prefix into the
            // shared builder; the other three keys are read without validation.
            return checkJSONStringKeyValidity(jsonObject, KEY_EMBEDDABLE_AD_PUBLISHING_OPTION, "Fatal: ", stringBuilder)
        }
    }
}
