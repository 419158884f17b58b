/*
 * Base type for interstitial ads: subclasses implement show, and the class also registers as a
 * lifecycle observer whose callbacks do nothing unless overridden.
 */
package tr.com.pelmelin.ads.interstitial

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import tr.com.pelmelin.ads.AdInteractionListener
import tr.com.pelmelin.ads.VLAd

abstract class VLInterstitial : VLAd<InterstitialPublishingOption>, GenericLifecycleObserver {

    /**
     * This must be assigned before it is first read, because lateinit throws otherwise.
     */
    override lateinit var publishingOption: InterstitialPublishingOption
    var adInteractionListener: AdInteractionListener<VLInterstitial>? = null

    /**
     * Shows the interstitial ad.
     */
    abstract fun show()

    open fun onDestroy() {
        // No Op
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // No Op
    }
}
