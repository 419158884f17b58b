package pelmelin.core.advertisement.interstitial.publish;

import android.app.Activity;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.interstitial.model.VLInterstitial;

/**
 * An interstitial publishing methodology that never displays an interstitial ad.
 */
public class BlankInterstitialPublishingMethodology extends InterstitialPublishingMethodology {
    /**
     * Always returns null without touching the attempt list, so callers of showInterstitial must
     * treat null as "nothing shown".
     */
    @Override
    public VLInterstitial showInterstitial(Activity activity,
                                         StaticAdBoardAddress boardAddress,
                                         String boardRequestId, int numberOfActivityPassed) {
        // do not display anything
        return null;
    }
}
