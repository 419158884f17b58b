/*
 * Loads one embeddable ad by walking a publishing methodology's options in order. Each option is
 * tried through the storage manager; a failure moves on to the next option, and the first success
 * is forwarded to the caller's callback. loadAd must run first because it sets the context that
 * retries reuse. When next() yields null the walk stops and no further callback is made.
 */
package tr.com.pelmelin.ads.embeddable

import android.content.Context

import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.methodology.PublishingMethodology

internal class EmbeddableAdProcessor(
        publishingMethodology: PublishingMethodology<out EmbeddableAdPublishingOption>,
        private val adStorageManager: AdStorageManager<VLEmbeddableAd>,
        adCallBack: AdLoadCallback<in VLEmbeddableAd>
) {
    private val publishingMethodology: PublishingMethodology<EmbeddableAdPublishingOption>
    private val adCallBack: AdLoadCallback<VLEmbeddableAd>
    private val bannerLoadCallback: AdLoadCallback<VLEmbeddableAd>
    private lateinit var context: Context
    private fun loadNextBanner() {
        val publishingOption = publishingMethodology.next()
        if (publishingOption != null) {
            adStorageManager.loadAd(context, publishingOption, bannerLoadCallback)
        }
    }

    fun loadAd(context: Context) {
        this.context = context
        loadNextBanner()
    }

    init {
        // The casts drop the out and in projections so options and loaded ads can be passed on
        // with exact types.
        this.publishingMethodology = publishingMethodology as PublishingMethodology<EmbeddableAdPublishingOption>
        this.adCallBack = adCallBack as AdLoadCallback<VLEmbeddableAd>
        bannerLoadCallback = object : AdLoadCallback<VLEmbeddableAd> {
            override fun onAdLoaded(ad: VLEmbeddableAd) {
                this@EmbeddableAdProcessor.adCallBack.onAdLoaded(ad)
            }

            override fun onAdFailedToLoad() {
                loadNextBanner()
            }
        }
    }
}
