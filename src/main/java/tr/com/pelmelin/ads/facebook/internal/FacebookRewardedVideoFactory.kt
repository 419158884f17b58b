/*
 * Wraps RewardedVideoAd construction from a context and placement id behind an instance method.
 */
package tr.com.pelmelin.ads.facebook.internal

import android.content.Context

import com.facebook.ads.RewardedVideoAd

class FacebookRewardedVideoFactory {

    fun getRewardedVideo(context: Context, placementId: String) = RewardedVideoAd(context, placementId)

}
