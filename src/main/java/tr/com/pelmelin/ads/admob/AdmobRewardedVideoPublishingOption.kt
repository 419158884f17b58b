/*
 * Publishing option for AdMob rewarded video, adding optional rating, keyword, test-device,
 * child-directed and consent-age values to provider and placement.
 */
package tr.com.pelmelin.ads.admob

import tr.com.pelmelin.ads.PublishingOption

class AdmobRewardedVideoPublishingOption(
    provider: String,
    placementId: String,
    val maxAdContentRating: String? = null,
    val keywords: List<String>? = null,
    val testDevices: List<String>? = null,
    val isChildDirected: Boolean? = null,
    val underAgeOfConsent: Int? = null
) : PublishingOption(provider, placementId)
