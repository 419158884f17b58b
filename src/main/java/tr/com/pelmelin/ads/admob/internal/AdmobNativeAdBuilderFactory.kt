/*
 * Starts an AdMob native ad loader builder for a context and placement id, returned unbuilt.
 */
package tr.com.pelmelin.ads.admob.internal

import android.content.Context

import com.google.android.gms.ads.AdLoader

class AdmobNativeAdBuilderFactory {
    fun getAdmobAdLoaderBuilder(context: Context, placementId: String) : AdLoader.Builder {
        return AdLoader.Builder(context, placementId)
    }
}
