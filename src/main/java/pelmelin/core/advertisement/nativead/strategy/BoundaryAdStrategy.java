/*
 * Places one native ad row among the items: after the only item, before the last item while the
 * list holds at most boundary items, and at row boundary otherwise. computeAdIndex derives that
 * row, and getRawPosition and getAdvertisedPosition shift positions at or past it by one. The
 * notify methods recompute the row and send row moves so the ad keeps its place. The ad is fetched
 * lazily from the publishing methodology for adPosition and replaced when it is expired or
 * invalidated.
 */
package pelmelin.core.advertisement.nativead.strategy;

import java.util.List;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.strategy.BoundaryAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;

public class BoundaryAdStrategy<T> extends AdStrategy<T> implements IncrementalAdPositionStrategy {
    /**
     * Row of the ad in the advertised list; recomputed on every insert, remove and data-set
     * change.
     */
    protected int adIndex;
    protected int boundary;

    /**
     * Ordinal received through setAdPosition, passed to the methodology and set on the ad; it is
     * separate from adIndex.
     */
    private int adPosition;
    private ScheduledNativeAd nativeAd;

    public BoundaryAdStrategy(final List<T> itemList, final ISequentialNotifiable notifiable, final BoundaryAdStrategyConfiguration configuration) {
        super(itemList, notifiable, configuration);
        boundary = configuration.boundary;

        // boundary must already be assigned here because computeAdIndex reads it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = mItemList.size();
        // An empty list shows no ad row; any other list gets one extra row.
        if (count == 0) {
            return count;
        }
        count++;
        return count;
    }

    @Override
    public boolean isNativeAd(final int advertisedPosition) {
        return !mItemList.isEmpty() && advertisedPosition == adIndex;
    }

    @Override
    public NativeAdProviderType getNativeAdProvider(final int advertisedPosition) {
        return nativeAd == null ? NativeAdProviderType.NONE : nativeAd.getType();
    }

    @Override
    public ScheduledNativeAd getNativeAdAtPosition(final int advertisedPosition) {
        // The position argument is ignored: the single held ad is fetched on first use, then
        // replaced by refreshNativeAd when expired (a new ad for the board) or invalidated (a
        // refresh of the old one), and re-stamped afterwards.
        if (nativeAd == null) {
            nativeAd = mPublishingMethodology.getNativeAdForAdPosition(adPosition);
        }

        if (nativeAd == null) {
            return null;
        }

        if (nativeAd.isExpired()) {
            nativeAd = mPublishingMethodology.refreshNativeAd(adPosition, getAdBoardAddress());
        }
        else if (nativeAd.isInvalidated()) {
            nativeAd = mPublishingMethodology.refreshNativeAd(adPosition, nativeAd);
        }

        if (nativeAd != null) {
            nativeAd.setAdBoardAddress(getAdBoardAddress());
            nativeAd.setIndex(adPosition);
        }

        return nativeAd;
    }

    @Override
    public int getRawPosition(final int advertisedPosition) {
        // Example with adIndex 2: rows 0 and 1 map to raw 0 and 1, and row 3 maps to raw 2.
        return advertisedPosition >= adIndex ? advertisedPosition - 1 : advertisedPosition;
    }

    @Override
    public void performInvalidateAll() {
        if (nativeAd != null) {
            nativeAd.invalidate();
        }
    }

    @Override
    public int getAdvertisedPosition(final int rawPosition) {
        return rawPosition >= adIndex ? rawPosition + 1 : rawPosition;
    }

    @Override
    public StrategyType getType() {
        return StrategyType.BOUNDARY;
    }

    @Override
    public void setNativeAd(final String placementId, final int position, final ScheduledNativeAd nativeAd) {
        // Only the first ad supplied is kept and registered; later ones are ignored while an ad is
        // held.
        if (this.nativeAd == null) {
            super.setNativeAd(placementId, position, nativeAd);
            this.nativeAd = nativeAd;
            nativeAd.setAdBoardAddress(getAdBoardAddress());
            nativeAd.setIndex(adPosition);
        }
    }

    @Override
    public void setAdPosition(int position) {
        adPosition = position;
    }

    @Override
    public void pause() {
        // Lifecycle calls reach only the held ad and do nothing before one is fetched.
        if (nativeAd != null) {
            nativeAd.pause();
        }
    }

    @Override
    public void resume() {
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    private int computeAdIndex() {
        // Example with boundary 5: 1 item gives row 1, 3 items give row 2, and 10 items give row
        // 5. The value for an empty list goes unused, because getCount and isNativeAd treat an
        // empty list as having no ad.
        if (mItemList.size() == 1) {
            return 1;
        }

        return (mItemList.size() <= boundary) ? mItemList.size() - 1 : boundary;
    }

    @Override
    public void notifyInserted(int rawPosition) {
        final int oldAdIndex = adIndex;
        adIndex = computeAdIndex();
        final int advertisedPosition = getAdvertisedPosition(rawPosition);
        // The first item brings the ad row with it.
        if (mItemList.size() == 1) {
            mNotifiable.notifyRangeInserted(0, 2);
        }
        else if (adIndex == oldAdIndex && rawPosition < oldAdIndex) {
            mNotifiable.startNotify();
            mNotifiable.notifyRemoved(oldAdIndex - 1);
            mNotifiable.notifyInserted(advertisedPosition);
            mNotifiable.notifyInserted(adIndex + 1);
            mNotifiable.endNotify();
        }
        else {
            mNotifiable.notifyInserted(advertisedPosition);
        }
    }

    @Override
    public void notifyRemoved(int rawPosition) {
        // The list is already empty, so the last item and the ad row leave together.
        if (getCount() == 0) {
            mNotifiable.notifyRangeRemoved(0, 2);
            return;
        }

        final int oldAdIndex = adIndex;
        // Translated with the old adIndex, because the removed row was placed by it.
        final int advertisedPosition = getAdvertisedPosition(rawPosition);
        adIndex = computeAdIndex();
        // Example: boundary 2, rows [a,b,AD,c,d], removing a sends remove 0, remove 2, insert 1,
        // giving [b,c,AD,d].
        if (advertisedPosition < oldAdIndex && oldAdIndex == adIndex) {
            mNotifiable.startNotify();
            mNotifiable.notifyRemoved(advertisedPosition);
            mNotifiable.notifyRemoved(oldAdIndex);
            mNotifiable.notifyInserted(adIndex - 1);
            mNotifiable.endNotify();
        }
        else if (advertisedPosition > oldAdIndex && adIndex < oldAdIndex) {
            mNotifiable.startNotify();
            mNotifiable.notifyRemoved(advertisedPosition);
            mNotifiable.notifyRemoved(oldAdIndex);
            mNotifiable.notifyInserted(adIndex);
            mNotifiable.endNotify();
        }
        else {
            mNotifiable.notifyRemoved(advertisedPosition);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        adIndex = computeAdIndex();
        mNotifiable.notifyDataSetChanged();
    }

    @Override
    public void computeAdIndexes() {
        // Same recompute as notifyDataSetChanged, but no notification is sent.
        adIndex = computeAdIndex();
    }
}
