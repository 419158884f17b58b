/*
 * Builds an InterstitialAdDefinition from JSON the same way InterstitialAdDefinition.ConfigBuilder
 * does, reading missing keys as empty strings.
 */
package tr.com.pelmelin.ads.interstitial

import org.json.JSONObject

import tr.com.pelmelin.ads.definition.AdDefinitionBuilder

class InterstitialAdDefinitionBuilder : AdDefinitionBuilder {
    override fun build(jsonObject: JSONObject): InterstitialAdDefinition {
        val provider: String = jsonObject.optString("provider")
        val placementId: String = jsonObject.optString("placementId")

        return InterstitialAdDefinition(provider, placementId)
    }
}
