package tr.com.pelmelin.ads.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.formats.UnifiedNativeAd

import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

/**
 * A native ad which gets data from Admob
 *
 */
class AdmobNativeAd(val unifiedNativeAd: UnifiedNativeAd,
                             placementId: String,
                             eventMediator: AdmobNativeAdLoader.NativeAdEventMediator?) : VLEmbeddableAd() {


    init {
        // With a null mediator, SDK clicks and impressions are not forwarded; only
        // onAttachedToView reports impressions.
        eventMediator?.adListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()

                adInteractionListener?.onAdClicked(this@AdmobNativeAd)
            }

            override fun onAdImpression() {
                super.onAdImpression()

                adInteractionListener?.onAdImpression(this@AdmobNativeAd)
            }
        }
    }

    override val placementId = placementId

    private val reportsImpressionOnAttach = eventMediator == null

    override fun onAttachedToView() {
        // Reports an impression when the ad is attached to a view, only when no mediator
        // forwards the SDK's onAdImpression above.
        if (reportsImpressionOnAttach) {
            adInteractionListener?.onAdImpression(this)
        }
    }

    override val provider: String get() {
        return "ADMOB"
    }

}
