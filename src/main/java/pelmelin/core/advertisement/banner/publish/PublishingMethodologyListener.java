/*
 * Callback that receives the banner a publishing methodology has loaded.
 */
package pelmelin.core.advertisement.banner.publish;

import pelmelin.core.advertisement.banner.model.VLBanner;

public interface PublishingMethodologyListener {
    void onBannerDecided(VLBanner banner);
}
