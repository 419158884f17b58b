/*
 * Adds banner load-tracker updates to VLBanner's success and failure reports, after the listener
 * has been notified, for the SDK-backed banners.
 */
package pelmelin.core.advertisement.banner.model;

import pelmelin.core.advertisement.AdStatTracker;

public abstract class WebBanner extends VLBanner {

    public WebBanner(String placementId, VLBannerListener bannerListener) {
        super(placementId, bannerListener);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        AdStatTracker.getBannerTracker().onAdLoaded(placementId);
    }

    @Override
    public void onError() {
        super.onError();
        AdStatTracker.getBannerTracker().onLoadFailed(placementId);
    }
}
