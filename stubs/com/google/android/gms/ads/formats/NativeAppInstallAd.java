// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd (play-services-ads): the plain
// placeholder app-install ad (headline "Ad", a short body, an "Open" button and a grey icon; no
// images, price, rating or store).
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd() {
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

    public Image getIcon() {
        return PLACEHOLDER_ICON;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public CharSequence getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public CharSequence getStore() {
        return null;
    }
}
