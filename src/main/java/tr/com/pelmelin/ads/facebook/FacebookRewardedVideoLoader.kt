/*
 * Loads a Facebook rewarded video for an ad definition and reports the result through an
 * AdLoadCallback. The injected factory builds the SDK ad from the placement id. A listener then
 * maps an SDK error to onAdFailedToLoad and a completed load to onAdLoaded with a
 * FacebookRewardedVideo wrapper. Only after that does loading start.
 */
package tr.com.pelmelin.ads.facebook

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.definition.AdDefinition
import tr.com.pelmelin.ads.facebook.internal.FacebookRewardedVideoFactory

class FacebookRewardedVideoLoader(
    private val facebookRewardedVideoFactory: FacebookRewardedVideoFactory = FacebookRewardedVideoFactory()
) : AdLoader<FacebookRewardedVideo, AdDefinition>() {

    override fun loadAd(
        context: Context,
        adDefinition: AdDefinition,
        callback: AdLoadCallback<in FacebookRewardedVideo>
    ) {
        val rewardedVideo = facebookRewardedVideoFactory.getRewardedVideo(context, adDefinition.placementId)

        rewardedVideo.setAdListener(object : RewardedVideoAdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                callback.onAdFailedToLoad()
            }

            override fun onAdLoaded(ad: Ad?) {
                FacebookRewardedVideo(rewardedVideo)
                    .let(callback::onAdLoaded)
            }

            // Playback, impression, close and click events are ignored here, since this listener
            // only serves loading.
            override fun onRewardedVideoCompleted() {}
            override fun onLoggingImpression(p0: Ad?) {}
            override fun onRewardedVideoClosed() {}
            override fun onAdClicked(p0: Ad?) {}

        })

        // Runs after setAdListener so the load or error event reaches the callback.
        rewardedVideo.loadAd()
    }

}
