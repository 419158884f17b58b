/*
 * Loads embeddable ads into one ViewGroup and ties the shown ad to an optional lifecycle. loadAd
 * reports a user event to the loading-condition manager and asks the AdProcessor to load. The
 * processor's load callback attaches the interaction listener and calls showAd, which swaps the
 * current ad and has the presenter for the ad's publishing option draw it into the holder. The
 * board and the current ad both observe the lifecycle, and ON_DESTROY destroys the current ad.
 * Debug listeners receive clicks and impressions and may also hook into the processor's own debug
 * events.
 */
package tr.com.pelmelin.ads.embeddable

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import tr.com.pelmelin.ads.AdInteractionListener
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdProcessor
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.PresenterFactory
import tr.com.pelmelin.ads.methodology.PublishingMethodology

class EmbeddableAdBoard(private val lifecycleOwner: LifecycleOwner?,
                        val address: String,
                        private val presenterFactory: PresenterFactory,
                        private val viewGroup: ViewGroup,
                        publishingMethodology: PublishingMethodology<out EmbeddableAdPublishingOption>,
                        adStorageManager: AdStorageManager<VLEmbeddableAd>,
                        private val loadingConditionManager: LoadingConditionManager?) : GenericLifecycleObserver {
    /**
     * Assigned in init, which runs after adLoadCallback above it is initialized, since property
     * initializers and init blocks run in declaration order.
     */
    private val adProcessor: AdProcessor<VLEmbeddableAd, EmbeddableAdPublishingOption>
    private val context: Context = viewGroup.context
    private val debugListeners: MutableList<DebugListener> = ArrayList()
    /**
     * Changed only through setCurrentAd, so the previous ad is always destroyed and unregistered
     * before it is replaced.
     */
    private var currentAd: VLEmbeddableAd? = null

    private val adInteractionListener = object : AdInteractionListener<VLEmbeddableAd> {

        override fun onAdClicked(ad: VLEmbeddableAd) {
            for (debugListener: DebugListener in debugListeners) {
                debugListener.onAdClicked(ad)
            }
        }

        // Impressions, not clicks, are reported to the loading-condition manager, and this happens
        // before the debug listeners are told.
        override fun onAdImpression(ad: VLEmbeddableAd) {
            loadingConditionManager?.onImpression()
            for (debugListener: DebugListener in debugListeners) {
                debugListener.onAdImpression(ad)
            }
        }

    }

    private val adLoadCallback = object : AdLoadCallback<VLEmbeddableAd> {
        override fun onAdLoaded(ad: VLEmbeddableAd) {
            // Set before showAd so that interaction events from the shown ad reach this board's
            // debug listeners and condition manager.
            ad.adInteractionListener = adInteractionListener
            showAd(ad)
        }

        // A failed load leaves currentAd and the holder untouched.
        override fun onAdFailedToLoad() {}
    }

    init {
        adProcessor = AdProcessor(publishingMethodology, adStorageManager, adLoadCallback, loadingConditionManager)
        // Registers the board so onStateChanged sees ON_DESTROY; with no owner, an ad is only
        // destroyed when a newer one replaces it.
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    /**
     * Inside each run block, this is the ad rather than the board, so the old ad is destroyed and
     * removed as an observer, and the new ad is added. Passing null only tears down the old ad.
     */
    private fun setCurrentAd(value: VLEmbeddableAd?) {
        currentAd?.run {
            onDestroy()
            lifecycleOwner?.lifecycle?.removeObserver(this)
        }

        currentAd = value

        value?.run {
            lifecycleOwner?.lifecycle?.addObserver(this)
        }
    }

    /**
     * The ad reaches the screen only through adLoadCallback.onAdLoaded, not through a return value
     * here.
     */
    fun loadAd() {
        loadingConditionManager?.onUserEvent()
        adProcessor.loadAd(context)
    }

    private fun showAd(ad: VLEmbeddableAd) {
        // The ad becomes current before presenting, so even when no presenter exists it is still
        // tracked and later destroyed.
        setCurrentAd(ad)

        try {
            // If no presenter matches the ad's publishing option, the exception is swallowed and
            // onAttachedToView is never called for that ad.
            presenterFactory.getPresenter<VLEmbeddableAd>(ad.publishingOption).show(viewGroup, ad)
            ad.onAttachedToView()
        } catch (e: PresenterFactory.PresenterNotFoundException) {
        }

    }

    /**
     * Also forwards the listener's processor-level hook, if it has one, so a single object can
     * watch both board and processor events.
     */
    fun addDebugListener(listener: DebugListener) {
        debugListeners.add(listener)
        listener.adProcessorDebugListener?.run {
            adProcessor.addDebugListener(this)
        }
    }

    /**
     * Pass the same listener that was added so its processor hook is removed as well.
     */
    fun removeDebugListener(listener: DebugListener) {
        debugListeners.remove(listener)
        listener.adProcessorDebugListener?.run {
            adProcessor.removeDebugListener(this)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        if (event == Lifecycle.Event.ON_DESTROY) {
            setCurrentAd(null)
        }
    }

    /**
     * Interaction callbacks plus an optional hook into AdProcessor's own debug events.
     */
    interface DebugListener : AdInteractionListener<VLEmbeddableAd> {
        val adProcessorDebugListener: AdProcessor.DebugListener<VLEmbeddableAd, EmbeddableAdPublishingOption>?
    }

    /**
     * Address, presenter factory, holder, methodology and storage manager are lateinit, so build
     * throws UninitializedPropertyAccessException if any was not set; the condition manager and
     * lifecycle owner may stay null.
     */
    class Builder {
        private lateinit var address: String
        private lateinit var presenterFactory: PresenterFactory
        private lateinit var viewGroup: ViewGroup
        private lateinit var publishingMethodology: PublishingMethodology<out EmbeddableAdPublishingOption>
        private lateinit var adStorageManager: AdStorageManager<VLEmbeddableAd>
        private var loadingConditionManager: LoadingConditionManager? = null
        private var lifecycleOwner: LifecycleOwner? = null

        fun withAddress(address: String): Builder {
            this.address = address
            return this
        }

        fun withPresenterFactory(presenterFactory: PresenterFactory): Builder {
            this.presenterFactory = presenterFactory
            return this
        }

        fun withAdHolder(viewGroup: ViewGroup): Builder {
            this.viewGroup = viewGroup
            return this
        }

        fun withAdStorageManager(adStorageManager: AdStorageManager<VLEmbeddableAd>): Builder {
            this.adStorageManager = adStorageManager
            return this
        }

        fun withPublishingMethodology(publishingMethodology: PublishingMethodology<out EmbeddableAdPublishingOption>): Builder {
            this.publishingMethodology = publishingMethodology
            return this
        }

        fun withLoadingConditionManager(loadingConditionManager: LoadingConditionManager?): Builder {
            this.loadingConditionManager = loadingConditionManager
            return this
        }

        fun withLifecycleOwner(lifecycleOwner: LifecycleOwner?): Builder {
            this.lifecycleOwner = lifecycleOwner
            return this
        }

        fun build(): EmbeddableAdBoard {
            return EmbeddableAdBoard(lifecycleOwner, address, presenterFactory, viewGroup, publishingMethodology, adStorageManager, loadingConditionManager)
        }
    }
}
