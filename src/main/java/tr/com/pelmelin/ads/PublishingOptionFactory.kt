/*
 * Builds publishing options from JSON by reading the object's "type" value and handing the object
 * to the builder registered for that type. Builders must be registered with registerBuilder before
 * build is called for their type. The nested Validator checks the type key, then runs the
 * validator for that type, and all of them append their messages to one shared StringBuilder.
 */
package tr.com.pelmelin.ads

import org.json.JSONObject
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOptionBuilder
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOptionBuilder
import tr.com.pelmelin.ads.validation.BaseConfigValidator

class PublishingOptionFactory {

    private val publishingOptionBuilderMap = hashMapOf<String, PublishingOptionBuilder>()

    fun registerBuilder(type: String, publishingOptionBuilder: PublishingOptionBuilder) {
        publishingOptionBuilderMap[type] = publishingOptionBuilder
    }

    fun build(jsonObject: JSONObject): PublishingOption {
        val type = jsonObject.optString(KEY_PUBLISHING_OPTION_FACTORY_TYPE)
        // A type with no registered builder makes the lookup null, so !! throws
        // NullPointerException instead of returning a default.
        return publishingOptionBuilderMap[type]!!.build(jsonObject)
    }

    class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {
        override fun validate(jsonObject: JSONObject): Boolean {
            var isValid: Boolean = checkJSONStringKeyValidity(
                jsonObject,
                KEY_PUBLISHING_OPTION_FACTORY_TYPE,
                "Fatal: ",
                stringBuilder
            )
            // The type-specific validator runs before && in the lines below, so its messages are
            // still appended when isValid is already false.
            if (!jsonObject.isNull(KEY_PUBLISHING_OPTION_FACTORY_TYPE)) {
                // Only "Interstitial" and "Banner" are recognised; any other value returns false
                // at once and skips the result gathered so far.
                when (jsonObject.optString(KEY_PUBLISHING_OPTION_FACTORY_TYPE)) {
                    "Interstitial" -> {
                        isValid = InterstitialPublishingOptionBuilder.Validator(stringBuilder).validate(jsonObject) &&
                                isValid
                    }
                    "Banner" -> {
                        isValid = EmbeddableAdPublishingOptionBuilder.Validator(stringBuilder).validate(jsonObject) &&
                                isValid
                    }
                    else -> return false
                }
            }
            return isValid
        }
    }
}
