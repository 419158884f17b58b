/*
 * Inserts native ads into the item list at mOffset and then every mFrequency positions, up to
 * mMaxAdCount, and maps between raw item positions and advertised positions that include the ads.
 * computeAdIndexes rebuilds mIndexes, which getCount, isNativeAd, both position mappings and the
 * change notifications all read. Each notification snapshots mIndexes, recomputes it and reports
 * the difference to the ISequentialNotifiable. Ads are fetched lazily from the inherited
 * publishing methodology, cached in mNativeAdMap and refreshed when expired or invalidated. pause,
 * resume, destroy and performInvalidateAll act on each non-null cached ad.
 */
package pelmelin.core.advertisement.nativead.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.strategy.FrequencyAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.util.StringUtils;

/**
 * An adapter strategy that inserts advertisements into the list of items at a configured
 * frequency, starting at an initial offset, up to a configured maximum number of ads.
 * All non-ad items' positions are mapped to a position in the base adapter.
 */
public class FrequencyAdStrategy<T> extends AdStrategy<T> {

    /**
     * Configured first-ad position. setOffset always adds its argument to this value, so repeated
     * calls do not accumulate.
     */
    private int mInitial;
    /**
     * Advertised position of the first ad, equal to mInitial plus the last setOffset argument.
     * mNativeAdMap keys are taken relative to it.
     */
    private int mOffset;
    private int mFrequency;
    private int mMaxAdCount;

    /**
     * Cached ads keyed by advertised position minus mOffset. Values may be null when the
     * publishing methodology had no ad.
     */
    private Map<Integer, ScheduledNativeAd> mNativeAdMap;
    /**
     * Advertised positions of the ad rows, in the order computeAdIndexes added them. A row's place
     * in this list is the ordinal passed to the publishing methodology.
     */
    private List<Integer> mIndexes;

    public FrequencyAdStrategy(List<T> itemList, ISequentialNotifiable notifiable,
                               FrequencyAdStrategyConfiguration configuration) {
        super(itemList, notifiable, configuration);

        mFrequency = configuration.frequency;
        mInitial = configuration.initial;
        mOffset = mInitial;
        mMaxAdCount = configuration.maxAdCount;
        mNativeAdMap = new HashMap<>();
        mIndexes = new ArrayList<>();
        // Builds the first layout and already reports a full data change to the notifiable during
        // construction.
        notifyDataSetChanged();
    }

    @Override
    public StrategyType getType() {
        return StrategyType.FREQUENCY;
    }

    @Override
    public int getCount() {
        return mItemList.size() + mIndexes.size();
    }

    @Override
    public boolean isNativeAd(int position) {
        return mIndexes.contains(position);
    }

    @Override
    public NativeAdProviderType getNativeAdProvider(int position) {
        // Reads only the cache, so this reports NONE until getNativeAdAtPosition or setNativeAd
        // has stored an ad for this key.
        int index = position - mOffset;
        ScheduledNativeAd nativeAd = mNativeAdMap.get(index);
        return nativeAd == null ? NativeAdProviderType.NONE : nativeAd.getType();
    }

    @Override
    public ScheduledNativeAd getNativeAdAtPosition(int position) {
        // index is the ad's ordinal in mIndexes, or -1 when position holds no ad; rawPosition is
        // the cache key.
        int index = mIndexes.indexOf(position);
        int rawPosition = position - mOffset;
        ScheduledNativeAd nativeAd = mNativeAdMap.get(rawPosition);
        // A missing or null entry triggers a fetch by ordinal. The result is cached even when it
        // is null, so a later call fetches again.
        if (nativeAd == null) {
            nativeAd = mPublishingMethodology.getNativeAdForAdPosition(index);
            mNativeAdMap.put(rawPosition, nativeAd);
        }

        if (nativeAd == null) {
            return null;
        } else if (nativeAd.isExpired()) {
            nativeAd = mPublishingMethodology.refreshNativeAd(index, getAdBoardAddress());
            mNativeAdMap.put(rawPosition, nativeAd);
        } else if (nativeAd.isInvalidated()) {
            nativeAd = mPublishingMethodology.refreshNativeAd(index, nativeAd);
            mNativeAdMap.put(rawPosition, nativeAd);
        }
        // Ordinal and ad board address are set on every returned ad, so they follow the current
        // layout.
        if (nativeAd != null) {
            nativeAd.setIndex(index);
            nativeAd.setAdBoardAddress(getAdBoardAddress());
        }
        return nativeAd;
    }

    /**
     * Counts ads strictly before the position, while getAdvertisedPosition counts those at or
     * before the advertised result. With ads at [2, 7], advertised 3 maps to raw 2 and raw 2 back to 3.
     */
    @Override
    public int getRawPosition(int position) {
        int offset = 0;
        for (Integer index : mIndexes) {
            if (index < position) {
                offset++;
            }
        }
        return position - offset;
    }

    @Override
    public int getAdvertisedPosition(int position) {
        // offset grows during the scan, so each ad at or before the shifted position pushes the
        // result one further. With ads at [2, 7], raw 6 passes 2 (offset 1), then 7 <= 7 (offset
        // 2), giving 8.
        int offset = 0;
        for (Integer index : mIndexes) {
            if (index <= position + offset) {
                offset++;
            }
        }
        return position + offset;
    }


    @Override
    public void setNativeAd(String origin, int position, ScheduledNativeAd nativeAd) {
        // Only an ad row with no cached ad accepts one, so the first ad set for a slot wins and
        // later calls are ignored.
        if (isNativeAd(position) && mNativeAdMap.get(position - mOffset) == null) {
            super.setNativeAd(origin, position, nativeAd);

            mNativeAdMap.put(position - mOffset, nativeAd);
            nativeAd.setAdBoardAddress(getAdBoardAddress());
            nativeAd.setIndex(mIndexes.indexOf(position));
        }
    }

    @Override
    public void performInvalidateAll() {
        // Only marks ads; getNativeAdAtPosition refreshes each one the next time it is read.
        for (ScheduledNativeAd nativeAd : mNativeAdMap.values()) {
            if (nativeAd != null) {
                nativeAd.invalidate();
            }
        }
    }

    @Override
    public void computeAdIndexes() {
        mIndexes.clear();
        // The loop's bound is getCount(), which grows as ads are added. With 10 items, mOffset 2,
        // mFrequency 4 and mMaxAdCount 5, ads go at 2, 6 and 10 (count 11, then 12), and 14 > 13
        // stops the loop.
        if (mItemList.size() >= mOffset) {
            mIndexes.add(mOffset);
            for (int i = 1; i < mMaxAdCount; ++i) {
                int index = mOffset + mFrequency * i;
                if (index > getCount()) {
                    break;
                }
                mIndexes.add(index);
            }
        } else if (mItemList.size() > 0) {
            // fewer items than the offset: place a single ad at the end.
            mIndexes.add(mItemList.size());
        }
    }

    public void setOffset(int offset) {
        // The argument is relative to mInitial, so setOffset(2) with an initial value of 3 gives
        // mOffset 5. mNativeAdMap is kept, and its keys stay relative to mOffset.
        mOffset = mInitial + offset;
        notifyDataSetChanged();
    }

    @Override
    public String toString() {
        return super.toString() + ", mInitial=" + mInitial + ", mOffset=" + mOffset + ", mMaxAdCount=" + mMaxAdCount + ", mIndexes=" + StringUtils
                .valueOf(mIndexes) + ", mNativeAdMap=" + StringUtils.valueOf(mNativeAdMap);
    }

    @Override
    public void pause() {
        // Skips null entries, which a fetch that returned no ad leaves in the cache.
        for (ScheduledNativeAd nativeAd : mNativeAdMap.values()) {
            if (nativeAd != null) {
                nativeAd.pause();
            }
        }
    }

    @Override
    public void resume() {
        for (ScheduledNativeAd nativeAd : mNativeAdMap.values()) {
            if (nativeAd != null) {
                nativeAd.resume();
            }
        }
    }

    @Override
    public void destroy() {
        for (ScheduledNativeAd nativeAd : mNativeAdMap.values()) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }
    }

    @Override
    public void notifyInserted(int position) {
        // Copies the ad positions and the item's advertised position before recomputing, so the
        // two layouts can be compared afterwards.
        int indexesBefore = mIndexes.size();
        Integer[] indexesBeforeArray = new Integer[indexesBefore];
        mIndexes.toArray(indexesBeforeArray);
        int insertBefore = getAdvertisedPosition(position);
        computeAdIndexes();
        int insertAfter = getAdvertisedPosition(position);

        // A count of 2 is the first item plus its ad, announced together as one range from 0.
        if (getCount() == 2) { // case 0->1, null->not null.
            mNotifiable.notifyRangeInserted(0, 2);
        } else {
            mNotifiable.startNotify();
            int index = 0;
            // For each ordinal present in both layouts, an ad after the insert point whose
            // position did not change is reported with an insert one past it and a removal one
            // before its old position.
            for (; index < indexesBefore && index < mIndexes.size(); index++) {
                if (insertBefore < indexesBeforeArray[index] && mIndexes.get(index).equals(indexesBeforeArray[index])) {
                    // indexesBeforeArray[index] is larger than the insert position and mIndexes.get(index) still not changed.
                    mNotifiable.notifyInserted(mIndexes.get(index) + 1);
                    mNotifiable.notifyRemoved(indexesBeforeArray[index] - 1);
                }
            }
            if (index < mIndexes.size()) { // mIndexes.get(index) is a newly added ad index.
                // insert ad.
                mNotifiable.notifyInserted(mIndexes.get(index));
            }
            // The item itself is reported last, at its advertised position in the new layout.
            mNotifiable.notifyInserted(insertAfter);
            mNotifiable.endNotify();
        }
    }

    @Override
    public void notifyRemoved(int position) {
        int indexesBefore = mIndexes.size();
        Integer[] indexesBeforeArray = new Integer[indexesBefore];
        mIndexes.toArray(indexesBeforeArray);
        // The removed row is located in the old layout, before computeAdIndexes runs.
        int removePositionBefore = getAdvertisedPosition(position);
        computeAdIndexes();

        // An empty result is reported as removing a range of 2 from 0.
        if (getCount() == 0) {
            mNotifiable.notifyRangeRemoved(0, 2);
        } else {
            mNotifiable.startNotify();
            int index = 0;
            for (; index < indexesBefore && index < mIndexes.size(); index++) {
                // Unchanged ads after the removal point are reported as removed one past their old
                // slot and re-inserted at their position.
                if (removePositionBefore < indexesBeforeArray[index] && mIndexes.get(index)
                        .equals(indexesBeforeArray[index])) {
                    // indexesBeforeArray[index] is larger than the removal position and mIndexes.get(index) still not changed.
                    mNotifiable.notifyRemoved(indexesBeforeArray[index] + 1);
                    mNotifiable.notifyInserted(mIndexes.get(index));
                }
            }
            if (index < indexesBefore) { // there's one more indexesBeforeArray[index] that no longer exists now.
                // remove item.
                mNotifiable.notifyRemoved(indexesBeforeArray[index]);
            }
            mNotifiable.notifyRemoved(removePositionBefore);
            mNotifiable.endNotify();
        }
    }

    @Override
    public void notifyRangeRemoved(int positionStart, int itemCount) {
        // Any range removal rebuilds the layout and reports a full data change instead of per-row
        // events.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes first, so observers reading getCount or isNativeAd when notified see the new
        // layout.
        computeAdIndexes();
        mNotifiable.notifyDataSetChanged();
    }
}
