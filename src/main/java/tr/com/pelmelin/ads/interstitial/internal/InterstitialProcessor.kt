/*
 * Decides when to load and show interstitials in response to user events. Each onEvent cancels any
 * in-flight load and shows a stored non-immediate ad if one is waiting. It then counts the event
 * and asks the AdProcessor to load a new ad when three things hold: the time manager allows it,
 * the count is a multiple of frequency, and the show limit is not reached. Load results come back
 * through interstitialLoadCallback. An immediate ad is shown at once, and any other ad is kept for
 * the next event. Both success and failure reset the publishing methodology.
 */
package tr.com.pelmelin.ads.interstitial.internal

import android.content.Context

import tr.com.pelmelin.ads.AdInteractionListener
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdProcessor
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.interstitial.InterstitialEvent
import tr.com.pelmelin.ads.interstitial.InterstitialPath
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption
import tr.com.pelmelin.ads.interstitial.InterstitialTimeManager
import tr.com.pelmelin.ads.interstitial.VLInterstitial
import tr.com.pelmelin.ads.methodology.PublishingMethodology

class InterstitialProcessor(
    val interstitialPath: InterstitialPath,
    private val interstitialTimeManager: InterstitialTimeManager,
    storageManager: AdStorageManager<VLInterstitial>,
    val loadingConditionManager: LoadingConditionManager?) {

    private val debugListeners: MutableList<DebugListener> = mutableListOf()

    private var publishingMethodology: PublishingMethodology<out InterstitialPublishingOption> =
        interstitialPath.publishingMethodologyFactory.create()
    internal var interstitialProcessorListener: InterstitialProcessorListener? = null

    private var eventCounter = 0
    /**
     * A load is requested only when eventCounter is a multiple of this value, so frequency 3 loads
     * on events 3, 6, 9 and so on; a value of 0 makes the modulo throw ArithmeticException.
     */
    var frequency = interstitialPath.frequency
    /**
     * Counts shows, not loads, and is compared with interstitialPath.limit before each load.
     */
    private var limitCounter = 0

    /**
     * Holds an ad whose option is not immediate until the next onEvent shows it.
     */
    private var loadedNonImmediateAd: VLInterstitial? = null

    private val adInteractionListener = object : AdInteractionListener<VLInterstitial> {
        override fun onAdClicked(ad: VLInterstitial) {
            interstitialProcessorListener?.onAdClicked(ad)
        }

        override fun onAdImpression(ad: VLInterstitial) {
            loadingConditionManager?.onImpression()
            interstitialProcessorListener?.onAdImpression(ad)
        }
    }

    val interstitialLoadCallback = object : AdLoadCallback<VLInterstitial> {
        override fun onAdLoaded(ad: VLInterstitial) {
            interstitialProcessorListener?.onAdLoaded(ad)

            // The interaction listener is attached before any show, so the clicks and impressions
            // of that show reach this processor.
            ad.adInteractionListener = adInteractionListener
            if (ad.publishingOption.immediate) {
                showInterstitial(ad)
            } else {
                loadedNonImmediateAd = ad
            }

            // Clearing after every finished load, successful or not, lets the next load start the
            // option sequence afresh.
            publishingMethodology.clear()
        }

        override fun onAdFailedToLoad() {
            interstitialProcessorListener?.onAdFailedToLoad()
            publishingMethodology.clear()
        }
    }

    /**
     * Property initializers run in declaration order, so this must stay below
     * publishingMethodology and interstitialLoadCallback, or it would receive null.
     */
    private val adProcessor: AdProcessor<VLInterstitial, InterstitialPublishingOption> =
        AdProcessor(publishingMethodology, storageManager, interstitialLoadCallback, loadingConditionManager)

    fun onEvent(context: Context, event: InterstitialEvent? = null) {
        adProcessor.cancelLoadingAd()
        // A previously loaded non-immediate ad is shown on the next event instead of loading a new one
        var loadedAdShowed = false
        loadedNonImmediateAd?.let {
            showInterstitial(it)
            this.loadedNonImmediateAd = null
            loadedAdShowed = true
        }
        loadingConditionManager?.onUserEvent()
        eventCounter++
        debugListeners.forEach { it.onEventCountIncreased(eventCounter) }

        // The time check comes after the counter increments, so blocked events still count toward
        // frequency.
        if (!interstitialTimeManager.checkLatestShowTime()) {
            debugListeners.forEach { it.onInterstitialBlocked() }
            return
        }

        // A limit of 0 or less means no limit; with limit 2, loads stop after two shows. No load
        // follows an event that has just shown the stored ad.
        if (!loadedAdShowed && eventCounter % frequency == 0 && (interstitialPath.limit <= 0 || limitCounter < interstitialPath.limit)) {
            adProcessor.loadAd(context)
        }
    }

    private fun onShow() {
        limitCounter++
        interstitialTimeManager.showedAd()
    }

    private fun showInterstitial(interstitial: VLInterstitial) {
        interstitial.show()
        onShow()
    }

    fun addDebugListener(debugListener: DebugListener) {
        debugListeners.add(debugListener)
        // The nested adProcessor listener, if present, is registered with adProcessor as well, and
        // removeDebugListener mirrors this.
        debugListener.adProcessorDebugListener?.also {
            adProcessor.addDebugListener(it)
        }
    }

    fun removeDebugListener(debugListener: DebugListener) {
        debugListeners.remove(debugListener)
        debugListener.adProcessorDebugListener?.also {
            adProcessor.removeDebugListener(it)
        }
    }

    interface DebugListener {
        fun onEventCountIncreased(eventCount: Int)
        fun onInterstitialBlocked()
        val adProcessorDebugListener: AdProcessor.DebugListener<VLInterstitial, InterstitialPublishingOption>?
    }
}
