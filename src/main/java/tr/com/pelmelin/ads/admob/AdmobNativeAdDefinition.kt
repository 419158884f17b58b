package tr.com.pelmelin.ads.admob

import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition

/**
 * Admob Native Ad Definition
 *
 */
class AdmobNativeAdDefinition(provider: String,
                                       type: String,
                                       placementId: String,
                                       val forChildDirectedTreatment: Boolean? = null,
                                       val underAgeOfConsent: Int? = null,
                                       val maxAdContentRating: String? = null) : EmbeddableAdDefinition(provider, type, placementId)
