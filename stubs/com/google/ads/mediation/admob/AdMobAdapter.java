// Stand-in for Google Mobile Ads' AdMobAdapter (play-services-ads-lite): only its class names the
// network extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
