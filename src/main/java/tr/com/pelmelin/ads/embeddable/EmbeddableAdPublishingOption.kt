/*
 * Publishing option for embeddable ads, adding type and style strings to provider and placement
 * id.
 */
package tr.com.pelmelin.ads.embeddable

import tr.com.pelmelin.ads.PublishingOption

open class EmbeddableAdPublishingOption(
        provider: String,
        val type: String,
        placementId: String,
        val style: String
) : PublishingOption(provider, placementId)
