/*
 * Turns a JSON publishing-option object into an InterstitialPublishingOption and, through the
 * nested Validator, checks the same keys and writes its messages into a shared StringBuilder.
 */
package tr.com.pelmelin.ads.interstitial

import org.json.JSONObject
import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.PublishingOptionBuilder
import tr.com.pelmelin.ads.validation.BaseConfigValidator

private const val KEY_INTERSTITIAL_PUBLISHING_OPTION_PLACEMENT_ID = "placementId"
private const val KEY_INTERSTITIAL_PUBLISHING_OPTION_IMMEDIATE = "immediate"
/**
 * Used when the immediate key is absent or its value cannot be read as a boolean.
 */
private const val KEY_INTERSTITIAL_PUBLISHING_OPTION_IMMEDIATE_DEFAULT_VALUE = true

class InterstitialPublishingOptionBuilder : PublishingOptionBuilder {

    override fun build(jsonObject: JSONObject): PublishingOption {
        val provider: String = jsonObject.optString("provider")
        // optString yields an empty string for a missing key, so an option is still built when
        // provider or placementId is absent.
        val placementId: String = jsonObject.optString(KEY_INTERSTITIAL_PUBLISHING_OPTION_PLACEMENT_ID)
        val immediate: Boolean = jsonObject.optBoolean(KEY_INTERSTITIAL_PUBLISHING_OPTION_IMMEDIATE, KEY_INTERSTITIAL_PUBLISHING_OPTION_IMMEDIATE_DEFAULT_VALUE)
        return InterstitialPublishingOption(provider, placementId, immediate)
    }

    class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {

        override fun validate(jsonObject: JSONObject): Boolean {
            // Both checks always run so that every problem is reported
            val placementIdValid = checkJSONStringKeyValidity(
                jsonObject,
                KEY_INTERSTITIAL_PUBLISHING_OPTION_PLACEMENT_ID,
                "Fatal: ", stringBuilder
            )
            // The boolean check is evaluated first in this expression, so its message is still
            // written when placementId has already failed; the result is true only when both
            // checks return true.
            return checkJSONBooleanKeyValidity(
                jsonObject,
                KEY_INTERSTITIAL_PUBLISHING_OPTION_IMMEDIATE,
                true,
                "Warning: ",
                stringBuilder
            ) && placementIdValid
        }

    }
}
