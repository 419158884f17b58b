/*
 * Inflates a native ad layout, fills it with a UnifiedNativeAd's assets and puts it into a
 * container, replacing whatever the container held. The Builder collects a layout id and one view
 * id per asset. An id of 0, the default, means the layout has no such view, so that asset is
 * skipped. show inflates the layout, populateUnifiedNativeAdView binds and registers each
 * configured view and then hands the ad to the view, and finally the container's children are
 * swapped for the new view.
 */
package tr.com.pelmelin.ads.admob

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.formats.AdChoicesView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPresenter

/**
 * The constructor is private, so instances come only from Builder.build; every id is an Android
 * resource id looked up inside the inflated layout.
 */
class DefaultAdmobNativePresenter private constructor(private val layoutId: Int,
                                                      private val adChoicesViewId: Int,
                                                      private val advertiserViewId: Int,
                                                      private val bodyViewId: Int,
                                                      private val callToActionViewId: Int,
                                                      private val headlineViewId: Int,
                                                      private val iconViewId: Int,
                                                      private val imageViewId: Int,
                                                      private val mediaViewId: Int,
                                                      private val starRatingViewId: Int,
                                                      private val storeViewId: Int) : EmbeddableAdPresenter<AdmobNativeAd> {

  /**
   * Each found view is registered on adView so the SDK knows which view shows which asset. Missing
   * text assets make their view INVISIBLE, keeping its space, while a missing icon is GONE. The
   * casts expect TextView for advertiser, body and store, Button for call to action, ImageView for
   * icon and image, and RatingBar for star rating; a view of another type throws
   * ClassCastException.
   */
  private fun populateUnifiedNativeAdView(unifiedNativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
    if (headlineViewId != 0) {
      // The headline is assigned without a null check, unlike the other text assets.
      adView.headlineView = adView.findViewById<TextView>(headlineViewId).apply {
        text = unifiedNativeAd.headline
      }
    }
    if (adChoicesViewId != 0) {
      // The AdChoices and media views are only registered; no content is set on them here.
      adView.adChoicesView = adView.findViewById<AdChoicesView>(adChoicesViewId)
    }
    if (advertiserViewId != 0) {
      adView.advertiserView = adView.findViewById(advertiserViewId)
      if (unifiedNativeAd.advertiser == null) {
        adView.advertiserView.visibility = View.INVISIBLE
      } else {
        adView.advertiserView.visibility = View.VISIBLE
        (adView.advertiserView as TextView).text = unifiedNativeAd.advertiser
      }
    }
    if (bodyViewId != 0) {
      adView.bodyView = adView.findViewById(bodyViewId)
      if (unifiedNativeAd.body == null) {
        adView.bodyView.visibility = View.INVISIBLE
      } else {
        adView.bodyView.visibility = View.VISIBLE
        (adView.bodyView as TextView).text = unifiedNativeAd.body
      }
    }
    if (callToActionViewId != 0) {
      adView.callToActionView = adView.findViewById(callToActionViewId)
      if (unifiedNativeAd.callToAction == null) {
        adView.callToActionView.visibility = View.INVISIBLE
      } else {
        adView.callToActionView.visibility = View.VISIBLE
        (adView.callToActionView as Button).text = unifiedNativeAd.callToAction
      }
    }
    if (iconViewId != 0) {
      adView.iconView = adView.findViewById(iconViewId)
      if (unifiedNativeAd.icon == null) {
        adView.iconView.visibility = View.GONE
      } else {
        val icon: NativeAd.Image = unifiedNativeAd.icon
        (adView.iconView as ImageView).setImageDrawable(icon.drawable)
        adView.iconView.visibility = View.VISIBLE
      }
    }
    if (imageViewId != 0) {
      val imageView = adView.findViewById<View>(imageViewId)
      adView.imageView = imageView
      // Only the first image is shown; with no images the view keeps its layout drawable and its
      // visibility is left unchanged.
      if (!unifiedNativeAd.images.isNullOrEmpty()) {
        (imageView as ImageView).setImageDrawable(unifiedNativeAd.images[0].drawable)
      }
    }
    if (mediaViewId != 0) {
      adView.mediaView = adView.findViewById<MediaView>(mediaViewId)
    }
    if (starRatingViewId != 0) {
      val starRatingView = adView.findViewById<View>(starRatingViewId)
      adView.starRatingView = starRatingView
      if (unifiedNativeAd.starRating == null) {
        adView.starRatingView.visibility = View.INVISIBLE
      } else {
        (starRatingView as RatingBar).rating = unifiedNativeAd.starRating.toFloat()
        adView.starRatingView.visibility = View.VISIBLE
      }
    }
    if (storeViewId != 0) {
      val storeView = adView.findViewById<View>(storeViewId)
      adView.storeView = storeView
      if (unifiedNativeAd.store == null) {
        adView.storeView.visibility = View.INVISIBLE
      } else {
        adView.storeView.visibility = View.VISIBLE
        (storeView as TextView).text = unifiedNativeAd.store
      }
    }
    // setNativeAd comes last so that every asset view is already registered when the ad is bound.
    adView.setNativeAd(unifiedNativeAd)
  }

  override fun show(viewGroup: ViewGroup, ad: AdmobNativeAd) {
    // attachToRoot is false, so the inflated view is returned unattached and added below after the
    // container is cleared.
    val adView = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false) as UnifiedNativeAdView
    populateUnifiedNativeAdView(ad.unifiedNativeAd, adView)

    // Clearing first means repeated show calls on the same container leave exactly one ad view in
    // it.
    viewGroup.removeAllViews()
    viewGroup.addView(adView)
  }

  /**
   * Every id starts at 0, so an asset view that is never configured is skipped; nothing checks
   * that withLayout was called before build.
   */
  class Builder {
    private var layoutId: Int = 0
    private var headlineViewId: Int = 0
    private var iconViewId: Int = 0
    private var imageViewId: Int = 0
    private var adChoicesViewId: Int = 0
    private var advertiserViewId: Int = 0
    private var bodyViewId: Int = 0
    private var callToActionViewId: Int = 0
    private var mediaViewId: Int = 0
    private var starRatingViewId: Int = 0
    private var storeViewId: Int = 0

    /**
     * Returns the same builder so calls can be chained, as the apply-based setters below also do.
     */
    fun withLayout(layoutId: Int): DefaultAdmobNativePresenter.Builder {
      this.layoutId = layoutId
      return this
    }

    fun withAdChoicesView(adChoicesViewId: Int) = apply { this.adChoicesViewId = adChoicesViewId }

    fun withAdvertiserView(advertiserViewId: Int) = apply {
      this.advertiserViewId = advertiserViewId
    }

    fun withBodyView(bodyViewId: Int) = apply { this.bodyViewId = bodyViewId }

    fun withCallToActionView(callToActionViewId: Int) = apply {
      this.callToActionViewId = callToActionViewId
    }

    fun withHeadlineView(headlineViewId: Int) = apply { this.headlineViewId = headlineViewId }

    fun withIcon(iconViewId: Int) = apply { this.iconViewId = iconViewId }

    fun withImageView(imageViewId: Int) = apply { this.imageViewId = imageViewId }

    fun withMediaView(mediaViewId: Int) = apply { this.mediaViewId = mediaViewId }

    fun withStarRatingView(starRatingViewId: Int) = apply {
      this.starRatingViewId = starRatingViewId
    }

    fun withStoreView(storeViewId: Int) = apply { this.storeViewId = storeViewId }

    /**
     * The current values are copied into a new presenter, so later setter calls do not affect
     * presenters that were already built.
     */
    fun build(): DefaultAdmobNativePresenter {
      return DefaultAdmobNativePresenter(layoutId,
                                         adChoicesViewId,
                                         advertiserViewId,
                                         bodyViewId,
                                         callToActionViewId,
                                         headlineViewId,
                                         iconViewId,
                                         imageViewId,
                                         mediaViewId,
                                         starRatingViewId,
                                         storeViewId)
    }
  }
}
