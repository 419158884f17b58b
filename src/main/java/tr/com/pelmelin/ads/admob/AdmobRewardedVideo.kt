/*
 * Adapts an SDK RewardedVideoAd to VLRewardedVideo by installing a listener at construction. The
 * listener maps opening to an impression, leaving the app to a click and a reward to onRewarded,
 * and ignores the other SDK events. show hands off directly to the SDK ad.
 */
package tr.com.pelmelin.ads.admob

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoPublishingOption
import tr.com.pelmelin.ads.rewardedvideo.VLRewardedVideo

class AdmobRewardedVideo(val rewardedVideoAd: RewardedVideoAd, override val placementId: String) : VLRewardedVideo() {

    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    override lateinit var publishingOption: RewardedVideoPublishingOption
    override val provider: String
        get() = "ADMOB"

    init {
        // Assigning here replaces any listener already set on the SDK ad; events are dropped while
        // rewardedVideoListener is null.
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdClosed() {
            }

            // Leaving the app is how this SDK reports a click; opening is the impression.
            override fun onRewardedVideoAdLeftApplication() {
                rewardedVideoListener?.onAdClicked(this@AdmobRewardedVideo)
            }

            override fun onRewardedVideoAdLoaded() {
            }

            override fun onRewardedVideoAdOpened() {
                rewardedVideoListener?.onAdImpression(this@AdmobRewardedVideo)
            }

            override fun onRewardedVideoCompleted() {
            }

            override fun onRewarded(rewardItem: RewardItem) {
                rewardedVideoListener?.onRewarded(this@AdmobRewardedVideo)
            }

            override fun onRewardedVideoStarted() {
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            }
        }
    }

    override fun show() {
        rewardedVideoAd.show()
    }
}
