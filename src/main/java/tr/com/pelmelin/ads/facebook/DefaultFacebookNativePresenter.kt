/*
 * Renders a FacebookNativeAd into a layout whose view ids the nested Builder collects. On show,
 * the layout is inflated, the text slots are filled from the ad, and the views meant to react to
 * clicks are gathered. The root view, cover, icon and clickable list then go to
 * registerViewForInteraction, and only after that is the container cleared and given the new view.
 * An id of 0 marks an unused slot, except that the cover and icon must be set or show throws
 * before anything is added.
 */
package tr.com.pelmelin.ads.facebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.facebook.ads.MediaView
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPresenter

/**
 * Only Builder.build can reach this private constructor, so every instance is configured through
 * the Builder.
 */
class DefaultFacebookNativePresenter private constructor(
    private val layoutId: Int, private val adIconId: Int,
    private val adTitleId: Int, private val adCoverImageId: Int,
    private val adSocialContextId: Int, private val adBodyId: Int,
    private val adSponsoredLabelId: Int, private val adCallToActionId: Int,
    private val clickableAssetIds: List<Int>, private val extraClickableAssetIds: List<Int>
) : EmbeddableAdPresenter<FacebookNativeAd> {
    /**
     * The view is inflated with attachToRoot false, then added to viewGroup once it is populated.
     */
    override fun show(viewGroup: ViewGroup, ad: FacebookNativeAd) {
        // Giving viewGroup as the root lets the layout's root params resolve against the
        // container.
        val adView = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
        val clickableAssetsToRegister: ArrayList<View> = arrayListOf()
        val adIconView = if (adIconId != 0) {
            adView.findViewById<MediaView>(adIconId).apply {
                // The icon, cover and call-to-action views are registered only if their id is also
                // in clickableAssetIds. The Builder fills that list from withAdTitle and
                // withCallToAction.
                if (clickableAssetIds.contains(adIconId)) {
                    clickableAssetsToRegister.add(this)
                }
            }
        } else {
            null
        }
        // getAdTitle asserts that the headline is non-null, so an ad without a headline throws
        // here whenever a title id is set.
        if (adTitleId != 0) {
            adView.findViewById<TextView>(adTitleId).apply {
                text = ad.getAdTitle()

                if (clickableAssetIds.contains(adTitleId)) {
                    clickableAssetsToRegister.add(this)
                }
            }
        }
        val coverImageView = if (adCoverImageId != 0) {
            adView.findViewById<MediaView>(adCoverImageId).apply {
                if (clickableAssetIds.contains(adCoverImageId)) {
                    clickableAssetsToRegister.add(this)
                }
            }
        } else {
            null
        }
        if (adCallToActionId != 0) {
            adView.findViewById<Button>(adCallToActionId).apply {
                text = ad.getAdCallToAction()

                if (clickableAssetIds.contains(adCallToActionId)) {
                    clickableAssetsToRegister.add(this)
                }
            }
        }
        // Social context, body and sponsored label only receive text. They join the clickable list
        // only if their ids were also given to withExtraClickableAsset.
        val adSocialContextView = if (adSocialContextId != 0) {
            adView.findViewById<TextView>(adSocialContextId)
        } else {
            null
        }
        adSocialContextView?.text = ad.getAdSocialContext()
        val adBodyView = if (adBodyId != 0) {
            adView.findViewById<TextView>(adBodyId)
        } else {
            null
        }
        adBodyView?.text = ad.getAdBody()
        val adSponsoredLabelView = if (adSponsoredLabelId != 0) {
            adView.findViewById<TextView>(adSponsoredLabelId)
        } else {
            null
        }
        adSponsoredLabelView?.text = ad.getAdSponsoredLabel()
        // Extra ids are looked up without the 0 check used for the slots above. An id given twice
        // adds the same view twice.
        extraClickableAssetIds.forEach {
            adView.findViewById<View>(it).let(clickableAssetsToRegister::add)
        }
        // Example: icon i, cover m, title t, call to action c and extra b give clickableAssetIds
        // [t, c], so the list passed here holds the title, call-to-action and b views. The icon
        // and cover go in only as their own arguments. Without withCoverImage, coverImageView is
        // null and this call throws.
        ad.registerViewForInteraction(
            adView, coverImageView ?: throw UninitializedPropertyAccessException("lateinit property coverImageView has not been initialized"),
            adIconView ?: throw UninitializedPropertyAccessException("lateinit property adIconView has not been initialized"),
            clickableAssetsToRegister
        )
        // Clearing first means a repeated show replaces the previous ad view instead of stacking a
        // second one.
        viewGroup.removeAllViews()
        viewGroup.addView(adView)
    }

    /**
     * Every id starts at 0, meaning the slot is absent. Each with* call overwrites its id and
     * returns this Builder for chaining.
     */
    class Builder {
        private var adLayoutId: Int = 0
        private var adIconId: Int = 0
        private var adTitleId: Int = 0
        private var adCoverImageId: Int = 0
        private var adSocialContextId: Int = 0
        private var adBodyId: Int = 0
        private var adSponsoredLabelId: Int = 0
        private var adCallToActionId: Int = 0
        /**
         * This list is filled by withAdTitle, with clickable true by default, and by
         * withCallToAction. Calling it twice adds the id twice.
         */
        private val clickableAssetIds: ArrayList<Int> = arrayListOf()
        /**
         * Ids here are registered as clickable without filling any text slot.
         */
        private val extraClickableAssetIds: ArrayList<Int> = arrayListOf()


        fun withLayout(layoutId: Int) = apply {
            adLayoutId = layoutId
        }


        fun withAdIcon(iconId: Int) = apply {
            adIconId = iconId
        }

        /**
         * Passing clickable = false sets the title slot but keeps it off the clickable list.
         */
        fun withAdTitle(titleId: Int, clickable: Boolean = true) = apply {
            adTitleId = titleId
            if (clickable) {
                this.clickableAssetIds.add(titleId)
            }
        }

        fun withCoverImage(coverImageId: Int) = apply {
            adCoverImageId = coverImageId
        }

        fun withSocialContext(socialContextId: Int) = apply {
            adSocialContextId = socialContextId
        }

        fun withBody(bodyId: Int) = apply {
            adBodyId = bodyId
        }

        fun withSponsoredLabel(sponsoredLabelId: Int) = apply {
            adSponsoredLabelId = sponsoredLabelId
        }

        /**
         * The call-to-action id is always added to the clickable list, with no opt-out like the
         * one withAdTitle has.
         */
        fun withCallToAction(callToActionId: Int) = apply {
            adCallToActionId = callToActionId
            clickableAssetIds.add(callToActionId)
        }

        fun withExtraClickableAsset(clickableAssetId: Int) = apply {
            extraClickableAssetIds.add(clickableAssetId)
        }

        /**
         * Copies of the builder's lists are passed in, so later with* calls on this Builder do
         * not change presenters it has already built.
         */
        fun build() = DefaultFacebookNativePresenter(
            adLayoutId,
            adIconId,
            adTitleId,
            adCoverImageId,
            adSocialContextId,
            adBodyId,
            adSponsoredLabelId,
            adCallToActionId,
            clickableAssetIds.toList(),
            extraClickableAssetIds.toList()
        )


    }
}
