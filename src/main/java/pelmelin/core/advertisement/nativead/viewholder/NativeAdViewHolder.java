/*
 * Holds the views of one native ad item, with one group of views for each ad source (Facebook,
 * AdMob app-install, AdMob content, Flurry, InMobi, Smaato) plus a placeholder, all found in a
 * single inflated layout. The constructor looks each view up by id and tolerates layouts that lack
 * a source's container. It hides every container it finds and registers itself as the click
 * listener on each one except the placeholder. The public fields are left for callers to fill and
 * show. onClick then answers a tap on a container by running the callback set through
 * setUnsuccessfulClickListener and, for most sources, shaking that source's call-to-action group,
 * while hideAll returns the containers to hidden between uses.
 */
package pelmelin.core.advertisement.nativead.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.advertisement.nativead.NativeAdNotifier;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

/**
 * Acts as the click listener for every ad container the constructor registers, and implements the
 * native-ad listener with a single method that reports false.
 */
public class NativeAdViewHolder implements NativeAdNotifier.NativeAdListener, View.OnClickListener {
    /**
     * Root of the inflated layout. Every other view field is looked up inside it once, in the
     * constructor.
     */
    public View itemView;
    /**
     * Runs on each click of an ad container. While it is null, a click does nothing beyond the
     * call-to-action animation.
     */
    private Runnable mMissingClickListener;
    /**
     * Facebook group: the container, its content views and the AdChoices holder, each null when
     * the layout has no such id.
     */
    public ViewGroup mVgNativeAdFb;
    public AdIconView mIvAdIconFb;
    public TextView mTvTitleFb;
    public TextView mTvBodyFb;
    public MediaView mMvCoverImageFb;
    public TextView mTvCallToActionFb;
    public ViewGroup mVgCallToActionFb;
    public ViewSwitcher mViewSwitcherFb;
    public ViewGroup mAdChoicesHolderFb;
    public AdChoicesView mAdChoicesFb;
    /**
     * Final, unlike its neighbours, so it is assigned exactly once, in the constructor.
     */
    public final TextView mTvAdvertiserNameFb;

    /**
     * AdMob app-install group. The constructor expects mVgNativeAdAdMobAppInstall to exist
     * whenever mNativeAppInstallAdView does, because it registers the click listener on the inner
     * group without checking it.
     */
    public NativeAppInstallAdView mNativeAppInstallAdView;
    public ViewGroup mVgNativeAdAdMobAppInstall;
    public NetworkImageView mIvIconAdMobAppInstall;
    public TextView mTvHeadlineAdMobAppInstall;
    public TextView mTvStoreAdMobAppInstall;
    public ImageView mIvStoreAdMobAppInstall;
    public TextView mTvPriceAdMobAppInstall;
    public LinearLayout mLlStarAdMobAppInstall;
    public NetworkImageView mIvImageAdMobAppInstall;
    public TextView mTvBodyAdMobAppInstall;
    public TextView mTvCallToActionAdMobAppInstall;
    public ViewGroup mVgCallToActionAdMobAppInstall;
    public ViewSwitcher mViewSwitcherAdMobAppInstall;


    /**
     * AdMob content group, with the same pairing between the outer ad view and
     * mVgNativeAdAdMobContent as the app-install group.
     */
    public NativeContentAdView mNativeContentAdView;
    public ViewGroup mVgNativeAdAdMobContent;
    public NetworkImageView mIvLogoAdMobContent;
    public TextView mTvHeadlineAdMobContent;
    public TextView mTvAdvertiserAdMobContent;
    public NetworkImageView mIvImageAdMobContent;
    public TextView mTvBodyAdMobContent;
    public TextView mTvCallToActionAdMobContent;
    public ViewGroup mVgCallToActionAdMobContent;

    public ViewSwitcher mViewSwitcherAdMobContent;


    /**
     * Hidden by the constructor but given no click listener, so taps on it never reach onClick.
     */
    public ViewGroup mVgNativeAdPlaceholder;

    /**
     * Flurry
     */
    public ViewGroup mVgNativeFlurry;
    /**
     * The Flurry, InMobi and Smaato groups follow the same shape: a container, its content views,
     * and a call-to-action group that onClick animates when the container is tapped.
     */
    public ImageView mIvIconFlurry;
    public TextView mTvTitleFlurry;
    public TextView mTvAdvertiserNameFlurry;
    public ImageView mIvSponsoredMarkerFlurry;
    public ImageView mIvCoverImageFlurry;
    public TextView mTvCallToActionFlurry;
    public ViewGroup mVgCallToActionFlurry;
    public TextView mTvSummaryFlurry;
    public ViewSwitcher mViewSwitcherFlurry;

    /**
     * Inmobi
     */
    public ViewGroup mVgNativeInmobi;
    public NetworkImageView mIvIconInmobi;
    public TextView mTvTitleInmobi;
    public TextView mTvDescriptionInmobi;
    public TextView mTvCallToActionInmobi;
    public ViewGroup mVgCallToActionInmobi;
    public LinearLayout mLLRatingInmobi;
    public NetworkImageView mIvCoverImageInmobi;
    public ViewSwitcher mViewSwitcherInmobi;

    /**
     * Smaato
     */
    public ViewGroup mVgNativeAdSmaato;
    public NetworkImageView mIvIconSmaato;
    public TextView mTvTitleSmaato;
    public TextView mTvTextSmaato;
    public TextView mTvCallToActionSmaato;
    public ViewGroup mVgCallToActionSmaato;
    public LinearLayout mLLRatingSmaato;
    public NetworkImageView mIvMainImageSmaato;
    public ViewSwitcher mViewSwitcherSmaato;

    /**
     * Any lookup returns null when the layout lacks that id, and the cast passes the null through.
     * A view of an unexpected type throws ClassCastException instead. Because of the nulls, each
     * container is checked below before it is hidden or wired.
     */
    public NativeAdViewHolder(View itemView) {
        this.itemView = itemView;
        this.mVgNativeAdFb = (ViewGroup) itemView.findViewById(VLCoreSDK.id.vg_native_ad_fb);
        this.mIvAdIconFb = (AdIconView) this.itemView.findViewById(VLCoreSDK.id.iv_ad_icon_fb);
        this.mTvTitleFb = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_title_fb);
        this.mTvBodyFb = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_body_fb);
        this.mMvCoverImageFb = (MediaView) this.itemView.findViewById(VLCoreSDK.id.mv_cover_image_fb);
        this.mTvCallToActionFb = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_call_to_action_fb);
        this.mVgCallToActionFb = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_call_to_action_fb);
        this.mViewSwitcherFb = (ViewSwitcher) this.itemView.findViewById(VLCoreSDK.id.view_switcher_fb);
        this.mAdChoicesHolderFb = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_ad_choices_holder_fb);
        this.mTvAdvertiserNameFb = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_advertiser_name_fb);

        this.mNativeAppInstallAdView = (NativeAppInstallAdView) this.itemView.findViewById(VLCoreSDK.id.native_app_install_ad_view);
        this.mVgNativeAdAdMobAppInstall = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_native_ad_ad_mob_app_install);
        this.mIvIconAdMobAppInstall = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_icon_ad_mob_app_install);
        this.mTvHeadlineAdMobAppInstall = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_headline_ad_mob_app_install);
        this.mTvStoreAdMobAppInstall = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_store_ad_mob_app_install);
        this.mIvStoreAdMobAppInstall = (ImageView) this.itemView.findViewById(VLCoreSDK.id.iv_store_ad_mob_app_install);
        this.mTvPriceAdMobAppInstall = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_price_ad_mob_app_install);
        this.mLlStarAdMobAppInstall = (LinearLayout) this.itemView.findViewById(VLCoreSDK.id.ll_star_ad_mob_app_install);
        this.mIvImageAdMobAppInstall = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_image_ad_mob_app_install);
        this.mTvBodyAdMobAppInstall = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_body_ad_mob_app_install);
        this.mTvCallToActionAdMobAppInstall = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_call_to_action_ad_mob_app_install);
        this.mVgCallToActionAdMobAppInstall = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_call_to_action_ad_mob_app_install);
        this.mViewSwitcherAdMobAppInstall = (ViewSwitcher) this.itemView.findViewById(VLCoreSDK.id.view_switcher_ad_mob_app_install);

        this.mNativeContentAdView = (NativeContentAdView) this.itemView.findViewById(VLCoreSDK.id.native_content_ad_view);
        // The content container is looked up as a RelativeLayout, so the layout must declare it as
        // one (or a subclass) or construction fails.
        this.mVgNativeAdAdMobContent = (RelativeLayout) this.itemView.findViewById(VLCoreSDK.id.vg_native_ad_ad_mob_content);
        this.mIvLogoAdMobContent = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_logo_ad_mob_content);
        this.mTvHeadlineAdMobContent = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_headline_ad_mob_content);
        this.mIvImageAdMobContent = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_image_ad_mob_content);
        this.mTvBodyAdMobContent = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_body_ad_mob_content);
        this.mTvCallToActionAdMobContent = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_call_to_action_ad_mob_content);
        this.mVgCallToActionAdMobContent = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_call_to_action_ad_mob_content);
        this.mViewSwitcherAdMobContent = (ViewSwitcher) this.itemView.findViewById(VLCoreSDK.id.view_switcher_ad_mob_content);


        this.mVgNativeAdPlaceholder = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_native_ad_placeholder);

        this.mVgNativeFlurry = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_native_ad_flurry);
        this.mIvIconFlurry = (ImageView) this.itemView.findViewById(VLCoreSDK.id.iv_icon_flurry);
        this.mTvTitleFlurry = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_title_flurry);
        this.mTvAdvertiserNameFlurry = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_advertiser_name_flurry);
        this.mIvSponsoredMarkerFlurry = (ImageView) this.itemView.findViewById(VLCoreSDK.id.iv_sponsored_marker_flurry);
        this.mIvCoverImageFlurry = (ImageView) this.itemView.findViewById(VLCoreSDK.id.iv_cover_image_flurry);
        this.mTvCallToActionFlurry = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_call_to_action_flurry);
        this.mVgCallToActionFlurry = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_call_to_action_flurry);
        this.mTvSummaryFlurry = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_summary_flurry);
        this.mViewSwitcherFlurry = (ViewSwitcher) this.itemView.findViewById(VLCoreSDK.id.view_switcher_flurry);

        this.mVgNativeInmobi = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_native_ad_inmobi);
        this.mIvIconInmobi = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_icon_inmobi);
        this.mTvTitleInmobi = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_title_inmobi);
        this.mTvDescriptionInmobi = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_description_inmobi);
        this.mTvCallToActionInmobi = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_call_to_action_inmobi);
        this.mVgCallToActionInmobi = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_call_to_action_inmobi);
        this.mLLRatingInmobi = (LinearLayout) this.itemView.findViewById(VLCoreSDK.id.ll_rating_inmobi);
        this.mIvCoverImageInmobi = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_cover_image_inmobi);
        this.mViewSwitcherInmobi = (ViewSwitcher) this.itemView.findViewById(VLCoreSDK.id.view_switcher_inmobi);

        this.mVgNativeAdSmaato = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_native_ad_smaato);
        this.mIvIconSmaato = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_icon_smaato);
        this.mTvTitleSmaato = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_title_smaato);
        this.mTvTextSmaato = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_text_smaato);
        this.mTvCallToActionSmaato = (TextView) this.itemView.findViewById(VLCoreSDK.id.tv_call_to_action_smaato);
        this.mVgCallToActionSmaato = (ViewGroup) this.itemView.findViewById(VLCoreSDK.id.vg_call_to_action_smaato);
        this.mLLRatingSmaato = (LinearLayout) this.itemView.findViewById(VLCoreSDK.id.ll_rating_smaato);
        this.mIvMainImageSmaato = (NetworkImageView) this.itemView.findViewById(VLCoreSDK.id.iv_main_image_smaato);
        this.mViewSwitcherSmaato = (ViewSwitcher) this.itemView.findViewById(VLCoreSDK.id.view_switcher_smaato);

        // A NetworkImageView shows its default resource while no image is set or loaded, so the
        // InMobi and Smaato icons and the AdMob content logo fall back to the shared no-ad icon.
        if (mIvIconInmobi != null)
            mIvIconInmobi.setDefaultImageResId(VLCoreSDK.drawable.no_ad_icon);
        if (mIvIconSmaato != null)
            mIvIconSmaato.setDefaultImageResId(VLCoreSDK.drawable.no_ad_icon);
        if (mIvLogoAdMobContent != null)
            mIvLogoAdMobContent.setDefaultImageResId(VLCoreSDK.drawable.no_ad_icon);

        // Each container starts hidden so that only the one filled for the current ad is shown
        // later. For AdMob, the outer ad view is hidden but the listener goes on the inner group,
        // because that group's id is what onClick matches.
        if (mNativeAppInstallAdView != null) {
            this.mNativeAppInstallAdView.setVisibility(View.GONE);
            this.mVgNativeAdAdMobAppInstall.setOnClickListener(this);
        }
        if (mNativeContentAdView != null) {
            this.mNativeContentAdView.setVisibility(View.GONE);
            this.mVgNativeAdAdMobContent.setOnClickListener(this);
        }
        if (mVgNativeAdFb != null) {
            this.mVgNativeAdFb.setVisibility(View.GONE);
            this.mVgNativeAdFb.setOnClickListener(this);
        }
        if (mVgNativeFlurry != null) {
            this.mVgNativeFlurry.setVisibility(View.GONE);
            this.mVgNativeFlurry.setOnClickListener(this);
        }
        if (mVgNativeAdPlaceholder != null) {
            this.mVgNativeAdPlaceholder.setVisibility(View.GONE);
        }
        if (mVgNativeInmobi != null) {
            this.mVgNativeInmobi.setVisibility(View.GONE);
            this.mVgNativeInmobi.setOnClickListener(this);
        }

        if (mVgNativeAdSmaato != null) {
            this.mVgNativeAdSmaato.setVisibility(View.GONE);
            this.mVgNativeAdSmaato.setOnClickListener(this);
        }
    }

    /**
     * Dispatches on the clicked view's id. This holder is only registered on the six source
     * containers, so any other id falls through and does nothing. Example: a tap on the Smaato
     * container runs the callback first, then starts the vibration animation on
     * mVgCallToActionSmaato.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Loaded from the application instance on every click, before the branch, so each branch
        // that starts it gets a fresh Animation.
        Animation am = AnimationUtils.loadAnimation(VLCoreApplication.getInstance(), VLCoreSDK.anim.vibration);
        if (id == VLCoreSDK.id.vg_native_ad_ad_mob_app_install) {
            if (this.mMissingClickListener != null) {
                this.mMissingClickListener.run();
            }
            this.mVgCallToActionAdMobAppInstall.startAnimation(am);
        } else if (id == VLCoreSDK.id.vg_native_ad_ad_mob_content) {
            if (this.mMissingClickListener != null) {
                this.mMissingClickListener.run();
            }
            this.mVgCallToActionAdMobContent.startAnimation(am);
        } else if (id == VLCoreSDK.id.vg_native_ad_fb) {
            if (this.mMissingClickListener != null) {
                this.mMissingClickListener.run();
            }
        } else if (id == VLCoreSDK.id.vg_native_ad_flurry) {
            if (this.mMissingClickListener != null) {
                this.mMissingClickListener.run();
            }
            this.mVgCallToActionFlurry.startAnimation(am);
        } else if (id == VLCoreSDK.id.vg_native_ad_inmobi) {
            if (this.mMissingClickListener != null) {
                this.mMissingClickListener.run();
            }
            this.mVgCallToActionInmobi.startAnimation(am);
        } else if (id == VLCoreSDK.id.vg_native_ad_smaato) {
            if (this.mMissingClickListener != null) {
                this.mMissingClickListener.run();
            }
            this.mVgCallToActionSmaato.startAnimation(am);
        }

    }

    /**
     * Replaces any previous callback, and passing null stops onClick from running one. The same
     * runnable serves all six containers.
     */
    public void setUnsuccessfulClickListener(Runnable runnable) {
        this.mMissingClickListener = runnable;
    }

    /**
     * Requires the app-install ad view, the content ad view and the Facebook container to exist,
     * since only the other three are null-checked. The placeholder's visibility is left unchanged.
     */
    public void hideAll() {
        this.mNativeAppInstallAdView.setVisibility(View.GONE);
        this.mNativeContentAdView.setVisibility(View.GONE);
        this.mVgNativeAdFb.setVisibility(View.GONE);
        if (this.mVgNativeFlurry != null) this.mVgNativeFlurry.setVisibility(View.GONE);
        if (this.mVgNativeInmobi != null) this.mVgNativeInmobi.setVisibility(View.GONE);
        if (this.mVgNativeAdSmaato != null) this.mVgNativeAdSmaato.setVisibility(View.GONE);
    }

    /**
     * Returns false and touches no views, whatever tag or ad is passed.
     */
    @Override
    public boolean onNativeAdLoaded(String tag, ScheduledNativeAd nativeAd) {
        return false;
    }
}
