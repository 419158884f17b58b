/*
 * Turns a FacebookBannerAdDefinition into a loaded FacebookBanner. The size string picks an
 * AdSize, the factory builds an AdView for that size and placement, a listener is attached, and
 * then the load starts. The callback gets onAdLoaded with a banner wrapping that same AdView, or
 * onAdFailedToLoad for a rejected size or a load error.
 */
package tr.com.pelmelin.ads.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.facebook.internal.FacebookBannerAdFactory

class FacebookBannerAdLoader(
    private val facebookBannerAdFactory: FacebookBannerAdFactory = FacebookBannerAdFactory()
) : AdLoader<FacebookBanner, FacebookBannerAdDefinition>() {
    override fun loadAd(
        context: Context,
        adDefinition: FacebookBannerAdDefinition,
        callback: AdLoadCallback<in FacebookBanner>
    ) {
        // Unknown sizes and custom sizes without dimensions fail the load
        lateinit var adView: AdView
        when (adDefinition.size) {
            "RECTANGLE_HEIGHT_250" -> {
                // For each size string, the view comes from the factory; any other string fails
                // the load.
                adView = facebookBannerAdFactory.getAdBanner(
                    context, adDefinition.placementId,
                    AdSize.RECTANGLE_HEIGHT_250
                )

            }
            "BANNER_50" -> {
                // The definition's BANNER_50 maps to AdSize.BANNER_HEIGHT_50, so the size strings
                // do not match the SDK constant names.
                adView = facebookBannerAdFactory.getAdBanner(
                    context, adDefinition.placementId,
                    AdSize.BANNER_HEIGHT_50
                )
            }
            "BANNER_90" -> {
                adView = facebookBannerAdFactory.getAdBanner(
                    context, adDefinition.placementId,
                    AdSize.BANNER_HEIGHT_90
                )
            }
            "CUSTOM" -> {
                // Example: width 320 and height 100 give AdSize(320, 100). A null on either side
                // reports failure at once and returns before any AdView exists.
                if (adDefinition.height != null && adDefinition.width != null) {
                    adView = facebookBannerAdFactory.getAdBanner(
                        context, adDefinition.placementId,
                        AdSize(adDefinition.width, adDefinition.height)
                    )
                } else return callback.onAdFailedToLoad()
            }
            else -> return callback.onAdFailedToLoad()
        }
        // The listener is set before loadAd so that the load result reaches it.
        adView.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad?) {
                val banner = FacebookBanner(adView)
                callback.onAdLoaded(banner)
            }

            // Clicks and impressions are not forwarded to the callback.
            override fun onAdClicked(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {

            }

            // The AdError is dropped, so the callback gets no reason for the failure.
            override fun onError(ad: Ad?, error: AdError?) {
                callback.onAdFailedToLoad()

            }
        })
        adView.loadAd()
    }


}
