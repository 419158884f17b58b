/*
 * Creates one InterstitialProcessor per path for InterstitialManager.Builder, passing the shared
 * time manager, storage manager and optional loading-condition manager straight through. The class
 * and method are open, so a subclass given to withInterstitialProcessorFactory can return a
 * different processor.
 */
package tr.com.pelmelin.ads.interstitial

import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.interstitial.internal.InterstitialProcessor

open class InterstitialProcessorFactory {
    open fun createInterstitialProcessor(interstitialPath: InterstitialPath,
                                    interstitialTimeManager: InterstitialTimeManager,
                                    adStorageManager: AdStorageManager<VLInterstitial>,
                                    loadingConditionManager: LoadingConditionManager?)
    : InterstitialProcessor {
        return InterstitialProcessor(interstitialPath,
                interstitialTimeManager,
                adStorageManager,
                loadingConditionManager)
    }
}
