package pelmelin.core.advertisement.nativead.queue;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;
import pelmelin.core.advertisement.nativead.model.FacebookNativeAd;

/**
 * Loads Facebook native ads one at a time, or native banner ads when the queue's options say
 * nativeBanner.
 */
public class FacebookNativeAdQueue extends NativeAdQueue {

    private final JSONObject mOptions;

    public FacebookNativeAdQueue(Context context, NativeAdQueueConfig config) {
        super(context, config);
        mOptions = config.options;
    }

    @Override
    protected Runnable getLoadRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Options are read here, not when the runnable is made: the base constructor
                // schedules loads before mOptions is set.
                final NativeAdBase nativeAd = mOptions.optBoolean(NativeAdQueueConfig.KEY_OPTIONS_NATIVE_BANNER)
                        ? new NativeBannerAd(mContext, mPlacementId)
                        : new NativeAd(mContext, mPlacementId);
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        FacebookNativeAdQueue.this.onError(adError.getErrorCode() + "-" + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The wrapper sets itself as the ad's listener from here on.
                        FacebookNativeAdQueue.this.onAdLoaded(new FacebookNativeAd(nativeAd, false));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
            }
        };
    }
}
