/*
 * Connects a banner publishing methodology to a view on screen and follows the screen lifecycle.
 * The constructor registers the board as the methodology's listener. resume starts a new load
 * round, pause cancels pending provider callbacks, and each banner the methodology reports
 * replaces the one shown in the parent view. The current banner is the only changing state, and it
 * is paused, resumed and destroyed along with the board.
 */
package pelmelin.core.advertisement.board;

import android.app.Activity;
import android.view.ViewGroup;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardStyle;
import pelmelin.core.advertisement.banner.model.VLBanner;
import pelmelin.core.advertisement.banner.publish.BannerPublishingMethodology;
import pelmelin.core.advertisement.banner.publish.PublishingMethodologyListener;
import pelmelin.core.advertisement.log.AdLogger;

public class BannerAdBoard extends StaticAdBoard implements PublishingMethodologyListener {

    private final Activity activity;
    private final ViewGroup parentView;

    private final BannerPublishingMethodology publishingMethodology;
    private VLBanner banner;

    protected BannerAdBoard(
            StaticAdBoardStyle style,
            StaticAdBoardAddress address,
            Activity activity,
            ViewGroup parentView,
            BannerPublishingMethodology publishingMethodology) {
        super(style, address);

        this.publishingMethodology = publishingMethodology;
        // Registration happens here so the listener is set before any load can report a banner.
        publishingMethodology.setListener(this);

        this.activity = activity;
        this.parentView = parentView;
    }

    @Override
    public void pause() {
        AdLogger.log(
                2,
                toString() + " is paused");

        if (banner != null) {
            banner.pause();
        }

        publishingMethodology.cancel();
    }

    @Override
    public void resume() {
        AdLogger.log(
                2,
                toString() + " is resumed");

        AdLogger.log(
                4,
                "Trying to display next banner on " + toString());

        if (banner != null) {
            banner.resume();
        }

        // Clearing the attempts first lets every configured banner be tried again. cancel in pause
        // left the methodology in refresh mode, so this round considers only refresh-enabled
        // banners.
        publishingMethodology.reset();
        publishingMethodology.loadNextAd(activity);
    }

    @Override
    public void destroy() {
        AdLogger.log(
                2,
                toString() + " is destroyed");

        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onBannerDecided(VLBanner banner) {
        // The previous banner is destroyed and its views removed before the new one is displayed,
        // so old banner views do not stay in the container.
        if (this.banner != null) {
            this.banner.destroy();
            parentView.removeAllViews();
        }

        this.banner = banner;

        banner.displayBanner(parentView, getAddress());

        AdLogger.log(
                4,
                banner + " is displayed on " + toString());
    }

    @Override
    public String toString() {
        return "BannerAdBoard@" + getAddress();
    }

}
