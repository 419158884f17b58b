/*
 * Base type for ad boards tied to a fixed screen address, plus a factory that builds the concrete
 * board. getInstance looks up the configuration for the address in the application's ad config and
 * picks a subclass by its style. It pairs that subclass with a publishing methodology built from
 * the same configuration, and the subclasses supply pause, resume and destroy.
 */
package pelmelin.core.advertisement.board;

import android.app.Activity;
import android.view.ViewGroup;

import pelmelin.core.adconfig.board.BannerAdBoardConfiguration;
import pelmelin.core.adconfig.board.PagerAdBoardConfiguration;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardConfiguration;
import pelmelin.core.adconfig.board.StaticAdBoardStyle;
import pelmelin.core.advertisement.banner.publish.BannerPublishingMethodology;
import pelmelin.core.advertisement.model.AdLifecycle;
import pelmelin.core.advertisement.nativead.publish.PublishingMethodology;
import pelmelin.core.app.VLCoreApplication;

public abstract class StaticAdBoard implements AdLifecycle {
    public static StaticAdBoard getInstance(Activity activity, ViewGroup adBoardContainer, StaticAdBoardAddress address) {
        StaticAdBoardConfiguration configuration = VLCoreApplication.getInstance().getAdConfig().getAdBoardConfiguration(address);
        // The casts require a BANNER style to come with a BannerAdBoardConfiguration and a PAGER
        // style with a PagerAdBoardConfiguration; a mismatch throws ClassCastException.
        switch (configuration.style) {
            case BANNER:
                BannerAdBoardConfiguration c = (BannerAdBoardConfiguration) configuration;
                return new BannerAdBoard(configuration.style, address, activity, adBoardContainer, BannerPublishingMethodology.fromConfiguration(adBoardContainer, c.publishingMethodology));
            case PAGER:
                PagerAdBoardConfiguration pagerAdBoardConfiguration = (PagerAdBoardConfiguration) configuration;
                return new PagerAdBoard(configuration.style, address, activity, adBoardContainer, PublishingMethodology.fromConfiguration(pagerAdBoardConfiguration.publishingMethodology));
        }
        // Any other style yields null, so callers must check the result.
        return null;
    }

    private final StaticAdBoardStyle style;
    private final StaticAdBoardAddress address;

    protected StaticAdBoard(StaticAdBoardStyle style, StaticAdBoardAddress address) {
        this.style = style;
        this.address = address;
    }

    public StaticAdBoardStyle getStyle() {
        return style;
    }

    public StaticAdBoardAddress getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // Gives the simple class name and the hash code in hex, for example PagerAdBoard@1b3f2a9.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
