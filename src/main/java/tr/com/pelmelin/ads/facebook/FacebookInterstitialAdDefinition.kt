/*
 * Holds the provider and placement id of a Facebook interstitial.
 */
package tr.com.pelmelin.ads.facebook

import tr.com.pelmelin.ads.interstitial.InterstitialAdDefinition

class FacebookInterstitialAdDefinition(provider: String, placementId: String) :
    InterstitialAdDefinition(provider, placementId)
