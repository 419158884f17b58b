/*
 * Starts an Admob interstitial load for one definition and reports the result asynchronously.
 * loadAd gets a fresh InterstitialAd from the factory and sets its ad unit to the placement ID. It
 * then attaches a listener that turns a failure into onAdFailedToLoad and a success into an
 * AdmobInterstitial passed to onAdLoaded. Finally it fills an AdRequest.Builder from the
 * definition and the optional settings and calls loadAd.
 */
package tr.com.pelmelin.ads.admob

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.admob.internal.AdmobInterstitialAdFactory

/**
 * Loads an Admob Interstitial Ad
 *
 */
internal class AdmobInterstitialLoader @JvmOverloads constructor(private val admobAdSettings: AdmobAdSettings? = null, private val admobInterstitialAdFactory: AdmobInterstitialAdFactory = AdmobInterstitialAdFactory()) : AdLoader<AdmobInterstitial, AdmobInterstitialAdDefinition>() {


    /**
     * The listener is attached before loadAd below so no result from this request is missed.
     */
    override fun loadAd(context: Context, adDefinition: AdmobInterstitialAdDefinition, callback: AdLoadCallback<in AdmobInterstitial>) {

        val adInterstitial = admobInterstitialAdFactory.getAdInterstitial(context)
        adInterstitial.adUnitId = adDefinition.placementId
        adInterstitial.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                callback.onAdFailedToLoad()
            }

            override fun onAdLeftApplication() {

            }

            override fun onAdClicked() {

            }

            override fun onAdClosed() {

            }

            override fun onAdImpression() {

            }

            override fun onAdOpened() {

            }

            override fun onAdLoaded() {
                // Constructing the wrapper swaps in its own listener, so this one handles only the
                // load outcome.
                val vlInterstitial = AdmobInterstitial(adInterstitial)
                callback.onAdLoaded(vlInterstitial)
            }
        }

        val requestBuilder = AdRequest.Builder()

        if (adDefinition.requestAgent != null) {
            requestBuilder.setRequestAgent(adDefinition.requestAgent)
        }
        if (adDefinition.maxAdContentRating != null) {
            requestBuilder.setMaxAdContentRating(adDefinition.maxAdContentRating)
        }
        // An empty list adds no keywords, and the same holds for testDevices.
        if (adDefinition.keywords != null) {
            for (it in adDefinition.keywords) {
                requestBuilder.addKeyword(it)
            }
        }
        if (adDefinition.testDevices != null) {
            for (it in adDefinition.testDevices) {
                requestBuilder.addTestDevice(it)
            }
        }
        if (adDefinition.isChildDirected != null) {
            requestBuilder.tagForChildDirectedTreatment(adDefinition.isChildDirected)
        }
        if (adDefinition.underAgeOfConsent != null) {
            requestBuilder.setTagForUnderAgeOfConsent(adDefinition.underAgeOfConsent)
        }
        // Settings are optional; when they are null, the request uses only the definition's
        // options.
        if (admobAdSettings != null) {
            if (admobAdSettings.location != null) {
                // The !! is needed because Kotlin cannot smart-cast a var property of another
                // object after a null check.
                requestBuilder.setLocation(admobAdSettings.location!!)
            }
            if (admobAdSettings.isDesignedForFamily != null) {
                // This is applied after isChildDirected, so when both are set the family flag is
                // the value set last; for example, definition true and settings false ends as
                // false.
                requestBuilder.tagForChildDirectedTreatment(admobAdSettings.isDesignedForFamily!!)
            }
            if (admobAdSettings.contentUrl != null) {
                requestBuilder.setContentUrl(admobAdSettings.contentUrl)
            }

        }

        adInterstitial.loadAd(requestBuilder.build())
    }

}
