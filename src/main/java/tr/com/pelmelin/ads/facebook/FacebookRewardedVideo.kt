/*
 * Wraps a Facebook RewardedVideoAd as a VLRewardedVideo. A listener is attached at construction
 * and forwards clicks, impressions and video completion to whatever rewardedVideoListener is set
 * when each event fires. Load, error and close events get no handling here, and show simply hands
 * off to the SDK ad.
 */
package tr.com.pelmelin.ads.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoPublishingOption
import tr.com.pelmelin.ads.rewardedvideo.VLRewardedVideo

class FacebookRewardedVideo constructor(
    val rewardedVideoAd: RewardedVideoAd
) : VLRewardedVideo() {

    override val provider: String
        get() = "FACEBOOK"

    override val placementId: String
        get() = rewardedVideoAd.placementId

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var publishingOption: RewardedVideoPublishingOption

    init {
        // rewardedVideoListener is read each time an event fires, so a listener assigned after
        // construction still receives events.
        rewardedVideoAd.setAdListener(object : RewardedVideoAdListener {
            override fun onRewardedVideoClosed() {
            }

            override fun onAdClicked(p0: Ad?) {
                rewardedVideoListener?.onAdClicked(this@FacebookRewardedVideo)
            }

            // A completed video earns the reward.
            override fun onRewardedVideoCompleted() {
                rewardedVideoListener?.onRewarded(this@FacebookRewardedVideo)
            }

            override fun onError(p0: Ad?, p1: AdError?) {
            }

            override fun onAdLoaded(p0: Ad?) {
            }

            override fun onLoggingImpression(p0: Ad?) {
                rewardedVideoListener?.onAdImpression(this@FacebookRewardedVideo)
            }
        })
    }

    override fun show() {
        rewardedVideoAd.show()
    }

}
