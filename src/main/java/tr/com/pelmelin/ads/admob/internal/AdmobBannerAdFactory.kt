/*
 * Builds a new AdMob banner view per call; open for overriding.
 */
package tr.com.pelmelin.ads.admob.internal

import android.content.Context

import com.google.android.gms.ads.AdView

open class AdmobBannerAdFactory {
    open fun getAdBanner(context: Context): AdView {
        return AdView(context)
    }
}
