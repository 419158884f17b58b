/*
 * Callback pair through which a banner reports load success or failure.
 */
package pelmelin.core.advertisement.banner.model;

public interface VLBannerListener {

    void onBannerLoaded(String pid, VLBanner b);

    void onBannerLoadFailed(String pid, VLBanner b);

}
