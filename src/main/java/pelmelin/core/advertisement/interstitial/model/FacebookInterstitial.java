/*
 * Loads a Facebook Audience Network interstitial as soon as it is built, with the object acting as
 * its own listener. It follows the same path as the AdMob variant: an error calls onError, a load
 * shows the ad at once when immediate and then reports success, the SDK's impression logging
 * counts as an impression, and a click counts as a click. The displayed and dismissed events are
 * ignored. Once destroy drops the ad reference, load and error callbacks do nothing.
 */
package pelmelin.core.advertisement.interstitial.model;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.InterstitialAdProviderType;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialMetadata;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;
import pelmelin.core.app.VLCoreApplication;

public class FacebookInterstitial extends WebInterstitial implements InterstitialAdListener {

    private com.facebook.ads.InterstitialAd interstitialAd;

    public FacebookInterstitial(Activity activity, InterstitialMetadata interstitialMetadata, InterstitialCallbacks listener, StaticAdBoardAddress boardAddress, String entrance, int page, boolean immediate) {
        super(interstitialMetadata.placementId, listener, boardAddress, entrance, page, immediate);
        // The placement id is given to the SDK here, and loading starts before the constructor
        // returns.
        interstitialAd = new com.facebook.ads.InterstitialAd(activity, placementId);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void show() {
        // Showing needs both an uncancelled instance and a non-empty session user id; otherwise no
        // analytics events are sent.
        if (!isCancelled() && !TextUtils.isEmpty(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId())) {
            interstitialAd.show();
            VLCoreApplication.getInstance().sendGAEvent("Ads", "InterstitialShown", "Facebook", 1L);
            VLCoreApplication.getInstance().sendFlurryEvent("AdInterstitialShown", "From", "Facebook");
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            setCancelled();
            // The SDK ad is destroyed before its reference is dropped, so its resources are
            // released and later callbacks hit the null checks.
            interstitialAd.destroy();
            interstitialAd = null;
            setCancelled();
        }
    }

    @Override
    protected InterstitialAdProviderType getProvider() {
        return InterstitialAdProviderType.FACEBOOK;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // After destroy the reference is null, so a late error is not reported.
        if (interstitialAd != null) {
            onError();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAd != null) {
            if (!isCancelled() && isImmediate()) {
                show();
            }
            // This calls the inherited no-argument onAdLoaded, which is a separate overload from
            // this SDK callback.
            FacebookInterstitial.this.onAdLoaded();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        logClick(placementId);
    }

    /**
     * The SDK's impression logging, not onInterstitialDisplayed, is what feeds logImpression.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        logImpression(placementId);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
