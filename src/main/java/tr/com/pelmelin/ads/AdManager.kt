/*
 * Holds what an ad setup needs: a publishing methodology, an optional loading condition manager,
 * and maps from provider to placement id, placement id to loader and placement id to storage. The
 * nested Builder gathers these through chained calls, and build copies them into a new AdManager.
 * withAd must run for a provider before withAdLoader names it, because the loader is keyed by the
 * placement id that withAd recorded.
 */
package tr.com.pelmelin.ads

import tr.com.pelmelin.ads.methodology.PatternPublishingMethodologyBuilder
import tr.com.pelmelin.ads.methodology.PublishingMethodology
import tr.com.pelmelin.ads.methodology.PublishingMethodologyBuilder

class AdManager<T : VLAd<PO>, PO : PublishingOption>(
    publishingMethodologyBuilder: PublishingMethodologyBuilder<PO>
) {
    private val publishingMethodologyBuilder: PublishingMethodologyBuilder<PO> =
        publishingMethodologyBuilder
    var loadingConditionManager: LoadingConditionManager? = null
    lateinit var publishingMethodology: PublishingMethodology<PO>

    val outerProviderPlacementIdMap: MutableMap<String, String> = HashMap()
    val outerPlacementIdAdLoaderMap: MutableMap<String, AdLoader<T, *>> = HashMap()
    val outerPlacementIdStorageMap: MutableMap<String, AdStorage<T>> = HashMap()

    class Builder<T : VLAd<PO>, A : AdManager<T, PO>, PO : PublishingOption>(
        publishingMethodologyBuilder: PublishingMethodologyBuilder<PO>
        = PatternPublishingMethodologyBuilder(PublishingOptionFactory())
    ) {

        private lateinit var publishingMethodology: PublishingMethodology<PO>
        private var loadingConditionManager: LoadingConditionManager? = null
        private val providerPlacementIdMap = HashMap<String, String>()
        private val placementIdAdLoaderMap = HashMap<String, AdLoader<T, *>>()
        private val placementIdStorageMap = HashMap<String, AdStorage<T>>()
        private val publishingMethodologyBuilder = publishingMethodologyBuilder

        // Registering the same provider again replaces its placement id, and two providers may
        // share one id.
        fun withAd(provider: String, placementId: String): Builder<T, A, PO> {
            providerPlacementIdMap[provider] = placementId
            return this
        }

        // Throws NullPointerException when the provider was not registered with withAd first. With
        // two providers on one placement id, the later loader replaces the earlier one.
        fun withAdLoader(provider: String, adLoader: AdLoader<out T, *>): Builder<T, A, PO> {
            val placementId = providerPlacementIdMap[provider]
            placementIdAdLoaderMap[placementId!!] = adLoader
            return this
        }

        fun withPublishingMethodology(publishingMethodologyFactory: IPublishingMethodologyFactory<PO>): Builder<T, A, PO> {
            // create runs at once, so the methodology is fixed when this method is called, not
            // when build runs.
            this.publishingMethodology = publishingMethodologyFactory.create()
            return this
        }

        fun withLoadingConditionManager(loadingConditionManager: LoadingConditionManager): Builder<T, A, PO> {
            this.loadingConditionManager = loadingConditionManager
            return this
        }

        // Reads the lateinit publishingMethodology, so build throws
        // UninitializedPropertyAccessException unless withPublishingMethodology ran first.
        fun build() =
            AdManager<T, PO>(publishingMethodologyBuilder).apply {
                this@apply.publishingMethodology = this@Builder.publishingMethodology
                // putAll copies the entries into the manager's own maps, so later builder calls do
                // not change a manager that is already built.
                this@apply.outerProviderPlacementIdMap.putAll(providerPlacementIdMap)
                this@apply.outerPlacementIdAdLoaderMap.putAll(placementIdAdLoaderMap)
                this@apply.outerPlacementIdStorageMap.putAll(placementIdStorageMap)
                this@apply.loadingConditionManager = this@Builder.loadingConditionManager
            }
    }
}
