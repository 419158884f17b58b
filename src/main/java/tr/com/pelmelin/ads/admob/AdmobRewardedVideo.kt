package tr.com.pelmelin.ads.admob

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoPublishingOption
import tr.com.pelmelin.ads.rewardedvideo.VLRewardedVideo

/**
 * Wraps an SDK RewardedVideoAd. The init block installs its own listener, replacing any listener
 * already set on that instance.
 */
class AdmobRewardedVideo(val rewardedVideoAd: RewardedVideoAd) : VLRewardedVideo() {

    override var publishingOption: RewardedVideoPublishingOption
        get() = TODO("not implemented")
        set(value) {
        }
    override val placementId: String
        get() = TODO("not implemented")
    /**
     * Every AdMob rewarded video reports the same fixed provider tag.
     */
    override val provider: String
        get() = "ADMOB"

    init {
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdClosed() {
                TODO("not implemented")
            }

            override fun onRewardedVideoAdLeftApplication() {
                TODO("not implemented")
            }

            override fun onRewardedVideoAdLoaded() {
                TODO("not implemented")
            }

            override fun onRewardedVideoAdOpened() {
                TODO("not implemented")
            }

            override fun onRewardedVideoCompleted() {
                TODO("not implemented")
            }

            override fun onRewarded(rewardItem: RewardItem) {
                TODO("not implemented")
            }

            override fun onRewardedVideoStarted() {
                TODO("not implemented")
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                TODO("not implemented")
            }
        }
    }

    /**
     * Delegates straight to the wrapped ad. This class never loads it.
     */
    override fun show() {
        rewardedVideoAd.show()
    }
}
