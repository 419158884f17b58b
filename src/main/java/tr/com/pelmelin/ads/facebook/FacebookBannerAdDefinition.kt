/*
 * Carries a banner placement with a size name and, for the CUSTOM size, a width and height.
 */
package tr.com.pelmelin.ads.facebook

import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition

class FacebookBannerAdDefinition(
    provider: String, placementId: String, type: String, val size: String,
    val width: Int? = null, val height: Int? = null
) : EmbeddableAdDefinition(provider, type, placementId)
