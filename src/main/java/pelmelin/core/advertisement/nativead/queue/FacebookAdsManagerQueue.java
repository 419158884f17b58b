package pelmelin.core.advertisement.nativead.queue;

import android.content.Context;

import pelmelin.core.adconfig.nativead.queue.NativeAdQueueConfig;

/**
 * Queue for FACEBOOK_ADS_MANAGER placements. It loads the same way as the plain Facebook queue,
 * one ad per load.
 */
public class FacebookAdsManagerQueue extends FacebookNativeAdQueue {

    public FacebookAdsManagerQueue(Context context, NativeAdQueueConfig config) {
        super(context, config);
    }
}
