/*
 * Holds the views of one native ad row and binds a ScheduledNativeAd to them. The constructor
 * looks up each view by id once. A view missing from the inflated layout comes back null, which
 * the optional groups tolerate, while hideAll needs the app-install, content and com.facebook.ads
 * containers and bindNativeAd needs the placeholder. bindNativeAd releases the previously bound ad
 * and hides every provider container, then lets the new ad render itself into this holder's public
 * fields. It falls back to the placeholder when there is no ad or rendering throws, and with no ad
 * the holder also registers itself with NativeAdNotifier as a listener.
 */
package pelmelin.core.advertisement.nativead.viewholder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.advertisement.nativead.NativeAdNotifier;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;

public class NativeAdRecyclerViewHolder extends RecyclerView.ViewHolder implements NativeAdNotifier.NativeAdListener {
    /**
     * The currently bound ad; it is kept so the next bindNativeAd can unregister it from these
     * views before a reused holder shows a different ad.
     */
    ScheduledNativeAd nativeAd;
    /**
     * Views for ads from the com.facebook.ads library, with AdIconView and MediaView taking the
     * icon and main media. They are public because the whole holder is handed to the ad through
     * renderViewHolder(this).
     */
    public ViewGroup mVgNativeAdFb;
    public AdIconView mIvAdIconFb;
    public TextView mTvTitleFb;
    public TextView mTvCallToActionFb;
    public TextView mTvBodyFb;
    public MediaView mMvCoverImageFb;
    public ViewGroup mAdChoicesHolderFb;
    public AdChoicesView mAdChoicesFb;
    /**
     * Final, so it is assigned once in the constructor; it is null if the layout lacks the id.
     */
    public final TextView mTvAdvertiserNameFb;

    /**
     * Visible while no ad is bound or after rendering failed, and hidden once an ad renders
     * without throwing.
     */
    public ViewGroup mVgNativeAdPlaceholder;

    /**
     * Google Mobile Ads app-install container and its child views; hideAll hides the container
     * without a null check, so the layout must contain it.
     */
    public NativeAppInstallAdView mNativeAppInstallAdView;
    public ViewGroup mVgNativeAdAdMobAppInstall;
    public NetworkImageView mIvIconAdMobAppInstall;
    public TextView mTvHeadlineAdMobAppInstall;
    public TextView mTvCallToActionAdMobAppInstall;
    public TextView mTvBodyAdMobAppInstall;
    public NetworkImageView mIvImageAdMobAppInstall;
    public LinearLayout mLlStarAdMobAppInstall;
    public TextView mTvPriceAdMobAppInstall;
    public TextView mTvStoreAdMobAppInstall;
    public ImageView mIvStoreAdMobAppInstall;

    /**
     * Google Mobile Ads content-ad container and its children, with the same requirement on the
     * container as the app-install one.
     */
    public NativeContentAdView mNativeContentAdView;
    public ViewGroup mVgNativeAdAdMobContent;
    public NetworkImageView mIvLogoAdMobContent;
    public TextView mTvHeadlineAdMobContent;
    // No layout holds an advertiser view (no id tv_advertiser_ad_mob_content), so this stays null.
    public TextView mTvAdvertiserAdMobContent;
    public TextView mTvBodyAdMobContent;
    public TextView mTvCallToActionAdMobContent;
    public NetworkImageView mIvImageAdMobContent;

    /**
     * This group and the two below are optional: hideAll null-checks their containers, and the
     * constructor null-checks their images, so a layout may leave them out.
     */
    public ViewGroup mVgNativeFlurry;
    public ImageView mIvIconFlurry;
    public TextView mTvTitleFlurry;
    public TextView mTvAdvertiserNameFlurry;
    public ImageView mIvSponsoredMarkerFlurry;

    public ViewGroup mVgNativeInmobi;
    public NetworkImageView mIvIconInmobi;
    public TextView mTvTitleInmobi;
    public TextView mTvDescriptionInmobi;
    public TextView mTvCallToActionInmobi;
    public LinearLayout mLLRatingInmobi;
    public NetworkImageView mIvCoverImageInmobi;


    public ViewGroup mVgNativeAdSmaato;
    public NetworkImageView mIvIconSmaato;
    public TextView mTvTitleSmaato;
    public TextView mTvTextSmaato;
    public TextView mTvCallToActionSmaato;
    public LinearLayout mLLRatingSmaato;
    public NetworkImageView mIvMainImageSmaato;

    public ImageView mIvCoverImagePlaceholder;

    /**
     * Each cast assumes the view with that id has the cast type; a different type throws
     * ClassCastException when the holder is built, while a missing id only leaves the field null.
     */
    public NativeAdRecyclerViewHolder(View itemView) {
        super(itemView);

        mVgNativeAdFb = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_fb);
        mIvAdIconFb = (AdIconView) itemView.findViewById(VLCoreSDK.id.iv_ad_icon_fb);
        mTvTitleFb = (TextView) itemView.findViewById(VLCoreSDK.id.tv_title_fb);
        mTvCallToActionFb = (TextView) itemView.findViewById(VLCoreSDK.id.tv_call_to_action_fb);
        mTvBodyFb = (TextView) itemView.findViewById(VLCoreSDK.id.tv_body_fb);
        mMvCoverImageFb = (MediaView) itemView.findViewById(VLCoreSDK.id.mv_cover_image_fb);
        mAdChoicesHolderFb = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_ad_choices_holder_fb);
        mTvAdvertiserNameFb = (TextView) itemView.findViewById(VLCoreSDK.id.tv_advertiser_name_fb);

        mVgNativeAdPlaceholder = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_placeholder);

        mNativeAppInstallAdView = (NativeAppInstallAdView) itemView.findViewById(VLCoreSDK.id.native_app_install_ad_view);
        mVgNativeAdAdMobAppInstall = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_ad_mob_app_install);
        mIvIconAdMobAppInstall = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_icon_ad_mob_app_install);
        mTvHeadlineAdMobAppInstall = (TextView) itemView.findViewById(VLCoreSDK.id.tv_headline_ad_mob_app_install);
        mTvCallToActionAdMobAppInstall = (TextView) itemView.findViewById(VLCoreSDK.id.tv_call_to_action_ad_mob_app_install);
        mTvBodyAdMobAppInstall = (TextView) itemView.findViewById(VLCoreSDK.id.tv_body_ad_mob_app_install);
        mIvImageAdMobAppInstall = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_image_ad_mob_app_install);
        mLlStarAdMobAppInstall = (LinearLayout) itemView.findViewById(VLCoreSDK.id.ll_star_ad_mob_app_install);
        mTvPriceAdMobAppInstall = (TextView) itemView.findViewById(VLCoreSDK.id.tv_price_ad_mob_app_install);
        mTvStoreAdMobAppInstall = (TextView) itemView.findViewById(VLCoreSDK.id.tv_store_ad_mob_app_install);
        mIvStoreAdMobAppInstall = (ImageView) itemView.findViewById(VLCoreSDK.id.iv_store_ad_mob_app_install);

        mNativeContentAdView = (NativeContentAdView) itemView.findViewById(VLCoreSDK.id.native_content_ad_view);
        mVgNativeAdAdMobContent = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_ad_mob_content);
        mIvLogoAdMobContent = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_logo_ad_mob_content);
        mTvHeadlineAdMobContent = (TextView) itemView.findViewById(VLCoreSDK.id.tv_headline_ad_mob_content);
        mTvBodyAdMobContent = (TextView) itemView.findViewById(VLCoreSDK.id.tv_body_ad_mob_content);
        mTvCallToActionAdMobContent = (TextView) itemView.findViewById(VLCoreSDK.id.tv_call_to_action_ad_mob_content);
        mIvImageAdMobContent = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_image_ad_mob_content);

        mVgNativeFlurry = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_flurry);
        mIvIconFlurry = (ImageView) itemView.findViewById(VLCoreSDK.id.iv_icon_flurry);
        mTvTitleFlurry = (TextView) itemView.findViewById(VLCoreSDK.id.tv_title_flurry);
        mTvAdvertiserNameFlurry = (TextView) itemView.findViewById(VLCoreSDK.id.tv_advertiser_name_flurry);
        mIvSponsoredMarkerFlurry = (ImageView) itemView.findViewById(VLCoreSDK.id.iv_sponsored_marker_flurry);

        mVgNativeInmobi = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_inmobi);
        mIvIconInmobi = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_icon_inmobi);
        mTvTitleInmobi = (TextView) itemView.findViewById(VLCoreSDK.id.tv_title_inmobi);
        mTvDescriptionInmobi = (TextView) itemView.findViewById(VLCoreSDK.id.tv_description_inmobi);
        mTvCallToActionInmobi = (TextView) itemView.findViewById(VLCoreSDK.id.tv_call_to_action_inmobi);
        mLLRatingInmobi = (LinearLayout) itemView.findViewById(VLCoreSDK.id.ll_rating_inmobi);
        mIvCoverImageInmobi = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_cover_image_inmobi);

        mVgNativeAdSmaato = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_smaato);
        mIvIconSmaato = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_icon_smaato);
        mTvTitleSmaato = (TextView) itemView.findViewById(VLCoreSDK.id.tv_title_smaato);
        mTvTextSmaato = (TextView) itemView.findViewById(VLCoreSDK.id.tv_text_smaato);
        mTvCallToActionSmaato = (TextView) itemView.findViewById(VLCoreSDK.id.tv_call_to_action_smaato);
        mLLRatingSmaato = (LinearLayout) itemView.findViewById(VLCoreSDK.id.ll_rating_smaato);
        mIvMainImageSmaato = (NetworkImageView) itemView.findViewById(VLCoreSDK.id.iv_main_image_smaato);

        // NetworkImageView shows its default image while no remote image has loaded, so these
        // icons show no_ad_icon until the ad supplies one.
        if (mIvIconInmobi != null) {
            mIvIconInmobi.setDefaultImageResId(VLCoreSDK.drawable.no_ad_icon);
        }
        if (mIvIconSmaato != null) {
            mIvIconSmaato.setDefaultImageResId(VLCoreSDK.drawable.no_ad_icon);
        }
        if (mIvCoverImageInmobi != null) {
            // Setting both the default and the current image makes the cover placeholder visible
            // at once, not only after a URL has been set.
            mIvCoverImageInmobi.setDefaultImageResId(VLCoreSDK.drawable.shape_ad_cover_placeholder);
            mIvCoverImageInmobi.setImageResource(VLCoreSDK.drawable.shape_ad_cover_placeholder);
        }
        if (mIvMainImageSmaato != null) {
            mIvMainImageSmaato.setDefaultImageResId(VLCoreSDK.drawable.shape_ad_cover_placeholder);
            mIvMainImageSmaato.setImageResource(VLCoreSDK.drawable.shape_ad_cover_placeholder);
        }
        // The two Google Mobile Ads image views get the placeholder as their current image only;
        // no default image is set for them.
        if (mIvImageAdMobContent != null) {
            mIvImageAdMobContent.setImageResource(VLCoreSDK.drawable.shape_ad_cover_placeholder);
        }
        if (mIvImageAdMobAppInstall != null) {
            mIvImageAdMobAppInstall.setImageResource(VLCoreSDK.drawable.shape_ad_cover_placeholder);
        }
        if (mIvCoverImagePlaceholder != null)
            mIvCoverImagePlaceholder.setImageResource(VLCoreSDK.drawable.shape_ad_cover_placeholder);

        if (mIvCoverImageInmobi != null)
            mIvCoverImageInmobi.setImageResource(VLCoreSDK.drawable.shape_ad_cover_placeholder);
    }

    public void bindNativeAd(ScheduledNativeAd scheduledNativeAd) {
        Log.d("bindNativeAd", String.valueOf(scheduledNativeAd));

        // RecyclerView reuses holders, so the ad last bound here is released from these views
        // before another one is attached.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = scheduledNativeAd;
        // Hiding every container first stops a group from the previous ad's provider from staying
        // on screen; the new ad's renderViewHolder is left to reveal its own group.
        hideAll();
        if (nativeAd != null) {
            // An exception during rendering hides everything again, because a partial render may
            // already have revealed a container, and then shows the placeholder. The failed ad
            // stays in nativeAd and is unregistered on the next bind.
            try {
                nativeAd.renderViewHolder(this);
                mVgNativeAdPlaceholder.setVisibility(View.GONE);
            } catch (Exception e) {
                hideAll();
                mVgNativeAdPlaceholder.setVisibility(View.VISIBLE);
            }
        } else {
            // With no ad, the holder registers itself as a NativeAdNotifier listener on every such
            // bind and shows the placeholder meanwhile.
            NativeAdNotifier.getInstance().addListener(this);
            mVgNativeAdPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    public void hideAll() {
        // These three calls have no null check, unlike the optional groups below, so a layout
        // missing any of these ids fails here.
        mNativeAppInstallAdView.setVisibility(View.GONE);
        mNativeContentAdView.setVisibility(View.GONE);
        mVgNativeAdFb.setVisibility(View.GONE);

        if (mVgNativeFlurry != null) {
            mVgNativeFlurry.setVisibility(View.GONE);
        }
        if (mVgNativeInmobi != null) {
            mVgNativeInmobi.setVisibility(View.GONE);
        }
        if (mVgNativeAdSmaato != null) {
            mVgNativeAdSmaato.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false and leaves the views as they are, so the placeholder stays until the holder is
     * bound again.
     */
    @Override
    public boolean onNativeAdLoaded(String placementId, ScheduledNativeAd scheduledNativeAd) {
        return false;
    }
}
