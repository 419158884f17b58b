/*
 * Loads one AdMob unified native ad per call and hands it to the caller wrapped as a
 * VLEmbeddableAd. loadAd builds an SDK ad loader from the builder factory and attaches a listener
 * that routes impression, click, open, close and leave-app events into a NativeAdEventMediator. It
 * then copies consent and rating settings from the definition onto the request builder and starts
 * the request. The same mediator is passed into the AdmobNativeAd built on load, so SDK events
 * reach whichever listener is later set on it. The request builder is held for the loader's
 * lifetime and shared by every loadAd call.
 */
package tr.com.pelmelin.ads.admob

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.admob.internal.AdmobNativeAdBuilderFactory
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

class AdmobNativeAdLoader(private val admobNativeAdBuilderFactory: AdmobNativeAdBuilderFactory,
                          private val admobNativeAdRequestBuilder: AdmobNativeAdRequestBuilder) :
        AdLoader<VLEmbeddableAd, AdmobNativeAdDefinition>() {

    /**
     * Uses a fresh builder factory with the given request builder.
     */
    constructor(requestBuilder: AdmobNativeAdRequestBuilder)
            : this(AdmobNativeAdBuilderFactory(), requestBuilder)

    /**
     * Creates both collaborators with their defaults.
     */
    constructor() : this(AdmobNativeAdRequestBuilder())

    override fun loadAd(context: Context, adDefinition: AdmobNativeAdDefinition, callback: AdLoadCallback<in VLEmbeddableAd>) {
        val admobAdLoaderBuilder = admobNativeAdBuilderFactory.getAdmobAdLoaderBuilder(context, adDefinition.placementId)

        // Created before the SDK listener so that the listener and the loaded AdmobNativeAd refer
        // to the same mediator instance.
        val mediator = NativeAdEventMediator()

        val loader = admobAdLoaderBuilder
                .forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { ad -> callback.onAdLoaded(AdmobNativeAd(ad, adDefinition.placementId, mediator)) })
                .withAdListener(object : AdListener() {
                    override fun onAdImpression() {
                        mediator.onAdImpression()
                    }

                    override fun onAdLeftApplication() {
                        mediator.onAdLeftApplication()
                    }

                    override fun onAdClicked() {
                        mediator.onAdClicked()
                    }

                    // The callback is told first and gets no reason. The code is only mapped to a
                    // name for the debug log, e.g. ERROR_CODE_NO_FILL logs NoFill and any unlisted
                    // code logs UnknownError.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)

                        callback.onAdFailedToLoad()

                        val errorReason = when (errorCode) {
                            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "InternalError"
                            AdRequest.ERROR_CODE_INVALID_REQUEST -> "InvalidRequest"
                            AdRequest.ERROR_CODE_NETWORK_ERROR -> "NetworkError"
                            AdRequest.ERROR_CODE_NO_FILL -> "NoFill"
                            else -> "UnknownError"
                        }

                        Log.d("onAdFailedToLoad", errorReason)

                    }


                    override fun onAdClosed() {
                        mediator.onAdClosed()
                    }

                    override fun onAdOpened() {
                        mediator.onAdOpened()
                    }
                })
                .build()

        // Only non-null definition values are written; a null leaves the builder's existing value,
        // which may come from an earlier loadAd call on this loader.
        if (adDefinition.forChildDirectedTreatment != null) {
            admobNativeAdRequestBuilder.tagForChildDirectedTreatment = adDefinition.forChildDirectedTreatment
        }

        if (adDefinition.underAgeOfConsent != null) {
            admobNativeAdRequestBuilder.tagForUnderAgeOfConsent = adDefinition.underAgeOfConsent
        }

        if (adDefinition.maxAdContentRating != null) {
            admobNativeAdRequestBuilder.maxAdContentRating = adDefinition.maxAdContentRating
        }

        loader.loadAd(admobNativeAdRequestBuilder.build())
    }

    // Forwards ad events to adListener, if one is set.
    class NativeAdEventMediator: AdListener() {
        /**
         * Events that arrive while this is null are dropped, not queued.
         */
        var adListener: AdListener? = null
        override fun onAdImpression() {
            adListener?.onAdImpression()
        }

        override fun onAdLeftApplication() {
            adListener?.onAdLeftApplication()
        }

        override fun onAdClicked() {
            adListener?.onAdClicked()
        }

        override fun onAdClosed() {
            adListener?.onAdClosed()
        }

        override fun onAdOpened() {
            adListener?.onAdOpened()
        }
    }


}
