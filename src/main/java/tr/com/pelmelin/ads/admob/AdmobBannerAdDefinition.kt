/*
 * Describes an Admob banner placement: provider, type and placement ID go to
 * EmbeddableAdDefinition, and the banner-specific request options are kept here.
 */
package tr.com.pelmelin.ads.admob

import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition

/**
 * Only size is required; every other option defaults to null, which leaves that option unset.
 */
class AdmobBannerAdDefinition(provider: String,
                              type: String,
                              placementId: String,
                              val size : String,
                              val width : Int? = null,
                              val height : Int? = null,
                              val childDirectedTreatment: Boolean? = null,
                              val testDevices: List<String>? = null,
                              val keywords: List<String>? = null,
                              val maxAdContentRating: String? = null,
                              val requestAgent : String? = null
) : EmbeddableAdDefinition(provider, type, placementId)
