package tr.com.pelmelin.ads.rewardedvideo

import tr.com.pelmelin.ads.AdInteractionListener

/**
 * Impressions and clicks of a rewarded video, and the reward once it is earned.
 */
interface RewardedVideoListener : AdInteractionListener<VLRewardedVideo> {

    fun onRewarded(ad: VLRewardedVideo)
}
