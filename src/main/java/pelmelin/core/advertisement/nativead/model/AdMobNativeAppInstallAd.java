/*
 * Wraps an AdMob NativeAppInstallAd as a ScheduledNativeAd and fills it into either of two holder
 * types. Both render paths copy the headline, call to action and icon into the holder's views,
 * along with the optional body, image, price, star rating and store. They then bind the ad to the
 * holder's NativeAppInstallAdView and log an impression. The recycler path registers each filled
 * asset view with the ad view, while the pager path registers only the call to action, icon and
 * image. The pager path also rotates an optional view switcher every 2.5 seconds while it is
 * attached. Every log call carries the App Install tag.
 */
package pelmelin.core.advertisement.nativead.model;

import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.util.Timer;
import java.util.TimerTask;

import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ArrayUtils;
import pelmelin.core.view.SelectableStarView;

public class AdMobNativeAppInstallAd extends ScheduledNativeAd {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, passed to the ScheduledNativeAd constructor.
     */
    private static final long EXPIRE_MS = 60 * 60 * 1000;

    NativeAppInstallAd nativeAppInstallAd;

    public AdMobNativeAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        super(EXPIRE_MS);
        this.nativeAppInstallAd = nativeAppInstallAd;
    }

    @Override
    public View renderViewHolder(NativeAdRecyclerViewHolder holder) {
        // The base class runs first; the AdMob-specific views are filled after it.
        super.renderViewHolder(holder);
        holder.mNativeAppInstallAdView.setVisibility(View.VISIBLE);
        // Optional views may be missing from a layout (null) and are then skipped. When the view
        // is present but the body is empty, it is hidden and set to null on the ad view, which
        // replaces any body view registered by an earlier bind of this holder.
        if (holder.mTvBodyAdMobAppInstall != null) {
            if (TextUtils.isEmpty(nativeAppInstallAd.getBody())) {
                holder.mTvBodyAdMobAppInstall.setVisibility(View.GONE);
                holder.mNativeAppInstallAdView.setBodyView(null);
            } else {
                holder.mTvBodyAdMobAppInstall.setText(nativeAppInstallAd.getBody());
                holder.mTvBodyAdMobAppInstall.setVisibility(View.VISIBLE);
                holder.mNativeAppInstallAdView.setBodyView(holder.mTvBodyAdMobAppInstall);
            }
        }
        // The call to action, headline and icon views, and the ad's icon, are dereferenced without
        // null checks, so they must exist.
        holder.mTvCallToActionAdMobAppInstall.setText(nativeAppInstallAd.getCallToAction());
        holder.mNativeAppInstallAdView.setCallToActionView(holder.mTvCallToActionAdMobAppInstall);
        holder.mTvHeadlineAdMobAppInstall.setText(nativeAppInstallAd.getHeadline());
        holder.mNativeAppInstallAdView.setHeadlineView(holder.mTvHeadlineAdMobAppInstall);
        holder.mIvIconAdMobAppInstall.setImageUrl(nativeAppInstallAd.getIcon().getUri().toString(), VLCoreApplication.getInstance().getImageLoader());
        holder.mNativeAppInstallAdView.setIconView(holder.mIvIconAdMobAppInstall);
        if (holder.mIvImageAdMobAppInstall != null) {
            if (nativeAppInstallAd.getImages() != null && !nativeAppInstallAd.getImages().isEmpty()) {
                // Only the first image of the ad is shown.
                holder.mIvImageAdMobAppInstall.setImageUrl(nativeAppInstallAd.getImages().get(0).getUri().toString(), VLCoreApplication.getInstance().getImageLoader());
                holder.mIvImageAdMobAppInstall.setVisibility(View.VISIBLE);
                holder.mNativeAppInstallAdView.setImageView(holder.mIvImageAdMobAppInstall);
            } else {
                holder.mIvImageAdMobAppInstall.setVisibility(View.GONE);
                holder.mNativeAppInstallAdView.setImageView(null);
            }
        }
        if (holder.mTvPriceAdMobAppInstall != null) {
            if (TextUtils.isEmpty(nativeAppInstallAd.getPrice())) {
                holder.mTvPriceAdMobAppInstall.setVisibility(View.GONE);
                holder.mNativeAppInstallAdView.setPriceView(null);
            } else {
                holder.mTvPriceAdMobAppInstall.setText(nativeAppInstallAd.getPrice());
                holder.mTvPriceAdMobAppInstall.setVisibility(View.VISIBLE);
                holder.mNativeAppInstallAdView.setPriceView(holder.mTvPriceAdMobAppInstall);
            }
        }
        if (holder.mLlStarAdMobAppInstall != null) {
            if (nativeAppInstallAd.getStarRating() == null) {
                holder.mLlStarAdMobAppInstall.setVisibility(View.GONE);
                holder.mNativeAppInstallAdView.setStarRatingView(null);
            } else {
                // Star i is lit when the rating exceeds i + 0.5. For a rating of 3.6, stars 0 to 3
                // are lit (3.6 > 3.5) and star 4 is not (3.6 < 4.5); a rating of 3.5 lights only 3
                // stars. Every child of the layout must be a SelectableStarView, or the cast
                // throws.
                for (int i = 0; i < holder.mLlStarAdMobAppInstall.getChildCount(); i++) {
                    SelectableStarView v = (SelectableStarView) holder.mLlStarAdMobAppInstall.getChildAt(i);
                    if (nativeAppInstallAd.getStarRating() > i + 0.5)
                        v.select();
                    else
                        v.deselect();
                }
                holder.mLlStarAdMobAppInstall.setVisibility(View.VISIBLE);
                holder.mNativeAppInstallAdView.setStarRatingView(holder.mLlStarAdMobAppInstall);
            }
        }
        // Any exception here, for example from a null getStore() result reaching toString, is
        // swallowed, and the store views keep their previous state.
        try {
            // The store image is shown only when the store reads "Google Play" (ignoring case) and
            // the image view exists; otherwise the text view shows the store name.
            if (holder.mIvStoreAdMobAppInstall != null && "Google Play".equalsIgnoreCase(nativeAppInstallAd.getStore().toString())) {
                holder.mIvStoreAdMobAppInstall.setVisibility(View.VISIBLE);
                holder.mTvStoreAdMobAppInstall.setVisibility(View.GONE);
                holder.mNativeAppInstallAdView.setStoreView(holder.mIvStoreAdMobAppInstall);
            } else {
                if (holder.mIvStoreAdMobAppInstall != null)
                    holder.mIvStoreAdMobAppInstall.setVisibility(View.GONE);
                holder.mTvStoreAdMobAppInstall.setVisibility(View.VISIBLE);
                holder.mTvStoreAdMobAppInstall.setText(nativeAppInstallAd.getStore());
                holder.mNativeAppInstallAdView.setStoreView(holder.mTvStoreAdMobAppInstall);
            }
        } catch (Exception ignored) {}
        // Bound after all asset views are set on the ad view, so the ad is tied to the views
        // registered above.
        holder.mNativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
        // Each render logs an impression, so binding the same ad again logs again.
        logImpression();
        return holder.mNativeAppInstallAdView;
    }

    @Override
    public void unregisterView() {
        // we don't need do this
    }

    /**
     * Fills the same assets as the recycler path, but only the call to action, icon and image are
     * registered with the ad view; the other views only change text and visibility. It also drives
     * the optional view switcher.
     */
    @Override
    public View renderViewHolder(final NativeAdViewHolder nativeAdViewHolder) {
        super.renderViewHolder(nativeAdViewHolder);
        nativeAdViewHolder.mNativeAppInstallAdView.setVisibility(View.VISIBLE);
        if (nativeAdViewHolder.mTvBodyAdMobAppInstall != null) {
            if (TextUtils.isEmpty(nativeAppInstallAd.getBody())) {
                nativeAdViewHolder.mTvBodyAdMobAppInstall.setVisibility(View.GONE);
            } else {
                nativeAdViewHolder.mTvBodyAdMobAppInstall.setText(nativeAppInstallAd.getBody());
                nativeAdViewHolder.mTvBodyAdMobAppInstall.setVisibility(View.VISIBLE);
            }
        }
        nativeAdViewHolder.mTvCallToActionAdMobAppInstall.setText(nativeAppInstallAd.getCallToAction());
        nativeAdViewHolder.mNativeAppInstallAdView.setCallToActionView(nativeAdViewHolder.mTvCallToActionAdMobAppInstall);
        nativeAdViewHolder.mTvHeadlineAdMobAppInstall.setText(nativeAppInstallAd.getHeadline());
        nativeAdViewHolder.mIvIconAdMobAppInstall.setImageUrl(nativeAppInstallAd.getIcon().getUri().toString(), VLCoreApplication.getInstance().getImageLoader());
        nativeAdViewHolder.mNativeAppInstallAdView.setIconView(nativeAdViewHolder.mIvIconAdMobAppInstall);
        if (nativeAdViewHolder.mIvImageAdMobAppInstall != null) {
            if (nativeAppInstallAd.getImages() != null && !nativeAppInstallAd.getImages().isEmpty()) {
                nativeAdViewHolder.mIvImageAdMobAppInstall.setImageUrl(nativeAppInstallAd.getImages().get(0).getUri().toString(), VLCoreApplication.getInstance().getImageLoader());
                nativeAdViewHolder.mIvImageAdMobAppInstall.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mNativeAppInstallAdView.setImageView(nativeAdViewHolder.mIvImageAdMobAppInstall);
            } else {
                nativeAdViewHolder.mIvImageAdMobAppInstall.setVisibility(View.GONE);
                nativeAdViewHolder.mNativeAppInstallAdView.setImageView(null);
            }
        }
        if (nativeAdViewHolder.mTvPriceAdMobAppInstall != null) {
            if (TextUtils.isEmpty(nativeAppInstallAd.getPrice())) {
                nativeAdViewHolder.mTvPriceAdMobAppInstall.setVisibility(View.GONE);
            } else {
                nativeAdViewHolder.mTvPriceAdMobAppInstall.setText(nativeAppInstallAd.getPrice());
                nativeAdViewHolder.mTvPriceAdMobAppInstall.setVisibility(View.VISIBLE);
            }
        }
        if (nativeAdViewHolder.mLlStarAdMobAppInstall != null) {
            if (nativeAppInstallAd.getStarRating() == null) {
                nativeAdViewHolder.mLlStarAdMobAppInstall.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < nativeAdViewHolder.mLlStarAdMobAppInstall.getChildCount(); i++) {
                    SelectableStarView v = (SelectableStarView) nativeAdViewHolder.mLlStarAdMobAppInstall.getChildAt(i);
                    if (nativeAppInstallAd.getStarRating() > i + 0.5)
                        v.select();
                    else
                        v.deselect();
                }
                nativeAdViewHolder.mLlStarAdMobAppInstall.setVisibility(View.VISIBLE);
            }
        }
        try {
            if (nativeAdViewHolder.mIvStoreAdMobAppInstall != null && "Google Play".equalsIgnoreCase(nativeAppInstallAd.getStore().toString())) {
                nativeAdViewHolder.mIvStoreAdMobAppInstall.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mTvStoreAdMobAppInstall.setVisibility(View.GONE);
            } else {
                if (nativeAdViewHolder.mIvStoreAdMobAppInstall != null) {
                    nativeAdViewHolder.mIvStoreAdMobAppInstall.setVisibility(View.GONE);
                }
                nativeAdViewHolder.mTvStoreAdMobAppInstall.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mTvStoreAdMobAppInstall.setText(nativeAppInstallAd.getStore());
            }
        } catch (Exception ignored) {}
        nativeAdViewHolder.mNativeAppInstallAdView.setNativeAd(nativeAppInstallAd);

        // The listener keeps the switcher's timer in step with attachment: it cancels the timer on
        // detach and starts a new one on reattach.
        if (nativeAdViewHolder.mViewSwitcherAdMobAppInstall != null) {
            nativeAdViewHolder.mViewSwitcherAdMobAppInstall.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                // This initializer starts a timer as soon as the listener is created, before the
                // view is attached.
                private Timer timer = startSwitcherTimer(nativeAdViewHolder);

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (timer == null)
                        timer = startSwitcherTimer(nativeAdViewHolder);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Cancelling stops further showNext posts after detach, and the null lets the
                    // next attach start a fresh timer.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            });
        }
        logImpression();
        return nativeAdViewHolder.mNativeAppInstallAdView;
    }

    /**
     * The Timer thread ticks every 2500 ms after an initial 2500 ms delay. Each tick posts
     * showNext to the switcher, so the view changes on the UI thread rather than on the timer
     * thread. The caller owns the returned Timer and must cancel it.
     */
    private Timer startSwitcherTimer(final NativeAdViewHolder nativeAdViewHolder) {
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                nativeAdViewHolder.mViewSwitcherAdMobAppInstall.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdViewHolder.mViewSwitcherAdMobAppInstall.showNext();
                    }
                });
            }
        }, 2500, 2500);
        return timer;
    }

    @Override
    public void logClick(String... tags) {
        // Combines the caller's tags with App Install through ArrayUtils.extend before the base
        // class logs the click.
        super.logClick(ArrayUtils.extend(tags, "App Install"));
    }

    @Override
    public void logImpression(String... tags) {
        super.logImpression(ArrayUtils.extend(tags, "App Install"));
    }

    @Override
    public void logUnsuccessfulClick(String... tags) {
        super.logUnsuccessfulClick(ArrayUtils.extend(tags, "App Install"));
    }
}
