/*
 * Holds one interstitial placement's provider and placementId. ConfigBuilder reads both from JSON,
 * where org.json's optString turns a missing key into an empty string. Validator adds no checks
 * beyond AdDefinition.Validator.
 */
package tr.com.pelmelin.ads.interstitial

import org.json.JSONObject

import tr.com.pelmelin.ads.definition.AdDefinition

/**
 * Contains json interpretation of interstitial ad configurations.
 */
open class InterstitialAdDefinition(provider: String, placementId: String) : AdDefinition(provider, placementId) {

    class Validator(stringBuilder: StringBuilder) : AdDefinition.Validator(stringBuilder)

    class ConfigBuilder : AdDefinition.ConfigBuilder() {
        override fun withConfigJSON(jsonObject: JSONObject): InterstitialAdDefinition {

            val provider: String = jsonObject.optString("provider")
            val placementId: String = jsonObject.optString("placementId")

            return InterstitialAdDefinition(provider, placementId)
        }
    }
}
