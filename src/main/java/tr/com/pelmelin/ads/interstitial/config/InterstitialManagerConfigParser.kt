/*
 * Builds an InterstitialManager from JSON config by feeding each parsed section into one
 * InterstitialManager.Builder and calling build at the end. Callers first set ad loaders and a
 * listener through the nested Builder, which wraps the same InterstitialManager.Builder that the
 * parser later fills. parse then adds ad definitions, per-placement loading conditions,
 * interstitial paths, the minimum show interval and a processor factory, in that order.
 */
package tr.com.pelmelin.ads.interstitial.config

import org.json.JSONObject
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.config.AdConfigParser
import tr.com.pelmelin.ads.config.LoadingConditionConfigParser
import tr.com.pelmelin.ads.config.ParserContext
import tr.com.pelmelin.ads.interstitial.InterstitialAdDefinition
import tr.com.pelmelin.ads.interstitial.InterstitialManager
import tr.com.pelmelin.ads.interstitial.InterstitialManagerListener
import tr.com.pelmelin.ads.interstitial.InterstitialProcessorFactory
import tr.com.pelmelin.ads.interstitial.VLInterstitial

/**
 * The constructor is private, so instances can only come from the nested Builder.
 */
class InterstitialManagerConfigParser private constructor(
    private val builder: InterstitialManager.Builder
) : AdConfigParser<JSONObject, InterstitialManager> {

    override fun parse(
        config: JSONObject,
        parserContext: ParserContext
    ): InterstitialManager {
        val definitionsArray = config.optJSONArray(KEY_DEFINITIONS)
            // A missing definitions array is skipped. Each element must be a JSON object, and the
            // parser that parserContext picks for it must return an InterstitialAdDefinition, or
            // the cast throws.
            definitionsArray?.let {
                for(i in 0 until it.length()) {
                    val adDefinitionJson = it.getJSONObject(i)
                    val adDefinition = parserContext.getAdDefinitionParser<InterstitialAdDefinition>(
                    adDefinitionJson
                    ).parse(
                        config = adDefinitionJson,
                        parserContext = parserContext
                    ) as InterstitialAdDefinition
                    builder.withAd(adDefinition)
                }
            }

        // Keyed by placementId, as in the embeddable config.
        val loadingConditionManager = LoadingConditionManager()
        // Each key of loadingConditions names a placement, and its value must be an object. The
        // manager is set even when this section is absent.
        config.optJSONObject(KEY_LOADING_CONDITIONS)?.let { json ->
            json.keys().forEach { loadingConditionManager.addCondition(it, LoadingConditionConfigParser().parse(json.getJSONObject(it), parserContext)) }
        }
        builder.withLoadingConditionManager(loadingConditionManager)

            val storageArray = config.optJSONArray(KEY_STORAGE)


        // Paths are optional, and one InterstitialPathConfigParser parses every element.
        val interstitialPathsArray = config.optJSONArray(KEY_INTERSTITIAL_PATHS)
        interstitialPathsArray?.let {
            val parser = InterstitialPathConfigParser()
            for(i in 0 until it.length()) {
                val interstitialPathJson = it.getJSONObject(i)
                val interstitialPath = parser.parse(
                    config = interstitialPathJson,
                    parserContext = parserContext
                )
                builder.withPath(interstitialPath)
            }
        }

        // Unlike the other sections, this key is required: getLong throws JSONException when it is
        // missing.
        val minTimeIntervalMs = config.getLong(KEY_INTERSTITIAL_MIN_TIME_INTERVAL)
        builder.withMinTimeIntervalMs(minTimeIntervalMs)

        builder.withInterstitialProcessorFactory(InterstitialProcessorFactory())

        return builder.build()
    }


    class Builder {

        private val builder: InterstitialManager.Builder = InterstitialManager.Builder()

        fun withAdLoader(
            evaluator: (InterstitialAdDefinition) -> Boolean,
            loader: AdLoader<out VLInterstitial, *>
        ) = apply {
            builder.withAdLoader(
                evaluator = evaluator,
                loader = loader
            )
        }

        fun withListener(listener: InterstitialManagerListener?) = apply {
            builder.withListener(listener)
        }

        /**
         * Hands over the wrapped InterstitialManager.Builder, so the loaders and listener set here
         * reach the manager that parse builds.
         */
        fun build() = InterstitialManagerConfigParser(
            builder = this.builder
        )

    }

    companion object JsonKeys {
        private const val KEY_DEFINITIONS = "definitions"
        private const val KEY_LOADING_CONDITIONS = "loadingConditions"
        private const val KEY_STORAGE = "storage"
        private const val KEY_INTERSTITIAL_PATHS = "paths"
        private const val KEY_INTERSTITIAL_MIN_TIME_INTERVAL = "minTimeIntervalMs"
    }
}
