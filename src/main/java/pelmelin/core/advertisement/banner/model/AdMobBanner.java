/*
 * Wraps a Google Mobile Ads AdView as a banner. The constructor builds the view with a smart
 * banner size and forwards the SDK's listener callbacks to the inherited onError, logClick and
 * onAdLoaded. load() sends the request, render() adds the view to a container, and pause, resume
 * and destroy pass straight to the AdView.
 */
package pelmelin.core.advertisement.banner.model;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.util.ServerConfiguredSwitch;

public class AdMobBanner extends WebBanner {

    private final AdView mAdView;

    public AdMobBanner(Context context, BannerMetadata metadata, VLBannerListener listener) {
        super(metadata.placementId, listener);
        mAdView = new AdView(context);
        // The metadata's placementId is both the banner's key for listener callbacks and the AdMob
        // ad unit id.
        mAdView.setAdUnitId(metadata.placementId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                onError();
            }

            @Override
            public void onAdOpened() {
                logClick();
            }

            @Override
            public void onAdLoaded() {
                AdMobBanner.this.onAdLoaded();
            }
        });
        AdSize size = AdSize.SMART_BANNER;
        mAdView.setAdSize(size);
    }

    @Override
    protected void render(ViewGroup container) {
        container.addView(mAdView);
    }

    @Override
    public void destroy() {
        mAdView.destroy();
    }

    @Override
    protected BannerAdProviderType getProvider() {
        return BannerAdProviderType.ADMOB;
    }

    @Override
    public void load() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // When the server switch turns related ads off, the adapter gets the npa extra set to 1,
        // which asks AdMob for non-personalized ads.
        if (!ServerConfiguredSwitch.isRelatedAdsEnabled()) {
            Bundle b = new Bundle();
            b.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, b);
        }
        mAdView.loadAd(requestBuilder.build());

    }

    @Override
    public void resume() {
        mAdView.resume();
    }

    @Override
    public void pause() {
        mAdView.pause();
    }
}
