/*
 * Keeps ad definitions in a hash map keyed by placement id. Registering an id again replaces the
 * earlier definition, looking up an unknown id throws, and iteration walks the map entries in no
 * fixed order.
 */
package tr.com.pelmelin.ads

import tr.com.pelmelin.ads.definition.AdDefinition

class AdDefinitionLookup<T : AdDefinition> : Iterable<Map.Entry<String, T>> {

    private val adDefinitions = HashMap<String, T>()

    fun registerAdDefinition(adDefinition: T) {
        adDefinitions[adDefinition.placementId] = adDefinition
    }

    @Throws(AdDefinitionNotFoundException::class)
    fun getAdDefinition(placementId: String): T =
        adDefinitions[placementId] ?: throw AdDefinitionNotFoundException(placementId)

    override fun iterator(): Iterator<Map.Entry<String, T>> = adDefinitions.entries.iterator()

    class AdDefinitionNotFoundException(placementId: String) :
        Exception("Ad definition for $placementId could not be found!")
}
