/*
 * Fills a view group with a Facebook native banner laid out from resource ids chosen through the
 * Builder. The show method inflates the layout, replaces the group's children with it, and writes
 * each configured text asset into its view. Views whose ids are in the clickable list are then
 * registered with the ad for click tracking. An id of 0 means the asset is not configured, and
 * show skips it.
 */
package tr.com.pelmelin.ads.facebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.facebook.ads.MediaView
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPresenter

class FacebookNativeBannerPresenter private constructor(
    @LayoutRes private val layoutId: Int,
    @IdRes private val adIconId: Int,
    @IdRes private val adTitleId: Int,
    @IdRes private val adSocialContextId: Int,
    @IdRes private val adSponsoredLabelId: Int,
    @IdRes private val adCallToActionId: Int,
    private val clickableAssetIds: List<Int>
) : EmbeddableAdPresenter<FacebookNativeBanner> {

    override fun show(viewGroup: ViewGroup, ad: FacebookNativeBanner) {
        // Inflating against viewGroup with attach false supplies its layout params without adding
        // the view yet.
        val nativeAdView = LayoutInflater.from(
            viewGroup.context
        ).inflate(
            layoutId,
            viewGroup,
            false
        )
        // Old content is cleared, so the group holds only this ad view.
        viewGroup.removeAllViews()
        viewGroup.addView(nativeAdView)

        val clickableAssets = mutableListOf<View>()

        var adIconView: MediaView? = null
        // Zero is the Builder's default, so an icon that was never set is never looked up.
        if (adIconId != 0) {
            adIconView = nativeAdView.findViewById(adIconId)
            if (adIconId in clickableAssetIds) {
                clickableAssets += adIconView
            }
        }

        if (adTitleId != 0) {
            nativeAdView.findViewById<TextView>(adTitleId).apply {
                text = ad.adTitle
                if (adTitleId in clickableAssetIds) {
                    clickableAssets += this
                }
            }
        }
        if (adSocialContextId != 0) {
            // If no view is found, the safe call skips this asset. Social context and the
            // sponsored label are never added to the clickable list.
            nativeAdView.findViewById<TextView>(adSocialContextId)?.apply {
                text = ad.adSocialContext
            }
        }
        if (adSponsoredLabelId != 0) {
            nativeAdView.findViewById<TextView>(adSponsoredLabelId)?.apply {
                text = ad.adSponsoredLabel
            }
        }
        if (adCallToActionId != 0) {
            nativeAdView.findViewById<Button>(adCallToActionId).apply {
                text = ad.adCallToAction
                if (adCallToActionId in clickableAssetIds) {
                    clickableAssets += this
                }
            }
        }

        // If no asset was marked clickable, an empty list is passed along with the root view and
        // the icon.
        ad.registerViewForInteraction(nativeAdView, adIconView, clickableAssets)
    }

    /**
     * Collects layout and asset ids for the presenter; any id left at 0 is skipped by show. Only
     * withAdTitle and withCallToAction add to the clickable list, so the icon is clickable only if
     * its id equals one of theirs.
     */
    class Builder {

        @get:LayoutRes private var adLayoutId: Int = 0

        @get:IdRes private var adIconId: Int = 0

        @get:IdRes private var adTitleId: Int = 0

        @get:IdRes private var adSocialContextId: Int = 0

        @get:IdRes private var adSponsoredLabelId: Int = 0

        @get:IdRes private var adCallToActionId: Int = 0

        private val clickableAssetIds = mutableListOf<Int>()

        fun withLayout(@LayoutRes adLayout: Int) = apply {
            adLayoutId = adLayout
        }

        fun withIcon(@IdRes adIcon: Int) = apply {
            adIconId = adIcon
        }

        /**
         * Calling this again adds the new id to the list but keeps the earlier one there too.
         */
        fun withAdTitle(@IdRes adTitle: Int, clickable: Boolean = true) = apply {
            adTitleId = adTitle
            if (clickable) clickableAssetIds += adTitle
        }

        fun withSocialContext(@IdRes socialContextId: Int) = apply {
            adSocialContextId = socialContextId
        }

        fun withSponsoredLabel(@IdRes sponsoredLabelId: Int) = apply {
            adSponsoredLabelId = sponsoredLabelId
        }

        fun withCallToAction(@IdRes callToActionId: Int) = apply {
            adCallToActionId = callToActionId
            // The call-to-action id is always added to the clickable list; there is no flag to
            // leave it out.
            clickableAssetIds += callToActionId
        }

        /**
         * A copy of the builder's list is passed in, so later withAdTitle calls do not change the
         * clickable ids of presenters already built.
         */
        fun build() = FacebookNativeBannerPresenter(
            layoutId = adLayoutId,
            adIconId = adIconId,
            adTitleId = adTitleId,
            adSocialContextId = adSocialContextId,
            adSponsoredLabelId = adSponsoredLabelId,
            adCallToActionId = adCallToActionId,
            clickableAssetIds = clickableAssetIds.toList()
        )
    }
}
