package tr.com.pelmelin.ads.admob

import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

import tr.com.pelmelin.ads.embeddable.VLEmbeddableAdWithView

/**
 * A loaded AdMob banner. Its listener replaces the loader's and forwards clicks; the impression is
 * reported when the banner is attached to a view.
 */
class AdmobBanner(private val adView: AdView, override val placementId: String) : VLEmbeddableAdWithView() {
    override val provider: String get() = "ADMOB"

    init {
        adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {
                adInteractionListener?.onAdClicked(this@AdmobBanner)
            }
        })
    }

    override fun getView(): View = adView

    override fun onAttachedToView() {
        adInteractionListener?.onAdImpression(this)
    }

    override fun onDestroy() {
        adView.destroy()
    }
}
