/*
 * Builds a plain EmbeddableAdPublishingOption from the provider, type, placement id and style read
 * by the base class, using no other field of the config.
 */
package tr.com.pelmelin.ads.embeddable.config

import org.json.JSONObject

import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption

class EmbeddableAdPublishingOptionConfigParser : AEmbeddableAdPublishingOptionConfigParser<EmbeddableAdPublishingOption>() {
    override fun parse(
        provider: String,
        type: String,
        placementId: String,
        style: String,
        config: JSONObject
    ): EmbeddableAdPublishingOption {
        return EmbeddableAdPublishingOption(provider, type, placementId, style)
    }
}
