package tr.com.pelmelin.ads.rewardedvideo

import tr.com.pelmelin.ads.VLAd

/**
 * RewardedVideoManager calls show() as soon as an ad finishes loading.
 */
abstract class VLRewardedVideo : VLAd<RewardedVideoPublishingOption> {

  abstract fun show()

}
