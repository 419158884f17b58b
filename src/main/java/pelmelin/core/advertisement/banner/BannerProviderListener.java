/*
 * Callbacks through which BannerProvider delivers a loaded banner or reports failure.
 */
package pelmelin.core.advertisement.banner;

import pelmelin.core.advertisement.banner.model.VLBanner;

public interface BannerProviderListener {
    void onBannerLoaded(VLBanner banner);

    void onBannerLoadFailed();
}
