/*
 * Shows a banner built from a native ad taken from the app's native ad provider. The metadata
 * constructor leaves the ad null until load() fetches it by placement id. load() reports loaded or
 * failed after 250 ms. render() inflates the native banner layout and fills it through a view
 * holder. The lifecycle calls pass to the native ad, and the banner-level click, impression and
 * unused-load logging is switched off.
 */
package pelmelin.core.advertisement.banner.model;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.app.VLCoreApplication;

public class NativeBanner extends VLBanner {

    private final BannerAdProviderType provider;
    private ScheduledNativeAd nativeAd;

    public NativeBanner(BannerMetadata metadata, VLBannerListener listener) {
        super(metadata.placementId, listener);
        this.provider = metadata.provider;
    }

    /**
     * This constructor takes a ready ad, but a later load() replaces it with whatever the provider
     * returns.
     */
    public NativeBanner(String placementId, ScheduledNativeAd ad, BannerAdProviderType providerType, VLBannerListener listener) {
        super(placementId, listener);
        this.nativeAd = ad;
        this.provider = providerType;
    }

    @Override
    protected void render(ViewGroup container) {
        View nativeAdLayout = LayoutInflater.from(container.getContext()).inflate(VLCoreSDK.layout.view_native_banner, container, false);
        final NativeAdRecyclerViewHolder holder = new NativeAdRecyclerViewHolder(nativeAdLayout);
        // Every view starts hidden. If rendering throws, they are hidden again, and the holder is
        // never added to the container, so only the delayed onError reaches the listener.
        holder.hideAll();
        try {
            nativeAd.renderViewHolder(holder);
            container.addView(holder.itemView);
        } catch (Exception e) {
            holder.hideAll();
            // Rendering failed, report the ad as failed
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onError();
                }
            }, 250);
        }
    }

    @Override
    public void load() {
        nativeAd = VLCoreApplication.getInstance().getNativeAdProvider().getAd(placementId);
        Handler handler = new Handler();
        // A null from the provider means no native ad is available for this placement, and it
        // turns into a load failure.
        if (nativeAd == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onError();
                }
            }, 250);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAdLoaded();
                }
            }, 250);
        }

    }

    @Override
    public boolean isDisplayed() {
        // Display state comes from the native ad rather than VLBanner's impression flag, which
        // stays false because logImpression here does nothing.
        return nativeAd.isDisplayed();
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void pause() {
        if (nativeAd != null) {
            nativeAd.pause();
        }
    }

    @Override
    public void resume() {
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    public void logUnusedLoad() {
        // No banner logging for native banners.
    }

    @Override
    protected BannerAdProviderType getProvider() {
        return provider;
    }

    @Override
    protected void logClick(String... extraDimensions) {
        // No banner logging for native banners.
    }


    @Override
    protected void logImpression(String... extraDimensions) {
        // No banner logging for native banners.
    }

}
