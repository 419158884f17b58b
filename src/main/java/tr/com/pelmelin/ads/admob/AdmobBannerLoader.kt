/*
 * Turns an AdmobBannerAdDefinition into a loading AdView. It picks the size, gets the view from
 * the factory and installs a listener that reports to the callback. It then fills an AdRequest
 * from the definition and the optional settings and starts the load. The loaded banner is handed
 * over wrapped in AdmobBanner, whose listener then takes over this view's events.
 */
package tr.com.pelmelin.ads.admob

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize

import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.admob.internal.AdmobBannerAdFactory

/**
 * Loads an AdMob banner of the definition's size ("SMART_BANNER", or "CUSTOM" with width and
 * height); any other size fails the load.
 */
class AdmobBannerLoader @JvmOverloads constructor(private val admobAdSettings: AdmobAdSettings? = null, private val admobBannerAdFactory: AdmobBannerAdFactory = AdmobBannerAdFactory()) : AdLoader<AdmobBanner, AdmobBannerAdDefinition>() {

    override fun loadAd(context: Context, adDefinition: AdmobBannerAdDefinition, callback: AdLoadCallback<in AdmobBanner>) {
        val adSize = when {
            adDefinition.size == "SMART_BANNER" -> AdSize.SMART_BANNER
            // CUSTOM with either dimension null falls to the failure branch: width 320 with height
            // null returns from loadAd before any view is made.
            adDefinition.size == "CUSTOM" && adDefinition.width != null && adDefinition.height != null -> AdSize(adDefinition.width, adDefinition.height)
            else -> return callback.onAdFailedToLoad()
        }
        val adView = admobBannerAdFactory.getAdBanner(context)
        adView.setAdUnitId(adDefinition.placementId)
        adView.setAdSize(adSize)
        adView.setAdListener(object : AdListener() {
            // Every error code is reported the same way, and the code itself is dropped.
            override fun onAdFailedToLoad(errorCode: Int) {
                callback.onAdFailedToLoad()
            }

            override fun onAdLoaded() {
                callback.onAdLoaded(AdmobBanner(adView, adDefinition.placementId))
            }
        })

        val requestBuilder = AdRequest.Builder()
        adDefinition.requestAgent?.let { requestBuilder.setRequestAgent(it) }
        adDefinition.maxAdContentRating?.let { requestBuilder.setMaxAdContentRating(it) }
        adDefinition.keywords?.forEach { requestBuilder.addKeyword(it) }
        adDefinition.testDevices?.forEach { requestBuilder.addTestDevice(it) }
        adDefinition.childDirectedTreatment?.let { requestBuilder.tagForChildDirectedTreatment(it) }
        // As in AdmobInterstitialLoader, the settings are applied after the definition.
        admobAdSettings?.location?.let { requestBuilder.setLocation(it) }
        // When set, this overrides the definition's childDirectedTreatment tag from above, because
        // the later call on the same builder wins.
        admobAdSettings?.isDesignedForFamily?.let { requestBuilder.tagForChildDirectedTreatment(it) }
        admobAdSettings?.contentUrl?.let { requestBuilder.setContentUrl(it) }
        adView.loadAd(requestBuilder.build())
    }
}
