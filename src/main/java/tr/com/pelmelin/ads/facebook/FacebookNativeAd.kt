/*
 * Wraps an SDK NativeAd as an embeddable ad, exposing its text fields and view registration to
 * DefaultFacebookNativePresenter and reporting FACEBOOK as its provider.
 */
package tr.com.pelmelin.ads.facebook

import android.view.View
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

class FacebookNativeAd(private val nativeAd: NativeAd) : VLEmbeddableAd() {
    override val placementId: String get() = nativeAd.placementId
    /**
     * Unlike the other getters, this one asserts non-null and throws when the ad has no headline.
     */
    fun getAdTitle(): String = nativeAd.adHeadline!!
    fun getAdSocialContext() = nativeAd.adSocialContext
    fun getAdBody() = nativeAd.adBodyText
    fun getAdSponsoredLabel() = nativeAd.sponsoredTranslation
    fun getAdCallToAction() = nativeAd.adCallToAction

    fun registerViewForInteraction(
        view: View,
        coverImageView: MediaView,
        adIconView: MediaView? = null,
        actionViews: List<View>? = null
    ) =
        nativeAd.registerViewForInteraction(view, coverImageView, adIconView, actionViews)

    /**
     * Attaching to a view does nothing for this ad type.
     */
    override fun onAttachedToView() {

    }

    override val provider get() = "FACEBOOK"
}
