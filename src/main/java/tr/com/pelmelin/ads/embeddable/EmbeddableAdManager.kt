/*
 * Hands out embeddable ad boards and board groups keyed by an address string. The nested Builder
 * collects ad definitions, loader rules, per-placement storages, presenters and per-address
 * publishing methodology factories. Its build() resolves one loader per placement into an
 * AdLoaderFactory and wraps it in a single AdStorageManager. Every board the manager creates then
 * shares that storage manager, the presenter factory and the loading condition manager, and board
 * clicks and impressions reach an optional listener tagged with the address.
 */
package tr.com.pelmelin.ads.embeddable

import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner

import tr.com.pelmelin.ads.AdDefinitionLookup
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.AdLoaderFactory
import tr.com.pelmelin.ads.AdProcessor
import tr.com.pelmelin.ads.AdStorage
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.IPresenterConditionEvaluator
import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.PresenterFactory

/**
 * publishingMethodologyFactories decides which addresses are valid: each create call looks up its
 * address here and throws when it is absent.
 */
class EmbeddableAdManager(private val publishingMethodologyFactories: Map<String, @JvmSuppressWildcards IPublishingMethodologyFactory<EmbeddableAdPublishingOption>>,
                          private val presenterFactory: PresenterFactory,
                          private val adStorageManager: AdStorageManager<VLEmbeddableAd>,
                          private val loadingConditionManager: LoadingConditionManager?,
                          private val embeddableAdManagerListener: EmbeddableAdManagerListener? = null) {

    /**
     * The board gets a methodology from its address's factory via create(), while storage,
     * presenters and loading conditions are the manager's shared instances; an address never
     * registered with withPublishingMethodologyFactory throws AddressNotFoundException.
     */
    @Throws(AddressNotFoundException::class)
    fun createAdBoardFor(address: String, viewGroup: ViewGroup, lifecycleOwner: LifecycleOwner? = null): EmbeddableAdBoard {
        val publishingMethodologyFactory = publishingMethodologyFactories[address]
                ?: throw AddressNotFoundException("Ad board for address $address is not found.")

        return EmbeddableAdBoard.Builder()
                .withAddress(address)
                .withAdStorageManager(adStorageManager)
                .withPublishingMethodology(publishingMethodologyFactory.create())
                .withPresenterFactory(presenterFactory)
                .withAdHolder(viewGroup)
                .withLoadingConditionManager(loadingConditionManager)
                .withLifecycleOwner(lifecycleOwner)
                .build().apply {
                    // Debug events become listener calls that carry the address, so one listener
                    // can tell boards apart; with no listener the events are dropped.
                    addDebugListener(object : EmbeddableAdBoard.DebugListener {
                        override val adProcessorDebugListener: AdProcessor.DebugListener<VLEmbeddableAd, EmbeddableAdPublishingOption>? get() {
                            // Boards made here get no processor-level debug listener.
                            return null
                        }

                        override fun onAdClicked(ad: VLEmbeddableAd) {
                            embeddableAdManagerListener?.onAdClicked(address, ad)
                        }

                        override fun onAdImpression(ad: VLEmbeddableAd) {
                            embeddableAdManagerListener?.onAdImpression(address, ad)
                        }
                    })
                }
    }

    /**
     * Unlike createAdBoardFor, the group receives the factory itself rather than one created
     * methodology, and no view container.
     */
    @Throws(AddressNotFoundException::class)
    fun createAdBoardGroupFor(address: String, lifecycleOwner: LifecycleOwner? = null): EmbeddableAdBoardGroup {
        val publishingMethodologyFactory = publishingMethodologyFactories[address]
                ?: throw AddressNotFoundException("Ad board group for address $address is not found.")

        return EmbeddableAdBoardGroup.Builder()
                .withAddress(address)
                .withAdStorageManager(adStorageManager)
                .withPublishingMethodologyFactory(publishingMethodologyFactory)
                .withPresenterFactory(presenterFactory)
                .withLoadingConditionManager(loadingConditionManager)
                .withLifecycleOwner(lifecycleOwner)
                .build()
    }

    /**
     * Each with* call returns the same instance so calls can be chained;
     * publishingMethodologyFactories and presenterFactory are passed to the manager as these same
     * instances.
     */
    class Builder {

        private val adDefinitionLookup: AdDefinitionLookup<EmbeddableAdDefinition> = AdDefinitionLookup()
        private var placementIdStorageMapCached: MutableMap<String, AdStorage<VLEmbeddableAd>> = HashMap()
        /**
         * evaluators and loaders are parallel lists: the evaluator at index i selects the loader
         * at index i, so withAdLoader appends to both together.
         */
        private val evaluators = ArrayList<(EmbeddableAdDefinition) -> Boolean>()
        private val loaders = ArrayList<AdLoader<VLEmbeddableAd, *>>()
        private val presenterFactory = PresenterFactory()
        private var listener: EmbeddableAdManagerListener? = null

        private val publishingMethodologyFactories: MutableMap<String, @JvmSuppressWildcards IPublishingMethodologyFactory<EmbeddableAdPublishingOption>> = HashMap()
        private var loadingConditionManager: LoadingConditionManager? = null

        fun withAd(adDefinition: EmbeddableAdDefinition): Builder {
            adDefinitionLookup.registerAdDefinition(adDefinition)
            return this
        }

        fun withAdLoader(evaluator: (EmbeddableAdDefinition) -> Boolean, loader: AdLoader<VLEmbeddableAd, *>): Builder {
            evaluators.add(evaluator)
            loaders.add(loader)
            return this
        }

        /**
         * A second call for the same placement id replaces the earlier storage.
         */
        fun withStorage(placementId: String, cacheStorageCached: AdStorage<VLEmbeddableAd>): Builder {
            placementIdStorageMapCached[placementId] = cacheStorageCached
            return this
        }

        fun withPresenter(evaluator: IPresenterConditionEvaluator<EmbeddableAdPublishingOption>, presenter: EmbeddableAdPresenter<*>): Builder {
            presenterFactory.registerPresenter(evaluator, presenter)
            return this
        }

        /**
         * A repeated address keeps the last factory registered for it.
         */
        fun withPublishingMethodologyFactory(address: String, factory: @JvmSuppressWildcards IPublishingMethodologyFactory<EmbeddableAdPublishingOption>): Builder {
            publishingMethodologyFactories[address] = factory
            return this
        }

        fun withLoadingConditionManager(loadingConditionManager: LoadingConditionManager): Builder {
            this.loadingConditionManager = loadingConditionManager
            return this
        }

        fun withListener(embeddableAdManagerListener: EmbeddableAdManagerListener): Builder {
            this.listener = embeddableAdManagerListener
            return this
        }

        fun build(): EmbeddableAdManager {
            val adLoaderFactory = AdLoaderFactory<VLEmbeddableAd>()

            // Each lookup entry destructures into a placement id and its definition, and every
            // definition is tested against all loader rules.
            for ((placementId, adDefinition) in adDefinitionLookup) {
                var matchingLoader: AdLoader<VLEmbeddableAd, *>? = null

                // The last evaluator that accepts the definition decides the loader
                var i = 0
                for (evaluator in evaluators) {
                    if (evaluator(adDefinition)) {
                        matchingLoader = loaders[i]
                    }
                    i++
                }

                // A placement that no evaluator accepts gets no loader, though its definition
                // still reaches AdStorageManager.
                if (matchingLoader != null) {
                    adLoaderFactory.registerAdLoader(placementId, matchingLoader)
                }
            }

            val adStorageManager = AdStorageManager(placementIdStorageMapCached, adLoaderFactory, adDefinitionLookup)
            return EmbeddableAdManager(
                    publishingMethodologyFactories,
                    presenterFactory,
                    adStorageManager,
                    loadingConditionManager,
                    listener
            )
        }
    }

    class AddressNotFoundException(message: String) : Exception(message)
}
