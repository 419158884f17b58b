/*
 * Concrete interstitial option parser that adds nothing beyond the base class: the provider,
 * placementId and immediate values it receives go straight into an InterstitialPublishingOption.
 */
package tr.com.pelmelin.ads.interstitial.config

import org.json.JSONObject
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption

class InterstitialPublishingOptionConfigParser : AInterstitialPublishingOptionConfigParser<InterstitialPublishingOption>() {

    override fun parse(
        provider: String,
        placementId: String,
        immediate: Boolean,
        config: JSONObject
    ): InterstitialPublishingOption = InterstitialPublishingOption(
        provider = provider,
        placementId = placementId,
        immediate = immediate
    )

}
