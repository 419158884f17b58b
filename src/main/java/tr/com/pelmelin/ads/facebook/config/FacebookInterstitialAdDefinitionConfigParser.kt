/*
 * Builds Facebook interstitial ad definitions from JSON config, while EVALUATOR picks which
 * entries this parser handles.
 */
package tr.com.pelmelin.ads.facebook.config

import org.json.JSONObject

import tr.com.pelmelin.ads.embeddable.config.BaseInterstitialAdDefinitionConfigParser
import tr.com.pelmelin.ads.facebook.FacebookInterstitialAdDefinition

class FacebookInterstitialAdDefinitionConfigParser : BaseInterstitialAdDefinitionConfigParser<FacebookInterstitialAdDefinition>() {
    /**
     * Keeps only the provider and placement id. The type and the rest of config are dropped.
     */
    override fun parse(provider: String, type: String, placementId: String, config: JSONObject) =
        FacebookInterstitialAdDefinition(
            provider = provider,
            placementId = placementId
        )

    companion object {
        // True only for provider FACEBOOK and type INTERSTITIAL. A missing key throws
        // JSONException.
        val EVALUATOR: (JSONObject) -> Boolean = { config ->
            config.getString("provider") == "FACEBOOK" &&
                config.getString("type") == "INTERSTITIAL"
        }
    }
}
