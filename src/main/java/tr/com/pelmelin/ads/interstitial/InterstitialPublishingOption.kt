/*
 * Adds an overridable immediate flag to a publishing option's provider and placementId.
 */
package tr.com.pelmelin.ads.interstitial

import tr.com.pelmelin.ads.PublishingOption

open class InterstitialPublishingOption(provider: String, placementId: String, open var immediate: Boolean) : PublishingOption(provider, placementId)
