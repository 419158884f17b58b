/*
 * Wraps InterstitialAd construction from a context and placement id behind an instance method.
 */
package tr.com.pelmelin.ads.facebook.internal

import android.content.Context

import com.facebook.ads.InterstitialAd

class FacebookInterstitialAdFactory {

    fun getAdInterstitial(context: Context, placementId: String) = InterstitialAd(context, placementId)

}
