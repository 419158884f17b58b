/*
 * Wraps AdView construction from a context, placement id and size behind an instance method.
 */
package tr.com.pelmelin.ads.facebook.internal

import android.content.Context

import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FacebookBannerAdFactory {

    fun getAdBanner(context: Context, placementId: String, adSize: AdSize) = AdView(context, placementId, adSize)

}
