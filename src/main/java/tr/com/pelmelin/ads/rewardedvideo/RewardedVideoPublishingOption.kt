/*
 * Publishing option type for rewarded videos, adding nothing beyond the provider and placement id.
 */
package tr.com.pelmelin.ads.rewardedvideo

import tr.com.pelmelin.ads.PublishingOption

class RewardedVideoPublishingOption(provider: String, placementId: String)
  : PublishingOption(provider, placementId)
