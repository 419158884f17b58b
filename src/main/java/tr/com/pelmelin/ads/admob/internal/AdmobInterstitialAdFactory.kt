/*
 * Returns a new AdMob interstitial ad for the given context each call.
 */
package tr.com.pelmelin.ads.admob.internal

import android.content.Context

import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialAdFactory {
    fun getAdInterstitial(context: Context): InterstitialAd {
        return InterstitialAd(context)
    }
}
