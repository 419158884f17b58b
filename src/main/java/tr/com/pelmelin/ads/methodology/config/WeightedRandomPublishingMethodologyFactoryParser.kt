/*
 * Parses a WEIGHTED_RANDOM config into a factory of weighted random publishing methodologies.
 * EVALUATOR lets a caller pick this parser by the config's type field. parse reads each weights
 * entry and hands its publishingOption object to whichever option parser the ParserContext picks.
 * It then registers the parsed option, with its weight, on a
 * WeightedRandomPublishingMethodology.Builder.
 */
package tr.com.pelmelin.ads.methodology.config

import org.json.JSONObject

import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.config.AdConfigParser
import tr.com.pelmelin.ads.config.ParserContext
import tr.com.pelmelin.ads.methodology.PublishingMethodology
import tr.com.pelmelin.ads.methodology.WeightedRandomPublishingMethodology

class WeightedRandomPublishingMethodologyFactoryParser<T : PublishingOption> :
    AdConfigParser<JSONObject, IPublishingMethodologyFactory<T>> {

  companion object JsonHelpers {

    private const val TYPE = "WEIGHTED_RANDOM"
    private const val KEY_TYPE = "type"
    const val KEY_WEIGHTS = "weights"
    const val KEY_WEIGHT = "weight"
    const val KEY_PUBLISHING_OPTION = "publishingOption"
    val EVALUATOR = { config: JSONObject ->
      config.getString(KEY_TYPE) == TYPE
    }
  }

  override fun parse(config: JSONObject, parserContext: ParserContext): IPublishingMethodologyFactory<T> {

    val factory = WeightedRandomPublishingMethodology.Builder<T>()

    // The strict get calls throw JSONException on a missing or mistyped key, so one bad entry
    // aborts the whole parse.
    val weights = config.getJSONArray(KEY_WEIGHTS)

    val length = weights.length()

    (0 until length).forEach { i ->
      val weightJson = weights.getJSONObject(i)

      val weight = weightJson.getDouble(KEY_WEIGHT)

      val publishingOptionJson = weightJson.getJSONObject(KEY_PUBLISHING_OPTION)

      factory.withOption(
          weight,
          parserContext.getPublishingOptionConfigParser<T>(publishingOptionJson)
              .parse(publishingOptionJson, parserContext)
      )
    }

    // Building is deferred, and each create call runs build on the same builder, which holds every
    // option added above.
    return object : IPublishingMethodologyFactory<T> {
      override fun create() = factory.build() as PublishingMethodology<T>
    }
  }
}
