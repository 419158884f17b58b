/*
 * Loads a Facebook interstitial: the factory makes the SDK object for the placement, a listener is
 * attached, and loading starts. A successful load hands the callback a FacebookInterstitial
 * wrapping that object, and an error reports failure. Clicks, impressions, display and dismissal
 * are received but ignored here.
 */
package tr.com.pelmelin.ads.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.facebook.internal.FacebookInterstitialAdFactory

class FacebookInterstitialAdLoader(
    private val facebookInterstitialAdFactory: FacebookInterstitialAdFactory = FacebookInterstitialAdFactory()
) : AdLoader<FacebookInterstitial, FacebookInterstitialAdDefinition>() {

    override fun loadAd(
        context: Context,
        adDefinition: FacebookInterstitialAdDefinition,
        callback: AdLoadCallback<in FacebookInterstitial>
    ) {
        val adInterstitial =
            facebookInterstitialAdFactory.getAdInterstitial(context, adDefinition.placementId)
        adInterstitial.setAdListener(object : InterstitialAdListener {
            // The AdError is not passed on, so callers learn only that loading failed.
            override fun onError(ad: Ad, error: AdError) {
                callback.onAdFailedToLoad()
            }

            override fun onAdLoaded(ad: Ad) {
                val interstitial = FacebookInterstitial(adInterstitial)
                callback.onAdLoaded(interstitial)
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }


            override fun onInterstitialDisplayed(ad: Ad) {

            }

            override fun onInterstitialDismissed(ad: Ad) {

            }
        })
        // This runs after setAdListener, so the listener is in place when the result arrives.
        adInterstitial.loadAd()
    }
}
