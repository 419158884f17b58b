/*
 * Wraps a Facebook Audience Network AdView of 50 dp height as a banner and acts as its listener.
 * SDK errors, loads, clicks and impressions go to VLBanner's onError, onAdLoaded, logClick and
 * logImpression. load() starts the SDK request, and render() adds the view to a container.
 */
package pelmelin.core.advertisement.banner.model;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;

public class FacebookBanner extends WebBanner implements AdListener {

    private final AdView mAdView;

    public FacebookBanner(Context context, BannerMetadata metadata, VLBannerListener listener) {
        super(metadata.placementId, listener);

        mAdView = new AdView(context, metadata.placementId, AdSize.BANNER_HEIGHT_50);
        mAdView.setAdListener(this);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        onError();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Goes through WebBanner's no-argument onAdLoaded, so the listener is notified and the
        // load tracker is updated.
        super.onAdLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) {
        logClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // This SDK callback and displayBanner both log impressions; VLBanner's impressionRecorded
        // flag keeps only the first.
        logImpression();
    }

    @Override
    public void destroy() {
        mAdView.destroy();
    }

    @Override
    protected BannerAdProviderType getProvider() {
        return BannerAdProviderType.FACEBOOK;
    }

    @Override
    public void load() {
        Log.d("VLBanner", "Loading Ad " + getClass().getSimpleName() + "@" + hashCode());
        mAdView.loadAd();
    }

    @Override
    protected void render(ViewGroup container) {
        container.addView(mAdView);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
