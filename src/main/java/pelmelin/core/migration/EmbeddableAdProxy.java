/*
 * Manages the banner for one screen, placing either a new-SDK embeddable ad board or the older
 * static ad board into a holder view, based on AdSDKManager's flag. The caller runs prepare first,
 * then forwards lifecycle events. resume and pause reach only the static board, while destroy
 * clears the holder and destroys the static board.
 */
package pelmelin.core.migration;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import tr.com.pelmelin.ads.embeddable.EmbeddableAdBoard;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManager;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.board.StaticAdBoard;
import pelmelin.core.app.VLCoreApplication;

public class EmbeddableAdProxy {

    private EmbeddableAdBoard mEmbeddableAdBoard;
    private StaticAdBoard mStaticAdBoard;
    private ViewGroup mBannerHolder;

    /**
     * The holder is stored before the early return so destroy() can still clear it for excluded
     * addresses.
     */
    public void prepare(final FragmentActivity activity, final ViewGroup bannerHolder, final StaticAdBoardAddress staticAdBoardAddress) {
        mBannerHolder = bannerHolder;

        if (staticAdBoardAddress == StaticAdBoardAddress.EXCLUDE || mBannerHolder == null) {
            return;
        }

        final boolean useNewSdk = AdSDKManager.getInstance(activity).isNewSdkEnabled();

        if (useNewSdk) {
            try {
                // The enum constant's name is the lookup key; an unknown address throws
                // AddressNotFoundException.
                mEmbeddableAdBoard = VLCoreApplication.getInstance().getEmbeddableAdManager().createAdBoardFor(staticAdBoardAddress.name(), mBannerHolder, activity);
                mEmbeddableAdBoard.loadAd();
            } catch (EmbeddableAdManager.AddressNotFoundException e) {
                // No ad board is configured for this address; show nothing.
            }
        } else {
            mStaticAdBoard = StaticAdBoard.getInstance(activity, mBannerHolder, staticAdBoardAddress);
        }
    }

    /**
     * Only the older static board is resumed; the embeddable board gets no resume or pause calls.
     */
    public void resume() {
        if (mStaticAdBoard != null) {
            mStaticAdBoard.resume();
        }
    }

    public void pause() {
        if (mStaticAdBoard != null) {
            mStaticAdBoard.pause();
        }
    }

    /**
     * Views are removed from the holder whichever SDK filled it.
     */
    public void destroy() {
        if (mBannerHolder != null) {
            mBannerHolder.removeAllViews();
        }

        if (mStaticAdBoard != null) {
            mStaticAdBoard.destroy();
            mStaticAdBoard = null;
        }
    }
}
