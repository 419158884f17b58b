package tr.com.pelmelin.ads.interstitial.internal

import tr.com.pelmelin.ads.AdInteractionListener
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.interstitial.VLInterstitial

/**
 * Joins the load callbacks and the click and impression callbacks into one listener, because
 * InterstitialProcessor forwards both kinds.
 */
internal interface InterstitialProcessorListener : AdLoadCallback<VLInterstitial>, AdInteractionListener<VLInterstitial>
