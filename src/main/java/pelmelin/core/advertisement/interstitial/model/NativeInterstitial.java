/*
 * Serves an interstitial from the app's own native ad provider instead of a network SDK. On
 * construction it tries to reserve the placement. If that works, it keeps a runnable that opens
 * NativeInterstitialActivity, shows it at once when immediate, and reports success 100 ms later.
 * If the reservation fails, it reports an error after the same delay. The provider type comes from
 * the metadata, so this one class can stand for several providers in the statistics.
 */
package pelmelin.core.advertisement.interstitial.model;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.InterstitialAdProviderType;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialMetadata;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;
import pelmelin.core.advertisement.interstitial.NativeInterstitialActivity;
import pelmelin.core.app.VLCoreApplication;

public class NativeInterstitial extends VLInterstitial {

    private Runnable interstitialRunnable;
    private InterstitialAdProviderType provider;

    public NativeInterstitial(Activity activity, InterstitialMetadata interstitialMetadata, InterstitialCallbacks listener, StaticAdBoardAddress boardAddress, String entrance, int page, boolean immediate) {
        super(listener, boardAddress, entrance, page, immediate);
        provider = interstitialMetadata.provider;
        // The runnable is created only when the reservation succeeds; it stays null otherwise,
        // which is what show checks.
        if (VLCoreApplication.getInstance().getNativeAdProvider().reserve(interstitialMetadata.placementId)) {
            interstitialRunnable = new Runnable() {
                @Override
                public void run() {
                    NativeInterstitialActivity.startActivity(activity, boardAddress, entrance, page);
                }
            };
            if (immediate) {
                show();
            }
            // The no-argument Handler posts to the constructing thread's looper, so the
            // constructor must run on a looper thread. The 100 ms delay makes the result arrive
            // after the constructor has returned. Calling destroy within that window cancels the
            // instance, which silences the callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAdLoaded();
                }
            }, 100);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onError();
                }
            }, 100);
        }
    }

    @Override
    public void show() {
        // A null runnable, after a failed reservation or after destroy, means there is nothing to
        // show.
        if (interstitialRunnable != null && !TextUtils.isEmpty(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId())) {
            interstitialRunnable.run();
        }
    }

    @Override
    public void destroy() {
        interstitialRunnable = null;
        setCancelled();
    }

    @Override
    protected InterstitialAdProviderType getProvider() {
        return provider;
    }
}
