package tr.com.pelmelin.ads.rewardedvideo

import tr.com.pelmelin.ads.VLAd

/**
 * RewardedVideoManager calls show() as soon as an ad finishes loading.
 */
abstract class VLRewardedVideo : VLAd<RewardedVideoPublishingOption> {

  /** Receives the video's impression, click and reward. */
  var rewardedVideoListener: RewardedVideoListener? = null

  abstract fun show()

}
