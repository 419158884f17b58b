/*
 * Wraps construction of NativeAd and NativeBannerAd, each from a context and placement id, behind
 * instance methods.
 */
package tr.com.pelmelin.ads.facebook.internal

import android.content.Context

import com.facebook.ads.NativeAd
import com.facebook.ads.NativeBannerAd

class FacebookNativeAdFactory {

    fun getNativeAd(context: Context, placementId: String) = NativeAd(context, placementId)

    fun getNativeBannerAd(context: Context, placementId: String) = NativeBannerAd(context, placementId)

}
