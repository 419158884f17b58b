/*
 * Loads a Facebook native banner ad and reports the result through an AdLoadCallback, following
 * the same flow as the native ad loader. The factory builds the NativeBannerAd for the placement
 * id, a listener is attached, and then loading starts. On success the SDK object is wrapped in a
 * FacebookNativeBanner and passed to the callback, and later clicks and impressions go to that
 * wrapper's interaction listener.
 */
package tr.com.pelmelin.ads.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd
import tr.com.pelmelin.ads.facebook.internal.FacebookNativeAdFactory

class FacebookNativeBannerAdLoader(
    private val facebookNativeAdFactory: FacebookNativeAdFactory
) : FacebookNativeLoader() {
    override fun loadAd(
        context: Context,
        adDefinition: EmbeddableAdDefinition,
        callback: AdLoadCallback<in VLEmbeddableAd>
    ) {
        // Because apply returns the banner itself, setAdListener always runs before loadAd.
        facebookNativeAdFactory.getNativeBannerAd(context, adDefinition.placementId).apply {
            setAdListener(object : NativeAdListener {
                // The ad wrapped on load; clicks and impressions go to its listener.
                private var ad: VLEmbeddableAd? = null

                override fun onAdClicked(p0: Ad?) {
                    // Events that come before the wrapper exists, or while no interaction listener
                    // is set, are ignored.
                    ad?.let { it.adInteractionListener?.onAdClicked(it) }
                }

                override fun onMediaDownloaded(p0: Ad?) {
                }

                override fun onError(p0: Ad?, p1: AdError?) {
                    // Only the failure itself is reported; the AdError details are dropped.
                    callback.onAdFailedToLoad()
                }

                override fun onAdLoaded(p0: Ad?) {
                    // this@apply refers to the NativeBannerAd.
                    ad = FacebookNativeBanner(this@apply).also(callback::onAdLoaded)
                }

                override fun onLoggingImpression(p0: Ad?) {
                    ad?.let { it.adInteractionListener?.onAdImpression(it) }
                }
            })
        }.loadAd()
    }
}
