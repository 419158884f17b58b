/*
 * Loads a Google Mobile Ads interstitial for the placement as soon as the object is built, and
 * routes the SDK's callbacks into the shared base-class bookkeeping. A failed load goes to
 * onError. A successful load may show the ad at once when the instance is immediate, and then
 * reports success. The ad opening counts as an impression and the user leaving the app counts as a
 * click. After destroy, the instance is cancelled and holds no ad, so a load that finishes late is
 * ignored.
 */
package pelmelin.core.advertisement.interstitial.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.InterstitialAdProviderType;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialMetadata;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ServerConfiguredSwitch;

public class AdmobInterstitial extends WebInterstitial {

    private InterstitialAd interstitialAd;

    public AdmobInterstitial(Activity activity, InterstitialMetadata interstitialMetadata, InterstitialCallbacks listener, StaticAdBoardAddress boardAddress, String entrance, int page, boolean immediate) {
        super(interstitialMetadata.placementId, listener, boardAddress, entrance, page, immediate);

        // The listener and request are set up before loadAd at the end starts the load, so every
        // callback reaches the listener.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(placementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // The error code is not used; any failure is reported the same way, through
                // WebInterstitial.onError.
                super.onAdFailedToLoad(i);
                onError();
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is the only event recorded as a click here; logClick
                // counts just the first one.
                logClick(placementId);
            }

            @Override
            public void onAdOpened() {
                logImpression(placementId);
            }

            @Override
            public void onAdLoaded() {
                // The field is null only after destroy, so a load that completes after destroy
                // reports neither success nor an unused load.
                if (interstitialAd != null) {
                    // A non-immediate ad is not shown here; the caller has to call show after its
                    // success callback fires.
                    if (!isCancelled() && isImmediate()) {
                        show();
                    }
                    // The qualified call reaches the outer no-argument onAdLoaded rather than this
                    // listener method of the same name.
                    AdmobInterstitial.this.onAdLoaded();
                }
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        // With the switch off, the npa extra set to 1 asks AdMob for non-personalized ads.
        if (!ServerConfiguredSwitch.isRelatedAdsEnabled()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        interstitialAd.loadAd(builder.build());
    }

    @Override
    public void show() {
        // With no session user id, the ad is not shown and no analytics events are sent.
        if (!isCancelled() && !TextUtils.isEmpty(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId())) {
            interstitialAd.show();
            VLCoreApplication.getInstance().sendGAEvent("Ads", "InterstitialShown", "AdMob", 1L);
            VLCoreApplication.getInstance().sendFlurryEvent("AdInterstitialShown", "From", "AdMob");
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // This runs only while the ad is still held, so a second destroy call does nothing.
            setCancelled();
            interstitialAd = null;
        }
    }

    @Override
    protected InterstitialAdProviderType getProvider() {
        return InterstitialAdProviderType.ADMOB;
    }
}
