/*
 * Ad definition for embeddable ads that adds a type string beside the provider and placement ID.
 */
package tr.com.pelmelin.ads.embeddable

import tr.com.pelmelin.ads.definition.AdDefinition

open class EmbeddableAdDefinition constructor(provider: String, val type: String, placementId: String) : AdDefinition(provider, placementId)
