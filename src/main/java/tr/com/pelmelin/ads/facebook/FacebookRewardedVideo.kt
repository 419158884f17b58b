package tr.com.pelmelin.ads.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoPublishingOption
import tr.com.pelmelin.ads.rewardedvideo.VLRewardedVideo

/**
 * Wraps a RewardedVideoAd. The listener is set once in init, so it is in place as soon as the
 * object exists.
 */
class FacebookRewardedVideo constructor(
    val rewardedVideoAd: RewardedVideoAd
) : VLRewardedVideo() {

    override val provider: String
        get() = TODO("not implemented")

    override val placementId: String
        get() = TODO("not implemented")

    override var publishingOption: RewardedVideoPublishingOption
        get() = TODO("not implemented")
        set(value) {}

    init {
        rewardedVideoAd.setAdListener(object : RewardedVideoAdListener {
            override fun onRewardedVideoClosed() {
                TODO("not implemented")
            }

            override fun onAdClicked(p0: Ad?) {
                TODO("not implemented")
            }

            override fun onRewardedVideoCompleted() {
                TODO("not implemented")
            }

            override fun onError(p0: Ad?, p1: AdError?) {
                TODO("not implemented")
            }

            override fun onAdLoaded(p0: Ad?) {
                TODO("not implemented")
            }

            override fun onLoggingImpression(p0: Ad?) {
                TODO("not implemented")
            }
        })
    }

    /**
     * Showing is forwarded directly to the wrapped rewardedVideoAd.
     */
    override fun show() {
        rewardedVideoAd.show()
    }

}
