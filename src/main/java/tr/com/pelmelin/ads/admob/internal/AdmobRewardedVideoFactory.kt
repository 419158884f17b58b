/*
 * Fetches the rewarded video ad through MobileAds rather than constructing it like the other
 * factories.
 */
package tr.com.pelmelin.ads.admob.internal

import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd

class AdmobRewardedVideoFactory {
    fun getRewardedVideo(context: Context) : RewardedVideoAd {
        return MobileAds.getRewardedVideoAdInstance(context)
    }
}
