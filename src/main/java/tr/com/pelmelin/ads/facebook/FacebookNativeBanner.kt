/*
 * Wraps a Facebook NativeBannerAd as a VLEmbeddableAd. The placement id and text assets are read
 * from the SDK object on each access and are not cached. A presenter reads the texts to fill its
 * views, then calls registerViewForInteraction so the SDK tracks clicks on those views.
 */
package tr.com.pelmelin.ads.facebook

import android.view.View
import com.facebook.ads.MediaView
import com.facebook.ads.NativeBannerAd
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

class FacebookNativeBanner(
    private val nativeBanner: NativeBannerAd
) : VLEmbeddableAd() {

    override val provider: String
        get() = "FACEBOOK"

    override val placementId: String
        get() = nativeBanner.placementId

    override fun onAttachedToView() {
        // No-op
    }

    val adTitle: String get() = nativeBanner.adHeadline
    val adSocialContext: String get() = nativeBanner.adSocialContext
    val adSponsoredLabel: String get() = nativeBanner.sponsoredTranslation
    val adCallToAction: String get() = nativeBanner.adCallToAction

    /**
     * The null defaults are passed unchanged to the SDK.
     */
    fun registerViewForInteraction(
        view: View,
        adIconView: MediaView? = null,
        actionViews: List<View>? = null
    ) {
        nativeBanner.registerViewForInteraction(view, adIconView, actionViews)
    }
}
