/*
 * Wraps a Google Mobile Ads native content ad so it can be shown through the shared scheduled-ad
 * base type. Each renderViewHolder overload fills the content container of one holder kind. It
 * sets the ad's headline, body, logo, call to action, first image and advertiser, and hides
 * optional asset views the ad lacks. It then attaches the ad to the container and logs an
 * impression. The simpler holder kind may also carry a view switcher, which a timer flips every
 * 2.5 seconds until unregisterView or the next render cancels it. Impression, click and
 * failed-click logs all pass through overrides that add the "Content" filter.
 */
package pelmelin.core.advertisement.nativead.model;

import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Timer;
import java.util.TimerTask;

import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ArrayUtils;

public class AdMobNativeContentAd
        extends ScheduledNativeAd {

    /**
     * Lifetime handed to the base constructor: 3600000 ms, which is one hour.
     */
    private static final long EXPIRE_MS = 3600000;

    private final NativeContentAd nativeContentAd;

    /**
     * Drives the view switcher animation. It is created only by the NativeAdViewHolder render when
     * that holder has a switcher, and is null otherwise or after unregisterView.
     */
    private Timer switcherTimer;

    public AdMobNativeContentAd(NativeContentAd nativeContentAd) {
        super(EXPIRE_MS);

        this.nativeContentAd = nativeContentAd;
    }

    /**
     * Only the switcher timer is stopped here; unlike the Facebook wrapper, no view is unregistered.
     */
    @Override
    public void unregisterView() {
        if (switcherTimer != null) {
            switcherTimer.cancel();
            switcherTimer = null;
        }
    }

    /**
     * Binds the ad into a recycler holder. Headline and body views are always present and
     * registered. The other four assets are bound only when the holder has a view for them, and an
     * asset the ad lacks is hidden and unregistered.
     */
    @Override
    public View renderViewHolder(NativeAdRecyclerViewHolder holder) {
        super.renderViewHolder(holder);
        holder.mNativeContentAdView.setVisibility(View.VISIBLE);

        holder.mTvHeadlineAdMobContent.setText(nativeContentAd.getHeadline());
        holder.mNativeContentAdView.setHeadlineView(holder.mTvHeadlineAdMobContent);

        holder.mTvBodyAdMobContent.setText(nativeContentAd.getBody());
        holder.mNativeContentAdView.setBodyView(holder.mTvBodyAdMobContent);


        // A null logo hides the image and clears the logo view, so the container does not map a
        // hidden view to an asset. A present logo is loaded by URI through the application's
        // shared image loader.
        if (holder.mIvLogoAdMobContent != null) {
            if (nativeContentAd.getLogo() == null) {
                holder.mIvLogoAdMobContent.setVisibility(View.GONE);
                holder.mNativeContentAdView.setLogoView(null);
            } else {
                holder.mIvLogoAdMobContent.setVisibility(View.VISIBLE);
                holder.mIvLogoAdMobContent.setImageUrl(nativeContentAd.getLogo().getUri().toString(),
                        VLCoreApplication.getInstance().getImageLoader());
                holder.mNativeContentAdView.setLogoView(holder.mIvLogoAdMobContent);
            }
        }

        if (holder.mTvCallToActionAdMobContent != null) {
            // TextUtils.isEmpty treats both null and "" as missing, so either one hides the
            // button.
            if (TextUtils.isEmpty(nativeContentAd.getCallToAction())) {
                holder.mTvCallToActionAdMobContent.setVisibility(View.GONE);
                holder.mNativeContentAdView.setCallToActionView(null);
            } else {
                holder.mTvCallToActionAdMobContent.setVisibility(View.VISIBLE);
                holder.mTvCallToActionAdMobContent.setText(nativeContentAd.getCallToAction());
                holder.mNativeContentAdView.setCallToActionView(holder.mTvCallToActionAdMobContent);
            }
        }

        if (holder.mIvImageAdMobContent != null) {
            // Only the first image is shown, and a null or empty list hides the image view. Both
            // checks are needed because calling isEmpty on a null list would throw.
            if (nativeContentAd.getImages() == null || nativeContentAd.getImages().isEmpty()) {
                holder.mIvImageAdMobContent.setVisibility(View.GONE);
                holder.mNativeContentAdView.setImageView(null);
            } else {
                holder.mIvImageAdMobContent.setVisibility(View.VISIBLE);
                holder.mIvImageAdMobContent.setImageUrl(((NativeAd.Image) nativeContentAd.getImages().get(0)).getUri().toString(),
                        VLCoreApplication.getInstance().getImageLoader());
                holder.mNativeContentAdView.setImageView(holder.mIvImageAdMobContent);
            }
        }

        if (holder.mTvAdvertiserAdMobContent != null) {
            if (TextUtils.isEmpty(nativeContentAd.getAdvertiser())) {
                holder.mTvAdvertiserAdMobContent.setVisibility(View.GONE);
                holder.mNativeContentAdView.setAdvertiserView(null);
            } else {
                holder.mTvAdvertiserAdMobContent.setVisibility(View.VISIBLE);
                holder.mTvAdvertiserAdMobContent.setText(nativeContentAd.getAdvertiser());
                holder.mNativeContentAdView.setAdvertiserView(holder.mTvAdvertiserAdMobContent);
            }
        }

        // The ad is attached to the container after the asset views are registered with it, so
        // the container knows which child shows which asset.
        holder.mNativeContentAdView.setNativeAd(nativeContentAd);

        // An impression is logged on every render, tagged "Content" by the override below, rather
        // than when the SDK reports one.
        logImpression();
        return holder.mNativeContentAdView;
    }

    /**
     * Binds the ad into the simpler holder kind. Unlike the recycler overload, headline and body
     * text are set without registering their views with the container. An empty advertiser is only
     * hidden, not unregistered.
     */
    @Override
    public View renderViewHolder(final NativeAdViewHolder nativeAdViewHolder) {
        super.renderViewHolder(nativeAdViewHolder);
        nativeAdViewHolder.mNativeContentAdView.setVisibility(View.VISIBLE);

        nativeAdViewHolder.mTvHeadlineAdMobContent.setText(nativeContentAd.getHeadline());

        nativeAdViewHolder.mTvBodyAdMobContent.setText(nativeContentAd.getBody());

        if (nativeAdViewHolder.mIvLogoAdMobContent != null) {
            if (nativeContentAd.getLogo() == null) {
                nativeAdViewHolder.mIvLogoAdMobContent.setVisibility(View.GONE);
                nativeAdViewHolder.mNativeContentAdView.setLogoView(null);
            } else {
                nativeAdViewHolder.mIvLogoAdMobContent.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mIvLogoAdMobContent.setImageUrl(nativeContentAd.getLogo().getUri().toString(),
                        VLCoreApplication.getInstance().getImageLoader());
                nativeAdViewHolder.mNativeContentAdView.setLogoView(nativeAdViewHolder.mIvLogoAdMobContent);
            }
        }

        if (nativeAdViewHolder.mTvCallToActionAdMobContent != null) {
            if (TextUtils.isEmpty(nativeContentAd.getCallToAction())) {
                nativeAdViewHolder.mTvCallToActionAdMobContent.setVisibility(View.GONE);
                nativeAdViewHolder.mNativeContentAdView.setCallToActionView(null);
            } else {
                nativeAdViewHolder.mTvCallToActionAdMobContent.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mTvCallToActionAdMobContent.setText(nativeContentAd.getCallToAction());
                nativeAdViewHolder.mNativeContentAdView.setCallToActionView(nativeAdViewHolder.mTvCallToActionAdMobContent);
            }
        }

        if (nativeAdViewHolder.mIvImageAdMobContent != null) {
            if (nativeContentAd.getImages() == null || nativeContentAd.getImages().isEmpty()) {
                nativeAdViewHolder.mIvImageAdMobContent.setVisibility(View.GONE);
                nativeAdViewHolder.mNativeContentAdView.setImageView(null);
            } else {
                nativeAdViewHolder.mIvImageAdMobContent.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mIvImageAdMobContent.setImageUrl(((NativeAd.Image) nativeContentAd.getImages().get(0)).getUri().toString(),
                        VLCoreApplication.getInstance().getImageLoader());
                nativeAdViewHolder.mNativeContentAdView.setImageView(nativeAdViewHolder.mIvImageAdMobContent);
            }
        }

        if (nativeAdViewHolder.mTvAdvertiserAdMobContent != null) {
            if (TextUtils.isEmpty(nativeContentAd.getAdvertiser())) {
                nativeAdViewHolder.mTvAdvertiserAdMobContent.setVisibility(View.GONE);
            } else {
                nativeAdViewHolder.mTvAdvertiserAdMobContent.setVisibility(View.VISIBLE);
                nativeAdViewHolder.mTvAdvertiserAdMobContent.setText(nativeContentAd.getAdvertiser());
            }
        }

        nativeAdViewHolder.mNativeContentAdView.setNativeAd(nativeContentAd);

        // A previous timer is cancelled before a new one is made, so binding the same ad again
        // does not leave two timers flipping the switcher.
        if (nativeAdViewHolder.mViewSwitcherAdMobContent != null) {
            if (switcherTimer != null) {
                switcherTimer.cancel();
            }
            switcherTimer = new Timer();
            // The first flip comes after 2500 ms, then one every 2500 ms. Timer tasks run on the
            // timer's background thread, so showNext is posted to the switcher's UI thread queue
            // instead of being called directly.
            switcherTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    nativeAdViewHolder.mViewSwitcherAdMobContent.post(new Runnable() {
                        @Override
                        public void run() {
                            nativeAdViewHolder.mViewSwitcherAdMobContent.showNext();
                        }
                    });
                }
            }, 2500, 2500);
        }

        logImpression();
        return nativeAdViewHolder.mNativeContentAdView;
    }

    /**
     * Each log override adds the "Content" filter to whatever filters the caller gave before
     * handing them to the base class.
     */
    @Override
    public void logClick(String... filters) {
        super.logClick(ArrayUtils.extend(filters, "Content"));
    }

    @Override
    public void logImpression(String... filters) {
        super.logImpression(ArrayUtils.extend(filters, "Content"));
    }

    @Override
    public void logUnsuccessfulClick(String... filters) {
        super.logUnsuccessfulClick(ArrayUtils.extend(filters, "Content"));
    }

}
