/*
 * Adapts a loaded Admob InterstitialAd to VLInterstitial by forwarding show() and the ad unit ID,
 * and reports its provider as ADMOB.
 */
package tr.com.pelmelin.ads.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

import tr.com.pelmelin.ads.interstitial.VLInterstitial

internal class AdmobInterstitial(private val admobInterstitial: InterstitialAd) : VLInterstitial() {
    override val placementId: String get() {
        return admobInterstitial.adUnitId
    }

    override fun show() {
        admobInterstitial.show()
    }

    override val provider: String get() {
        return "ADMOB"
    }


    init {
        // Replaces the listener AdmobInterstitialLoader set before loading, so once this wrapper
        // exists only clicks and opens reach adInteractionListener and the other SDK events are
        // dropped.
        admobInterstitial.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {

            }

            override fun onAdLeftApplication() {
            }

            // The wrapper itself is passed, so listeners receive the VLInterstitial rather than
            // the SDK ad.
            override fun onAdClicked() {
                adInteractionListener?.onAdClicked(this@AdmobInterstitial)
            }

            override fun onAdClosed() {

            }

            override fun onAdImpression() {

            }

            // Opening the interstitial is reported as its impression
            override fun onAdOpened() {
                adInteractionListener?.onAdImpression(this@AdmobInterstitial)
            }

            override fun onAdLoaded() {

            }
        }
    }
}
