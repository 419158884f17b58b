/*
 * Joins load callbacks and interaction callbacks for interstitial ads into one listener type.
 */
package tr.com.pelmelin.ads.interstitial

import tr.com.pelmelin.ads.AdInteractionListener
import tr.com.pelmelin.ads.AdLoadCallback

interface InterstitialManagerListener : AdLoadCallback<VLInterstitial>, AdInteractionListener<VLInterstitial>
