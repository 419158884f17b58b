/*
 * Picks a methodology builder by the JSON "type" string. Validator checks that the type exists and
 * hands off to the validator for "Weighted_Random" or "Pattern". build looks up whatever builder
 * registerBuilder stored under the same string, so validated configs build only if builders are
 * registered under these names.
 */
package tr.com.pelmelin.ads.methodology

import org.json.JSONObject

import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.validation.BaseConfigValidator

private const val KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY_TYPE = "type"

class PublishingMethodologyFactory<T : PublishingOption> {

    class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {
        override fun validate(jsonObject: JSONObject): Boolean {
            var isValid = checkJSONStringKeyValidity(jsonObject, KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY_TYPE, "Fatal: ", stringBuilder)
            if (!jsonObject.isNull(KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY_TYPE)) {
                // Any other type gives false with no message from this branch. Known types keep an
                // earlier failure through the && isValid.
                isValid = when (jsonObject.getString(KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY_TYPE)) {
                    "Weighted_Random" -> {
                        WeightedRandomPublishingMethodologyBuilder.Validator(stringBuilder).validate(jsonObject) && isValid
                    }
                    "Pattern" -> {
                        PatternPublishingMethodologyBuilder.Validator(stringBuilder).validate(jsonObject) && isValid
                    }
                    else -> false
                }
            }

            return isValid
        }
    }

    private val publishingMethodologyBuilderMap: MutableMap<String, PublishingMethodologyBuilder<T>> = hashMapOf()

    fun registerBuilder(type: String, publishingMethodologyBuilder: PublishingMethodologyBuilder<T>) {
        // Registering the same type again replaces the earlier builder.
        publishingMethodologyBuilderMap[type] = publishingMethodologyBuilder
    }

    fun build(jsonObject: JSONObject): PublishingMethodology<T> {
        val type = jsonObject.getString(KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY_TYPE)
        val builder = publishingMethodologyBuilderMap[type]
        // A type with no registered builder throws NullPointerException here, and a missing "type"
        // key makes getString throw JSONException.
        return builder!!.build(jsonObject)
    }
}
