/*
 * Base parser for interstitial publishing options that reads the immediate flag from the config
 * and passes it, with provider and placementId, to a parse method each subclass supplies.
 */
package tr.com.pelmelin.ads.interstitial.config

import org.json.JSONObject
import tr.com.pelmelin.ads.config.APublishingOptionConfigParser
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption

abstract class AInterstitialPublishingOptionConfigParser<PO : InterstitialPublishingOption> :
    APublishingOptionConfigParser<PO>() {

    companion object JsonKeys {
        const val KEY_IMMEDIATE = "immediate"
    }

    /**
     * getBoolean throws JSONException when immediate is missing or not a boolean, so there is no
     * default here.
     */
    final override fun parse(
        provider: String,
        placementId: String,
        config: JSONObject
    ): PO = parse(
        provider = provider,
        placementId = placementId,
        immediate = config.getBoolean(KEY_IMMEDIATE),
        config = config
    )

    abstract fun parse(
        provider: String,
        placementId: String,
        immediate: Boolean,
        config: JSONObject
    ): PO
}
