/*
 * Adapts an Audience Network InterstitialAd to VLInterstitial. Provider and placement come from
 * the ad, show() hands straight to the SDK, and only click and logged-impression events reach
 * adInteractionListener.
 */
package tr.com.pelmelin.ads.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import tr.com.pelmelin.ads.interstitial.VLInterstitial

/**
 * Wraps a loaded InterstitialAd. Its own listener replaces the loader's and forwards clicks and
 * impressions to adInteractionListener.
 */
class FacebookInterstitial(private val ad: InterstitialAd) : VLInterstitial() {
    override val provider: String get() = "FACEBOOK"
    override val placementId: String get() = ad.placementId

    init {
        // Errors, display and dismissal are swallowed here, so nothing downstream learns when the
        // interstitial closes.
        ad.setAdListener(object : InterstitialAdListener {
            override fun onError(ad: Ad, error: AdError) {}

            override fun onAdLoaded(ad: Ad) {}

            override fun onAdClicked(ad: Ad) {
                // adInteractionListener is read when the event fires, so it may be set after
                // construction.
                adInteractionListener?.onAdClicked(this@FacebookInterstitial)
            }

            override fun onLoggingImpression(ad: Ad) {
                adInteractionListener?.onAdImpression(this@FacebookInterstitial)
            }

            override fun onInterstitialDisplayed(ad: Ad) {}

            override fun onInterstitialDismissed(ad: Ad) {}
        })
    }

    override fun show() {
        ad.show()
    }
}
