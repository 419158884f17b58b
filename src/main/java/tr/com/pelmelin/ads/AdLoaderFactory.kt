/*
 * Maps placement ids to ad loaders in a hash map. Registering an id again replaces its loader, and
 * asking for an unregistered id throws AdLoaderNotFoundException, which AdStorageManager turns
 * into a failed load.
 */
package tr.com.pelmelin.ads

class AdLoaderFactory<T> {

    private val placementIdAdLoaderMap = HashMap<String, AdLoader<T, *>>()

    fun registerAdLoader(placementId: String, adLoader: AdLoader<T, *>) {
        placementIdAdLoaderMap[placementId] = adLoader
    }

    @Throws(AdLoaderNotFoundException::class)
    fun forPlacementId(placementId: String): AdLoader<T, *> =
        placementIdAdLoaderMap[placementId]
            ?: throw AdLoaderNotFoundException("Ad loader for placementId $placementId is not found.")

    class AdLoaderNotFoundException(message: String) : Exception(message)
}
