package tr.com.pelmelin.ads.facebook

import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAdWithView

/**
 * A loaded Audience Network banner. Its own listener replaces the loader's and forwards clicks and
 * impressions to adInteractionListener.
 */
class FacebookBanner(private val adView: AdView) : VLEmbeddableAdWithView() {
    override val provider: String get() = "FACEBOOK"
    override val placementId: String get() = adView.placementId

    init {
        adView.setAdListener(object : AdListener {
            override fun onError(ad: Ad?, error: AdError?) {}

            override fun onAdLoaded(ad: Ad?) {}

            override fun onAdClicked(ad: Ad?) {
                adInteractionListener?.onAdClicked(this@FacebookBanner)
            }

            override fun onLoggingImpression(ad: Ad?) {
                adInteractionListener?.onAdImpression(this@FacebookBanner)
            }
        })
    }

    override fun getView(): View = adView

    // The SDK logs the impression itself (onLoggingImpression).
    override fun onAttachedToView() {}

    override fun onDestroy() {
        adView.destroy()
    }
}
