/*
 * Loads a Facebook native ad for an embeddable placement and reports the result through an
 * AdLoadCallback. The factory supplies a NativeAd for the definition's placement id, an anonymous
 * listener is attached to it, and then loadAd starts the request. On success the SDK ad is wrapped
 * in a FacebookNativeAd and passed to the callback; on error the callback is told only that
 * loading failed.
 */
package tr.com.pelmelin.ads.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd
import tr.com.pelmelin.ads.facebook.internal.FacebookNativeAdFactory

class FacebookNativeAdLoader(
    private val nativeAdFactory: FacebookNativeAdFactory
) : FacebookNativeLoader() {

    override fun loadAd(
        context: Context,
        adDefinition: EmbeddableAdDefinition,
        callback: AdLoadCallback<in VLEmbeddableAd>
    ) {
        // apply returns the NativeAd itself, so the listener is set before loadAd runs on that
        // same object.
        nativeAdFactory.getNativeAd(context, adDefinition.placementId).apply {
            setAdListener(object : NativeAdListener {
                // The ad wrapped on load; clicks and impressions go to its listener.
                private var ad: VLEmbeddableAd? = null

                override fun onAdClicked(p0: Ad?) {
                    // A click that arrives before onAdLoaded, or while no interaction listener is
                    // set, is dropped by the null-safe calls.
                    ad?.let { it.adInteractionListener?.onAdClicked(it) }
                }

                override fun onMediaDownloaded(p0: Ad?) {
                }

                override fun onError(p0: Ad?, p1: AdError?) {
                    // The AdError is not forwarded, so the callback never learns why loading
                    // failed.
                    callback.onAdFailedToLoad()
                }

                override fun onAdLoaded(p0: Ad?) {
                    // this@apply is the NativeAd, not this listener object.
                    ad = FacebookNativeAd(this@apply).also(callback::onAdLoaded)
                }

                override fun onLoggingImpression(p0: Ad?) {
                    ad?.let { it.adInteractionListener?.onAdImpression(it) }
                }
            })
        }.loadAd()
    }
}
