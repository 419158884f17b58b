package pelmelin.core.advertisement.nativead.queue;

import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;

/**
 * Preloaded native ads of one placement, as NativeAdProvider sees them.
 */
public interface INativeAdQueue {
    ScheduledNativeAd popAd();

    ScheduledNativeAd popAdTransient();

    void destroy();

    void resize(int initial, int min, int max);

    NativeAdProviderType getType();

    boolean isEmpty();

    boolean hasTransientAds();
}
