/*
 * loadAd resets state, bumps the generation and starts loadNextAd. loadNextAd pulls options from
 * the publishing methodology, skips those the condition manager refuses and asks the storage
 * manager for an ad. Each failure moves on until the methodology returns null. The generation
 * counter identifies callbacks from a superseded load, and the cancelled flag lets a load in
 * flight finish without handing its ad to the caller. Debug listeners are told of each step.
 */
package tr.com.pelmelin.ads

import android.content.Context

import tr.com.pelmelin.ads.methodology.PublishingMethodology

/**
 * Tries the publishing options one after another until one of them yields an ad.
 */
class AdProcessor<T : VLAd<PO>, PO : PublishingOption>(
    publishingMethodology: PublishingMethodology<PO>,
    private val adStorageManager: AdStorageManager<T>,
    adLoadCallback: AdLoadCallback<T>,
    private val loadingConditionManager: LoadingConditionManager?
) {
    private val publishingMethodology: PublishingMethodology<PO> = publishingMethodology
    internal var cancelled = false
    private var loadingInProgress = false
    /**
     * Bumped on each loadAd. A callback compares its captured value with this one to tell whether
     * a newer load has started since.
     */
    private var loadGeneration = 0
    internal val adLoadCallback: AdLoadCallback<T> = adLoadCallback
    internal val debugListeners = mutableListOf<DebugListener<T, PO>>()
    internal lateinit var context: Context

    fun loadAd(context: Context) {
        cancelled = false
        loadingInProgress = true
        loadGeneration++
        this.context = context
        loadNextAd()
    }

    private fun loadNextAd() {
        // next is called on every attempt and loadAd does not reset it, so the methodology keeps
        // its own position between loads.
        val publishingOption: PO? = publishingMethodology.next()
        if (publishingOption == null) {
            loadingInProgress = false
            debugListeners.forEach { it.onNoMoreOptionsLeft() }
            adLoadCallback.onAdFailedToLoad()
            return
        }
        if (loadingConditionManager != null && !loadingConditionManager.canAdBeLoaded(
                publishingOption.placementId
            )
        ) {
            // A refused option is skipped without calling the storage manager or the debug
            // listeners.
            loadNextAd()
            return
        }

        debugListeners.forEach { it.onLoadingAd(publishingOption) }

        // Example: loadAd runs (generation 1), then loadAd runs again (2). A late success from
        // attempt 1 sees 1 != 2 and sends its ad back to storage.
        val generation = loadGeneration
        adStorageManager.loadAd(context, publishingOption, object : AdLoadCallback<T> {
            override fun onAdLoaded(ad: T) {
                // The stale branch leaves loadingInProgress and the caller's callback alone,
                // because both now belong to the newer load.
                if (generation != loadGeneration) {
                    // A result from an earlier load is recorded and its ad returned unused.
                    loadingConditionManager?.onLoadSuccess(publishingOption.placementId)
                    debugListeners.forEach { it.onAdLoaded(ad, true) }
                    adStorageManager.returnAd(ad.placementId, ad)
                    return
                }
                loadingInProgress = false
                loadingConditionManager?.onLoadSuccess(publishingOption.placementId)
                debugListeners.forEach { it.onAdLoaded(ad, cancelled) }
                // When cancelled, the caller still gets onAdFailedToLoad, and the ad goes back to
                // its placement's storage, which does nothing if that placement has no storage.
                if (!cancelled) {
                    ad.publishingOption = publishingOption
                    adLoadCallback.onAdLoaded(ad)
                } else {
                    adLoadCallback.onAdFailedToLoad()
                    adStorageManager.returnAd(ad.placementId, ad)
                }
            }

            override fun onAdFailedToLoad() {
                // The failure is recorded with the condition manager before the generation check,
                // so stale failures are recorded too.
                loadingConditionManager?.onLoadFail(publishingOption.placementId)
                if (generation != loadGeneration) return
                // A failure after cancellation gives the caller no callback, unlike a success
                // after cancellation.
                if (!cancelled) {
                    loadNextAd()
                } else {
                    loadingInProgress = false
                }
            }
        })
    }

    /**
     * Only sets the flag: the load in flight keeps running, and its callback decides what the
     * caller sees. loadingInProgress gates only the debug notice.
     */
    fun cancelLoadingAd() {
        cancelled = true
        if (loadingInProgress) debugListeners.forEach { it.onLoadingAdCancelled() }
    }

    fun addDebugListener(debugListener: DebugListener<T, PO>) = debugListeners.add(debugListener)

    fun removeDebugListener(debugListener: DebugListener<T, PO>) =
        debugListeners.remove(debugListener)

    interface DebugListener<T, PO> {
        fun onAdLoaded(ad: T, cancelled: Boolean)

        fun onLoadingAdCancelled()

        fun onLoadingAd(publishingOption: PO)

        fun onNoMoreOptionsLeft()
    }
}
