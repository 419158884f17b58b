/*
 * Reads the "type" string from an interstitial ad definition's JSON and passes it, with the
 * provider, placement id and config, to the subclass's four-argument parse.
 */
package tr.com.pelmelin.ads.embeddable.config

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.ads.config.BaseAdDefinitionConfigParser
import tr.com.pelmelin.ads.interstitial.InterstitialAdDefinition

abstract class BaseInterstitialAdDefinitionConfigParser<AD : InterstitialAdDefinition>
    : BaseAdDefinitionConfigParser<AD>() {
    @Throws(JSONException::class)
    final override fun parse(provider: String, placementId: String, config: JSONObject): AD {
        // getString throws JSONException when "type" is missing, so no subclass parse runs.
        val type = config.getString(KEY_TYPE)
        return parse(provider, type, placementId, config)
    }

    @Throws(JSONException::class)
    abstract fun parse(provider: String, type: String, placementId: String, config: JSONObject): AD

    companion object {
        const val KEY_TYPE = "type"
    }
}
