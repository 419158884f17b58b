/*
 * Each time the base queue runs the load runnable, this builds an AdMob AdLoader for the queue's
 * placement. The loader asks for app-install ads, content ads or both, according to the bit mask
 * given to the constructor. A loaded ad is wrapped in the matching model and passed to onAdLoaded,
 * a failure goes to onError with the AdMob error code, and clicks are logged on the wrapped ad.
 * The request asks for non-personalized ads when the related-ads switch is off.
 */
package pelmelin.core.advertisement.nativead.queue;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;
import pelmelin.core.advertisement.nativead.model.AdMobNativeAppInstallAd;
import pelmelin.core.advertisement.nativead.model.AdMobNativeContentAd;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.util.ServerConfiguredSwitch;

/**
 * Loads AdMob native ads of the formats given as bits: 1 app install, 2 content.
 */
public class AdMobNativeAdQueue extends NativeAdQueue {

    /**
     * These are the bit values tested against mFormats: 3 requests both formats, while 0 requests
     * neither and leaves the loader with only the ad listener.
     */
    private static final int FORMAT_APP_INSTALL = 1;
    private static final int FORMAT_CONTENT = 2;

    private final int mFormats;

    public AdMobNativeAdQueue(Context context, NativeAdQueueConfig config, int formats) {
        super(context, config);
        mFormats = formats;
    }

    @Override
    protected Runnable getLoadRunnable() {
        // Each call returns a new runnable with its own loaded slot, so clicks are logged on the
        // ad most recently delivered to that runnable.
        return new Runnable() {
            // The ad this load delivered; the AdMob models hook no click listener of their own.
            private ScheduledNativeAd loaded;

            @Override
            public void run() {
                AdLoader.Builder builder = new AdLoader.Builder(mContext, mPlacementId);
                if ((mFormats & FORMAT_APP_INSTALL) != 0) {
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            // loaded is set before onAdLoaded is called, so a click that arrives
                            // afterwards finds the wrapped ad.
                            loaded = new AdMobNativeAppInstallAd(ad);
                            onAdLoaded(loaded);
                        }
                    });
                }
                if ((mFormats & FORMAT_CONTENT) != 0) {
                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            loaded = new AdMobNativeContentAd(ad);
                            onAdLoaded(loaded);
                        }
                    });
                }
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        onError("AdMob error code " + errorCode);
                    }

                    @Override
                    public void onAdClicked() {
                        // A click that arrives before any ad has been delivered is ignored.
                        if (loaded != null) {
                            loaded.logClick();
                        }
                    }
                });

                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                // As for AdMob banners: non-personalized ads when related ads are off.
                if (!ServerConfiguredSwitch.isRelatedAdsEnabled()) {
                    Bundle b = new Bundle();
                    // An "npa" value of "1" in the AdMob network extras marks the request as
                    // non-personalized.
                    b.putString("npa", "1");
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, b);
                }
                // Each run sends one request through a freshly built loader, and the results
                // arrive later through the listeners set above.
                builder.build().loadAd(requestBuilder.build());
            }
        };
    }
}
