/*
 * Base type for embeddable ads: a lifecycle observer that ignores state changes unless a subclass
 * overrides them, with hooks for view attachment and destruction.
 */
package tr.com.pelmelin.ads.embeddable

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import tr.com.pelmelin.ads.AdInteractionListener
import tr.com.pelmelin.ads.VLAd

abstract class VLEmbeddableAd : VLAd<EmbeddableAdPublishingOption>, GenericLifecycleObserver {
    abstract fun onAttachedToView()

    open fun onDestroy() {}

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // no op
    }

    var adInteractionListener: AdInteractionListener<VLEmbeddableAd>? = null

    /**
     * Must be assigned before it is read; an earlier read throws.
     */
    override lateinit var publishingOption: EmbeddableAdPublishingOption
}
