/*
 * Chooses where an ad comes from: a storage registered for the option's placement id if one
 * exists, otherwise the loader and definition registered for that id. A missing loader or
 * definition ends in onAdFailedToLoad rather than an exception. returnAd hands an unused ad back
 * to its placement's storage and drops it when there is none.
 */
package tr.com.pelmelin.ads

import android.content.Context

/**
 * AdStorageManager is responsible for retrieving new or cached ad
 */
open class AdStorageManager<T> internal constructor(
    private val placementIdStorageMap: Map<String, AdStorage<T>>,
    private val adLoaderFactory: AdLoaderFactory<T>,
    private val adDefinitionLookup: AdDefinitionLookup<*>
) {
    open fun loadAd(context: Context, publishingOption: PublishingOption, callback: AdLoadCallback<T>) {
        val adStorage: AdStorage<T>? = placementIdStorageMap[publishingOption.placementId]
        if (adStorage == null) {
            loadAdFromLoader(context, publishingOption, callback)
        } else {
            adStorage.loadAd(callback)
        }
    }

    private fun loadAdFromLoader(
        context: Context,
        publishingOption: PublishingOption,
        callback: AdLoadCallback<T>
    ) {
        try {
            // The definition is looked up first, so a missing definition fails before any loader
            // lookup.
            val adDefinition = adDefinitionLookup.getAdDefinition(publishingOption.placementId)
            adLoaderFactory.forPlacementId(
                publishingOption.placementId
            ).loadAdWithDefinition(context, adDefinition, callback)
        } catch (e: AdLoaderFactory.AdLoaderNotFoundException) {
            callback.onAdFailedToLoad()
        } catch (e: AdDefinitionLookup.AdDefinitionNotFoundException) {
            callback.onAdFailedToLoad()
        }
    }

    fun returnAd(placementId: String, ad: T) {
        val adStorage = placementIdStorageMap[placementId]
        adStorage?.returnAd(ad)
    }
}
