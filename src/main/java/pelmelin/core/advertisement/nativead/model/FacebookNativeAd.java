/*
 * Wraps a Facebook Audience Network ad, either full native or banner, for the shared scheduled-ad
 * base type, and acts as both its event listener and its touch listener. Each renderViewHolder
 * overload fills the holder's Facebook container, sizes the optional cover image, rebuilds the
 * AdChoices icon, registers the clickable views with the SDK and starts the media download.
 * Impressions and clicks are logged from SDK callbacks rather than at render time. The constructor
 * fixes a type tag, onTouch records which asset was last touched, and onAdClicked adds both, plus
 * a clone tag when set. A switcher timer works as in the AdMob wrapper and is stopped by
 * unregisterView.
 */
package pelmelin.core.advertisement.nativead.model;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;
import pelmelin.core.app.VLCoreApplication;

public class FacebookNativeAd
        extends ScheduledNativeAd
        implements NativeAdListener, View.OnTouchListener {

    private static final long EXPIRE_MS = 3600000;

    public static final int STYLE_CONTROL = 0;

    /**
     * Type tag for logs, chosen once in the constructor.
     */
    private String type;
    /**
     * Label of the asset last touched, set by onTouch and read by onAdClicked. It stays null until
     * a recognised view is touched.
     */
    private String targetTag;
    private NativeAdBase nativeAd;
    /**
     * Holds "Clone" for a cloned ad and null otherwise; it is passed as a click filter either way.
     */
    private String tagCloned;
    private Timer switcherTimer;

    public FacebookNativeAd(NativeAdBase nativeAd, boolean isCloned) {
        super(EXPIRE_MS);
        if (isCloned) {
            this.tagCloned = "Clone";
        }
        this.nativeAd = nativeAd;
        // Registering this object as listener routes impressions and clicks to onLoggingImpression
        // and onAdClicked.
        nativeAd.setAdListener(this);
        // The presence of a star rating selects the "App Install" tag; without one the ad is
        // logged as "Content".
        if (nativeAd.getAdStarRating() != null) {
            this.type = "App Install";
        } else {
            this.type = "Content";
        }
    }

    @Override
    public void unregisterView() {
        if (switcherTimer != null) {
            switcherTimer.cancel();
            switcherTimer = null;
        }
        // Releases the views registered with the SDK, after stopping the switcher timer.
        nativeAd.unregisterView();
    }

    @Override
    public View renderViewHolder(NativeAdRecyclerViewHolder holder) {
        super.renderViewHolder(holder);
        holder.mVgNativeAdFb.setVisibility(View.VISIBLE);

        // Collects the views that should respond as ad clicks. Optional views are added only when
        // the holder has them.
        List<View> clickableViews = new ArrayList<>();

        holder.mTvTitleFb.setText(nativeAd.getAdHeadline());
        clickableViews.add(holder.mTvTitleFb);

        if (holder.mTvAdvertiserNameFb != null) {
            holder.mTvAdvertiserNameFb.setText(nativeAd.getAdvertiserName());
            clickableViews.add(holder.mTvAdvertiserNameFb);
        }

        clickableViews.add(holder.mIvAdIconFb);

        holder.mTvCallToActionFb.setText(nativeAd.getAdCallToAction());
        clickableViews.add(holder.mTvCallToActionFb);


        if (holder.mMvCoverImageFb != null) {
            final DisplayMetrics metrics = VLCoreApplication.getInstance().getResources().getDisplayMetrics();
            NativeAdBase.Image coverImage = nativeAd.getAdCoverImage();
            int originImageWidth = coverImage.getWidth(), originImageHeight = coverImage.getHeight();
            // Width falls back to the screen width when the item has not been laid out yet and
            // reports 0.
            int defaultWidth = holder.itemView.getWidth() > 0 ? holder.itemView.getWidth() : metrics.widthPixels;
            ViewGroup.LayoutParams coverImageParams = holder.mMvCoverImageFb.getLayoutParams();
            coverImageParams.width = defaultWidth;
            // Height keeps the image's aspect ratio, capped at the full screen height in landscape
            // and at a third of it in portrait. Example: a width of 1080 and a 1200x628 image give
            // 1080 / 1200 * 628 = 565.2, cast to 565. A portrait screen 1920 high caps at 640, so
            // 565 is used.
            if (holder.itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                coverImageParams.height = Math.min((int) ((double) defaultWidth / originImageWidth * originImageHeight), metrics.heightPixels);
            } else {
                coverImageParams.height = Math.min((int) ((double) defaultWidth / originImageWidth * originImageHeight), metrics.heightPixels / 3);
            }
            holder.mMvCoverImageFb.setLayoutParams(coverImageParams);
            clickableViews.add(holder.mMvCoverImageFb);
        }

        if (holder.mTvBodyFb != null) {
            holder.mTvBodyFb.setText(nativeAd.getAdBodyText());
            clickableViews.add(holder.mTvBodyFb);
        }

        // Add adChoices icon
        try {
            // The old AdChoices view is removed before a new one is added, so a reused holder
            // keeps a single icon. Any failure is swallowed and the ad renders without the icon.
            if (holder.mAdChoicesHolderFb != null) {
                if (holder.mAdChoicesFb != null) holder.mAdChoicesHolderFb.removeView(holder.mAdChoicesFb);
                holder.mAdChoicesFb = new AdChoicesView(holder.itemView.getContext(), nativeAd, true);
                holder.mAdChoicesHolderFb.addView(holder.mAdChoicesFb);
            }
        } catch (Exception ignored) {
        }

        // A full native ad registers the cover media view and the icon. A banner ad has no media
        // view, so only the icon is passed.
        if (nativeAd instanceof NativeAd) {
            ((NativeAd) nativeAd)
                    .registerViewForInteraction(
                            holder.mVgNativeAdFb,
                            holder.mMvCoverImageFb,
                            holder.mIvAdIconFb,
                            clickableViews);
        } else {
            ((NativeBannerAd) nativeAd)
                    .registerViewForInteraction(
                            holder.mVgNativeAdFb,
                            holder.mIvAdIconFb,
                            clickableViews);
        }
        nativeAd.downloadMedia();
        return holder.mVgNativeAdFb;
    }

    /**
     * Binds the ad into the simpler holder kind. Here the call-to-action container is clickable as
     * well as its text, and the body is always set. This object also becomes the ad's touch
     * listener so clicks can be tagged by asset.
     */
    @Override
    public View renderViewHolder(final NativeAdViewHolder viewHolder) {
        super.renderViewHolder(viewHolder);
        List<View> clickableViews = new ArrayList<>();

        viewHolder.mVgNativeAdFb.setVisibility(View.VISIBLE);

        clickableViews.add(viewHolder.mIvAdIconFb);

        viewHolder.mTvTitleFb.setText(nativeAd.getAdHeadline());
        clickableViews.add(viewHolder.mTvTitleFb);

        viewHolder.mTvBodyFb.setText(nativeAd.getAdBodyText());
        clickableViews.add(viewHolder.mTvBodyFb);

        viewHolder.mTvCallToActionFb.setText(nativeAd.getAdCallToAction());
        clickableViews.add(viewHolder.mVgCallToActionFb);
        clickableViews.add(viewHolder.mTvCallToActionFb);

        if (viewHolder.mTvAdvertiserNameFb != null) {
            viewHolder.mTvAdvertiserNameFb.setText(nativeAd.getAdvertiserName());
            clickableViews.add(viewHolder.mTvAdvertiserNameFb);
        }

        if (viewHolder.mMvCoverImageFb != null) {
            final DisplayMetrics metrics = VLCoreApplication.getInstance().getResources().getDisplayMetrics();
            NativeAdBase.Image coverImage = nativeAd.getAdCoverImage();
            int originImageWidth = coverImage.getWidth(), originImageHeight = coverImage.getHeight();
            int defaultWidth = viewHolder.itemView.getWidth() > 0 ? viewHolder.itemView.getWidth() : metrics.widthPixels;
            ViewGroup.LayoutParams coverImageParams = viewHolder.mMvCoverImageFb.getLayoutParams();
            coverImageParams.width = defaultWidth;
            if (viewHolder.itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                coverImageParams.height = Math.min((int) ((double) defaultWidth / originImageWidth * originImageHeight), metrics.heightPixels);
            } else {
                coverImageParams.height = Math.min((int) ((double) defaultWidth / originImageWidth * originImageHeight), metrics.heightPixels / 3);
            }
            viewHolder.mMvCoverImageFb.setLayoutParams(coverImageParams);
            clickableViews.add(viewHolder.mMvCoverImageFb);
        }

        // Add adChoices icon
        try {
            if (viewHolder.mAdChoicesHolderFb != null) {
                if (viewHolder.mAdChoicesFb != null) viewHolder.mAdChoicesHolderFb.removeView(viewHolder.mAdChoicesFb);
                viewHolder.mAdChoicesFb = new AdChoicesView(viewHolder.itemView.getContext(), nativeAd, true);
                viewHolder.mAdChoicesHolderFb.addView(viewHolder.mAdChoicesFb);
            }
        } catch (Exception ignored) {
        }

        if (nativeAd instanceof NativeAd) {
            ((NativeAd) nativeAd)
                    .registerViewForInteraction(
                            viewHolder.mVgNativeAdFb,
                            viewHolder.mMvCoverImageFb,
                            viewHolder.mIvAdIconFb,
                            clickableViews);
        } else {
            ((NativeBannerAd) nativeAd)
                    .registerViewForInteraction(
                            viewHolder.mVgNativeAdFb,
                            viewHolder.mIvAdIconFb,
                            clickableViews);
        }

        // Same restart rule as the AdMob wrapper: any previous timer is cancelled so only one
        // flips the switcher, every 2500 ms.
        if (viewHolder.mViewSwitcherFb != null) {
            if (switcherTimer != null) {
                switcherTimer.cancel();
            }
            switcherTimer = new Timer();
            switcherTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    viewHolder.mViewSwitcherFb.post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.mViewSwitcherFb.showNext();
                        }
                    });
                }
            }, 2500, 2500);
        }

        if (viewHolder.mMvCoverImageFb != null) {
            // Consumes touches on the right two thirds of the cover image and lets the left third
            // through. Example: a 900 px wide image has a 300 px boundary, so a touch at x = 200
            // returns false and one at x = 450 returns true.
            viewHolder.mMvCoverImageFb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    float x = event.getX();
                    return x > view.getWidth() / 3f;
                }
            });
        }
        // Hands this object to the ad as its touch listener so onTouch can tag the next click.
        nativeAd.setOnTouchListener(this);
        nativeAd.downloadMedia();
        return viewHolder.mVgNativeAdFb;
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Impressions are logged when the SDK reports one, tagged with the type chosen in the
     * constructor.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        logImpression(type);
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        // Without a touched asset the click carries only the type and clone tags; otherwise the
        // asset label goes between them. The clone tag is null for ads that were not cloned.
        if (targetTag == null) {
            logClick(type, tagCloned);
        } else {
            logClick(type, targetTag, tagCloned);
        }
    }

    /**
     * Maps the touched view's id to an asset label for click logging, and an unknown id leaves the
     * previous label in place. Returning false never consumes the touch, so the event continues to
     * other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int id = v.getId();
        if (id == VLCoreSDK.id.mv_cover_image_fb) {
            targetTag = "Cover Image";
        } else if (id == VLCoreSDK.id.iv_ad_icon_fb) {
            targetTag = "Icon";
        } else if (id == VLCoreSDK.id.vg_call_to_action_fb || id == VLCoreSDK.id.tv_call_to_action_fb) {
            targetTag = "Button";
        } else if (id == VLCoreSDK.id.tv_body_fb) {
            targetTag = "Body";
        } else if (id == VLCoreSDK.id.tv_title_fb) {
            targetTag = "Title";
        } else if (id == VLCoreSDK.id.tv_advertiser_name_fb) {
            targetTag = "Advertiser Name";
        }
        return false;
    }
}
