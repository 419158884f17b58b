/*
 * Builds a weighted random publishing methodology from JSON and checks such JSON first. build
 * walks the weights array, reads each entry's weight and passes the same entry to the option
 * factory. It then wraps each pair in a holder for WeightedRandomPublishingMethodology. The nested
 * Validator walks the same structure, writes its messages into a shared StringBuilder and returns
 * false if any check failed.
 */
package tr.com.pelmelin.ads.methodology

import org.json.JSONObject

import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.PublishingOptionFactory
import tr.com.pelmelin.ads.WeightedPublishingOptionHolder
import tr.com.pelmelin.ads.validation.BaseConfigValidator

class WeightedRandomPublishingMethodologyBuilder<T : PublishingOption>(private val publishingOptionFactory: PublishingOptionFactory)
  : PublishingMethodologyBuilder<T> {

  override fun build(address: String): PublishingMethodology<T> {
    TODO("not implemented")
  }

  override fun build(jsonObject: JSONObject): PublishingMethodology<T> {

    val weightsJson = jsonObject.optJSONArray(KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHTS)
    val weightedPublishingOptionHolders = mutableListOf<WeightedPublishingOptionHolder<T>>()

    (0 until weightsJson.length()).forEach { i ->

      val weightJson = weightsJson.optJSONObject(i)
      // optDouble gives NaN when the key is absent or not numeric.
      val weight = weightJson.optDouble(KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT)
      // The whole entry, weight key included, serves as the option's config.
      val publishingOption = publishingOptionFactory.build(weightJson)

      // The cast to T is unchecked under erasure, so no type test happens here.
      @Suppress("UNCHECKED_CAST")
      weightedPublishingOptionHolders.add(
          WeightedPublishingOptionHolder(weight, publishingOption as T)
      )

    }

    return WeightedRandomPublishingMethodology(weightedPublishingOptionHolders)
  }

  class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {

    override fun validate(jsonObject: JSONObject): Boolean {

      var isValid = checkJSONArrayMinLengthValidity(
          jsonObject, KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHTS,
          MIN_LENGTH_WEIGTHS_ARRAY, "Fatal: ", stringBuilder
      )

      // A missing array was already reported by the length check above, so only a present array is
      // walked.
      if (jsonObject.optJSONArray(KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHTS) != null) {

        val weightsJson = jsonObject.optJSONArray(KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHTS)

        (0 until weightsJson.length()).forEach { i ->

          val weightJson = weightsJson.optJSONObject(i)

          // Kotlin's and on Booleans does not short-circuit, and the check runs before the
          // combine, so every entry is checked and every message reaches stringBuilder even after
          // an earlier failure.
          isValid = checkDoubleKeyMinValueValidity(
              weightJson, KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT,
              DEFAULT_VALUE_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT,
              MIN_VALUE_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT, "Fatal: ", stringBuilder
          ) and isValid

          isValid = PublishingOptionFactory.Validator(stringBuilder).validate(weightJson) and isValid

        }
      }

      return isValid
    }

  }

}
