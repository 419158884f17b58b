/*
 * Groups several scheduled native ads into one that forwards most lifecycle and placement calls to
 * each child. Children keep their insertion order and get their position as index when added,
 * though a later setIndex on the group gives every child the group's index. Expiry and
 * invalidation count as true when any child reports them. The group draws nothing itself: its
 * render methods return null and unregisterView does nothing, so callers reach children through
 * getNativeAd or getNativeAds.
 */
package pelmelin.core.advertisement.nativead.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;

public class MergedScheduledNativeAd
        extends ScheduledNativeAd {

    protected List<ScheduledNativeAd> nativeAds;

    public MergedScheduledNativeAd(int capacity) {
        // Zero lifetime for the group itself; isExpired is overridden to ask the children instead.
        super(0);

        // capacity only sizes the list up front; more ads can still be added.
        nativeAds = new ArrayList<ScheduledNativeAd>(capacity);
    }

    public ScheduledNativeAd getNativeAd(int index) {
        return nativeAds.get(index);
    }

    public void addNativeAd(ScheduledNativeAd scheduledNativeAd) {
        // Null ads are skipped and do not take a position.
        if (scheduledNativeAd != null) {
            scheduledNativeAd.setIndex(nativeAds.size());
            nativeAds.add(scheduledNativeAd);
        }
    }

    public int getPageSize() {
        return nativeAds.size();
    }

    /**
     * One expired child makes the whole group expired, and an empty group is never expired.
     */
    @Override
    public boolean isExpired() {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            if (nativeAd.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * super is not called here, so only the children are invalidated.
     */
    @Override
    public void invalidate() {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.invalidate();
        }
    }

    @Override
    public boolean isInvalidated() {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            if (nativeAd.isInvalidated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so changes made by the caller affect the group.
     */
    public List<ScheduledNativeAd> getNativeAds() {
        return nativeAds;
    }

    @Override
    public void setAdBoardAddress(ListAdBoardAddress adBoardAddress) {
        super.setAdBoardAddress(adBoardAddress);
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.setAdBoardAddress(adBoardAddress);
        }
    }

    @Override
    public void setAdBoardAddress(StaticAdBoardAddress adBoardAddress) {
        super.setAdBoardAddress(adBoardAddress);
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.setAdBoardAddress(adBoardAddress);
        }
    }

    /**
     * Overwrites the positions addNativeAd gave the children with this one index.
     */
    @Override
    public void setIndex(int index) {
        super.setIndex(index);
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.setIndex(index);
        }
    }

    @Override
    public void setPlacementId(String placementId) {
        super.setPlacementId(placementId);
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.setPlacementId(placementId);
        }
    }

    @Override
    public void setType(NativeAdProviderType type) {
        super.setType(type);
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.setType(type);
        }
    }

    @Override
    public void pause() {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.pause();
        }
    }

    @Override
    public void resume() {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.resume();
        }
    }

    @Override
    public void destroy() {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.destroy();
        }
    }

    /**
     * Any exception, including one from an out-of-range position, is swallowed and the call does
     * nothing.
     */
    public void onDisplayed(int position) {
        try {
            nativeAds.get(position).onDisplayed();
        } catch (Exception ignored) {
        }
    }

    /**
     * super is not called, so only the children change.
     */
    @Override
    public void setAutoImpression(boolean autoImpression) {
        for (ScheduledNativeAd nativeAd : nativeAds) {
            nativeAd.setAutoImpression(autoImpression);
        }
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public View renderViewHolder(NativeAdRecyclerViewHolder viewHolder) {
        return null;
    }

    @Override
    public View renderViewHolder(NativeAdViewHolder viewHolder) {
        return null;
    }

}
