// Stand-in for Google Mobile Ads' formats.NativeContentAd (play-services-ads): the plain placeholder
// content ad (headline "Ad", a short body and an "Open" button; no logo, images or advertiser).
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd() {
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "Placeholder ad";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public Image getLogo() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public CharSequence getAdvertiser() {
        return null;
    }
}
