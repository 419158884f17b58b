/*
 * Parses one interstitial path: the from and to events, a frequency, an optional limit and a
 * publishing methodology factory. The publishingMethodology object is first used by parserContext
 * to pick the factory parser and is then parsed by that parser.
 */
package tr.com.pelmelin.ads.interstitial.config

import org.json.JSONObject
import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.config.AdConfigParser
import tr.com.pelmelin.ads.config.ParserContext
import tr.com.pelmelin.ads.interstitial.InterstitialEvent
import tr.com.pelmelin.ads.interstitial.InterstitialPath
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption

class InterstitialPathConfigParser : AdConfigParser<JSONObject, InterstitialPath> {

    override fun parse(config: JSONObject, parserContext: ParserContext): InterstitialPath {
        // One event parser serves both from and to.
        val interstitialEventParser = InterstitialEventConfigParser()
        // A missing from or to object becomes InterstitialEvent(null, null). frequency and
        // publishingMethodology are required, so getInt or getJSONObject throws when either is
        // absent, while limit falls back to 0.
        return InterstitialPath(
            from = config.optJSONObject(KEY_FROM)?.let { interstitialEventParser.parse(it, parserContext) } ?: InterstitialEvent(null, null),
            to = config.optJSONObject(KEY_TO)?.let { interstitialEventParser.parse(it, parserContext) } ?: InterstitialEvent(null, null),
            frequency = config.getInt(KEY_FREQUENCY),
            limit = config.optInt(KEY_LIMIT, DEFAULT_LIMIT),
            publishingMethodologyFactory = config.getJSONObject(KEY_PUBLISHING_METHODOLOGY).let { jsonObject ->
                parserContext.getPublishingMethodologyFactoryConfigParser<IPublishingMethodologyFactory<InterstitialPublishingOption>>(jsonObject).parse(jsonObject, parserContext)
            }
        )
    }

    companion object JsonKeys {
        private const val KEY_FROM = "from"
        private const val KEY_TO = "to"
        private const val KEY_FREQUENCY = "frequency"
        private const val KEY_LIMIT = "limit"
        private const val KEY_PUBLISHING_METHODOLOGY = "publishingMethodology"

        private const val DEFAULT_LIMIT: Int = 0

    }
}
