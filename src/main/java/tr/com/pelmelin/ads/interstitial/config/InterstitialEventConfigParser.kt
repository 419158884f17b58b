/*
 * Reads an InterstitialEvent from a JSON object that holds type and name strings.
 */
package tr.com.pelmelin.ads.interstitial.config

import org.json.JSONObject
import tr.com.pelmelin.ads.config.AdConfigParser
import tr.com.pelmelin.ads.config.ParserContext
import tr.com.pelmelin.ads.interstitial.InterstitialEvent

class InterstitialEventConfigParser : AdConfigParser<JSONObject, InterstitialEvent> {

    override fun parse(
        config: JSONObject,
        parserContext: ParserContext
    ): InterstitialEvent {
        // Both keys are required: getString throws JSONException when either key is absent or
        // null.
        return InterstitialEvent(
            type = config.getString(KEY_TYPE),
            name = config.getString(KEY_NAME)
        )
    }

    companion object JsonKeys {
        private const val KEY_TYPE = "type"
        private const val KEY_NAME = "name"
    }
}
