/*
 * Validates and builds pattern methodologies from JSON. The "pattern" key must hold an array with
 * at least one entry, and each entry is checked by PublishingOptionFactory.Validator. build turns
 * each entry into a publishing option through the factory and keeps the array order.
 */
package tr.com.pelmelin.ads.methodology

import org.json.JSONObject

import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.PublishingOptionFactory
import tr.com.pelmelin.ads.validation.BaseConfigValidator

private const val KEY_PATTERN_PUBLISHING_KEY_METHODOLOGY = "pattern"
private const val MIN_LENGTH_PATTERN_ARRAY = 1

class PatternPublishingMethodologyBuilder<T : PublishingOption>(
    private val publishingOptionFactory: PublishingOptionFactory) : PublishingMethodologyBuilder<T> {

    class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {
        override fun validate(jsonObject: JSONObject): Boolean {
            var isValid = true
            // Putting isValid after the call makes every check run and write its message, even
            // after an earlier failure.
            isValid = checkJSONArrayMinLengthValidity(jsonObject, KEY_PATTERN_PUBLISHING_KEY_METHODOLOGY, MIN_LENGTH_PATTERN_ARRAY, "Fatal: ", stringBuilder) && isValid

            if (!jsonObject.isNull(KEY_PATTERN_PUBLISHING_KEY_METHODOLOGY)) {
                val jsonArray = jsonObject.optJSONArray(KEY_PATTERN_PUBLISHING_KEY_METHODOLOGY)
                // optJSONArray gives null when the value is not an array, so the loop runs zero
                // times; the length check above has already reported that case.
                for (i in 0 until (jsonArray?.length() ?: 0)) {
                    val validator = PublishingOptionFactory.Validator(stringBuilder)
                    isValid = (validator.validate(jsonArray.optJSONObject(i))) && isValid
                }
            }

            return isValid
        }
    }

    override fun build(jsonObject: JSONObject): PublishingMethodology<T> {
        val jsonArray = jsonObject.optJSONArray(KEY_PATTERN_PUBLISHING_KEY_METHODOLOGY)
        val pattern = mutableListOf<PublishingOption>()
        for (i in 0 until jsonArray.length()) {
            val publishingOptionObj = jsonArray.optJSONObject(i)
            // Array order becomes the order in which next() hands out the options.
            pattern += publishingOptionFactory.build(publishingOptionObj) as T
        }
        val typedPattern = pattern as MutableList<T>
        return PatternPublishingMethodology(typedPattern)
    }

    override fun build(address: String): PublishingMethodology<T> {
        TODO("not implemented")
    }
}
