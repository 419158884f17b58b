/*
 * Adds the network placement id to the base interstitial and reports each load result to the
 * interstitial stat tracker, after the base class has handled the callbacks. A load that finishes
 * after cancellation is also logged as unused.
 */
package pelmelin.core.advertisement.interstitial.model;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;

public abstract class WebInterstitial extends VLInterstitial {

    protected final String placementId;

    public WebInterstitial(String pId, InterstitialCallbacks listener, StaticAdBoardAddress boardAddress, String entrance, int page, boolean immediate) {
        super(listener, boardAddress, entrance, page, immediate);
        placementId = pId;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The tracker is told about every load, even a cancelled one, since the base call's
        // cancellation check does not apply here.
        AdStatTracker.getInterstitialTracker().onAdLoaded(placementId);
        if (isCancelled()) {
            // A load whose instance was cancelled before it finished was never shown, so it is
            // logged as unused.
            logUnusedLoad(placementId);
        }
    }

    @Override
    public void onError() {
        super.onError();
        AdStatTracker.getInterstitialTracker().onLoadFailed(placementId);
    }
}
