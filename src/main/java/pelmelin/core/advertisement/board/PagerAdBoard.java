/*
 * Shows one native ad in a pager layout inside the given container and forwards pause, resume and
 * destroy to that ad. The ad is created on the first resume. It is fetched for position 0 from the
 * publishing methodology, tagged with this board's address, inflated and bound. It is then kept as
 * the lifecycle that later calls go to.
 */
package pelmelin.core.advertisement.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardStyle;
import pelmelin.core.advertisement.model.AdLifecycle;
import pelmelin.core.advertisement.nativead.model.MergedScheduledNativeAd;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.publish.PublishingMethodology;
import pelmelin.core.advertisement.nativead.viewholder.PaginatedNativeAdViewHolder;

public class PagerAdBoard extends StaticAdBoard {

    private final Context context;
    private final ViewGroup parent;
    private final PublishingMethodology publishingMethodology;
    /**
     * Null until resume obtains an ad; while it is null, pause and destroy do nothing.
     */
    private AdLifecycle lifecycle;

    protected PagerAdBoard(StaticAdBoardStyle style, StaticAdBoardAddress address, Context context, ViewGroup parent, PublishingMethodology publishingMethodology) {
        super(style, address);
        this.context = context;
        this.parent = parent;
        this.publishingMethodology = publishingMethodology;
    }

    @Override
    public void pause() {
        if (lifecycle != null) {
            lifecycle.pause();
        }
    }

    @Override
    public void resume() {
        if (lifecycle != null) {
            lifecycle.resume();
        } else {
            ScheduledNativeAd ad = publishingMethodology.getNativeAdForAdPosition(0);
            // If no ad is available, nothing is inflated and lifecycle stays null, so the next
            // resume tries again.
            if (ad != null) {
                ad.setAdBoardAddress(getAddress());

                View view = LayoutInflater.from(context).inflate(VLCoreSDK.layout.item_native_ad_view_pager, parent, false);
                // Existing children are cleared so that the container holds only the new pager
                // view.
                parent.removeAllViews();
                parent.addView(view);

                // The cast requires the methodology to return a MergedScheduledNativeAd for this
                // board; any other ad type throws ClassCastException.
                new PaginatedNativeAdViewHolder(view).bindNativeAd((MergedScheduledNativeAd) ad);
            }
            lifecycle = ad;
        }
    }

    @Override
    public void destroy() {
        if (lifecycle != null) {
            lifecycle.destroy();
        }
    }
}
