/*
 * Holds the options for an Admob interstitial request; AdmobInterstitialLoader copies each
 * non-null one onto the AdRequest.
 */
package tr.com.pelmelin.ads.admob

import tr.com.pelmelin.ads.interstitial.InterstitialAdDefinition

/**
 * placementId comes before provider here, but the superclass receives them as (provider,
 * placementId).
 */
class AdmobInterstitialAdDefinition(placementId: String,
                                    provider: String,
                                    val requestAgent: String? = null,
                                    val maxAdContentRating: String? = null,
                                    val keywords: List<String>? = null,
                                    val testDevices: List<String>? = null,
                                    val isChildDirected: Boolean? = null,
                                    val underAgeOfConsent: Int? = null) : InterstitialAdDefinition(provider, placementId)
