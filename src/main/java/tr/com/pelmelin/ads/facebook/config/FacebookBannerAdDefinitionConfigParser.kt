/*
 * Builds Facebook banner ad definitions from JSON config, while EVALUATOR decides which config
 * entries this parser accepts.
 */
package tr.com.pelmelin.ads.facebook.config

import org.json.JSONObject

import tr.com.pelmelin.ads.embeddable.config.BaseEmbeddableAdDefinitionConfigParser
import tr.com.pelmelin.ads.facebook.FacebookBannerAdDefinition

class FacebookBannerAdDefinitionConfigParser : BaseEmbeddableAdDefinitionConfigParser<FacebookBannerAdDefinition>() {
    /**
     * size is required, because getString throws JSONException when it is absent. A missing width
     * or height becomes null.
     */
    override fun parse(provider: String, type: String, placementId: String, config: JSONObject) =
        FacebookBannerAdDefinition(
            provider = provider,
            placementId = placementId,
            type = type,
            size = config.getString(KEY_SIZE),
            width = if (config.has("width")) config.getInt("width") else null,
            height = if (config.has("height")) config.getInt("height") else null
        )

    companion object {
        const val KEY_SIZE = "size"

        // True only for provider FACEBOOK and type BANNER. A missing key throws instead of
        // returning false.
        val EVALUATOR: (JSONObject) -> Boolean = { config ->
            config.getString("provider") == "FACEBOOK" &&
                    config.getString("type") == "BANNER"
        }
    }
}
