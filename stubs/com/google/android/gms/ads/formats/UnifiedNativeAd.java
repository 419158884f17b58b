// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd (play-services-ads): the plain placeholder
// native ad (headline "Ad", a short body, an "Open" button and a grey icon; no images or rating).
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd extends NativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public UnifiedNativeAd() {
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return null;
    }

    public Image getIcon() {
        return PLACEHOLDER_ICON;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }
}
