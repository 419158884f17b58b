/*
 * Publishes nothing: decideNextBanner always returns null, so loadNextAd never requests a banner,
 * and reset is overridden to keep no state.
 */
package pelmelin.core.advertisement.banner.publish;

import pelmelin.core.adconfig.banner.metadata.BannerMetadata;

public class BlankPublishingMethodology extends BannerPublishingMethodology {

    public BlankPublishingMethodology() {
        super(null);
    }

    @Override
    protected BannerMetadata decideNextBanner() {
        return null;
    }

    @Override
    public boolean isValidNativePlacementId(String placementId) {
        return false;
    }

    @Override
    public void reset() {

    }

}
