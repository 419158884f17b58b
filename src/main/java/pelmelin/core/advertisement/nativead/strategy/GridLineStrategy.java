/*
 * Places native ads on configured grid lines, at line times the column count, optionally moved to
 * a random column per line. It maps between raw item positions and advertised positions that
 * include the ads. computeAdIndexes rebuilds mIndexes from mLines and mLineOffsets, and getCount,
 * isNativeAd, the position mappings and the change notifications all read it. Each notification
 * snapshots the old positions, recomputes them and reports the difference through the
 * ISequentialNotifiable. Ads are fetched lazily by their line's index in mLines, cached per line
 * number and refreshed when expired or invalidated.
 */
package pelmelin.core.advertisement.nativead.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.strategy.GridLineStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.StringUtils;

public class GridLineStrategy<T> extends AdStrategy<T> {

    /**
     * Column count, read once when the class is initialized, so the application instance must
     * exist before this class is first used.
     */
    private static final int sGridSize = VLCoreApplication.getInstance().getResources().getInteger(
            VLCoreSDK.integer.grid_column_count);

    /**
     * Advertised ad positions; getLineNumber treats ordinal i here as the ad for mLines[i].
     */
    private List<Integer> mIndexes;
    /**
     * Configured line numbers, each multiplied by sGridSize to find where its ad row starts.
     */
    private final int[] mLines;
    /**
     * Random column shift for each configured line, in [0, sGridSize); null in strict mode, where
     * no shift is applied.
     */
    private final int[] mLineOffsets;

    /**
     * When true, ads keep the computed line start and mLineOffsets is not created.
     */
    private boolean strict;
    /**
     * Cached ads keyed by configured line number of the ad position.
     */
    private Map<Integer, ScheduledNativeAd> mNativeAdMap;

    public GridLineStrategy(List<T> itemList, ISequentialNotifiable notifiable,
                            GridLineStrategyConfiguration configuration) {
        super(itemList, notifiable, configuration);
        mLines = configuration.lines;
        mIndexes = new ArrayList<>();
        mNativeAdMap = new HashMap<>();
        Random random = new Random();
        strict = configuration.strict;
        if (!strict) {
            // random column offset for each ad line
            mLineOffsets = new int[mLines.length];
            for (int i = 0; i < mLineOffsets.length; ++i) {
                mLineOffsets[i] = random.nextInt(sGridSize);
            }
        } else {
            mLineOffsets = null;
        }
        // Builds the first layout and notifies the notifiable already during construction.
        notifyDataSetChanged();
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
        // Reads only the cache, keyed by line number, so this reports NONE until an ad was fetched
        // or set for this line.
        int lineNumber = getLineNumber(position);
        ScheduledNativeAd nativeAd = mNativeAdMap.get(lineNumber);
        return nativeAd == null ? NativeAdProviderType.NONE : nativeAd.getType();
    }

    @Override
    public ScheduledNativeAd getNativeAdAtPosition(int position) {
        int lineNumber = getLineNumber(position);
        ScheduledNativeAd nativeAd = mNativeAdMap.get(lineNumber);
        // The ad's ordinal is the line's index in mLines, or -1 when the line is not configured.
        int index = getNativeAdIndex(lineNumber);
        // A missing or null entry triggers a fetch. A null result is cached too and fetched again
        // on the next call.
        if (nativeAd == null) {
            nativeAd = mPublishingMethodology.getNativeAdForAdPosition(index);
            mNativeAdMap.put(lineNumber, nativeAd);
        }

        if (nativeAd == null) {
            return null;
        } else if (nativeAd.isExpired()) {
            nativeAd = mPublishingMethodology.refreshNativeAd(index, getAdBoardAddress());
            mNativeAdMap.put(lineNumber, nativeAd);
        } else if (nativeAd.isInvalidated()) {
            nativeAd = mPublishingMethodology.refreshNativeAd(index, nativeAd);
            mNativeAdMap.put(lineNumber, nativeAd);
        }
        if (nativeAd != null) {
            nativeAd.setIndex(index);
            nativeAd.setAdBoardAddress(getAdBoardAddress());
        }
        return nativeAd;
    }

    // get native ad index from requested line.
    private int getNativeAdIndex(int index) {
        // Linear search, so the first match wins if a line number is configured twice.
        for (int lineIndex = 0; lineIndex < mLines.length; lineIndex++) {
            if (index == mLines[lineIndex]) {
                return lineIndex;
            }
        }
        return -1;
    }

    // configured line of the ad at this position; position / sGridSize when not an ad.
    private int getLineNumber(int position) {
        int ordinal = mIndexes.indexOf(position);
        return ordinal >= 0 ? mLines[ordinal] : position / sGridSize;
    }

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
        int offset = 0;
        for (Integer index : mIndexes) {
            if (index <= position + offset) {
                offset++;
            }
        }
        return position + offset;
    }

    @Override
    public StrategyType getType() {
        return StrategyType.GRID_LINE;
    }

    @Override
    public void computeAdIndexes() {
        mIndexes.clear();
        int adCursor;
        for (int line : mLines) {
            // Each earlier ad takes one slot, so the cursor is the line start plus the ads added
            // so far. With 3 columns, lines [1, 3] and 10 items, this gives 3 (count 10), then 9 +
            // 1 = 10 (count 11).
            adCursor = line * sGridSize + mIndexes.size();
            // Lines past the end are skipped. The bound is getCount(), which includes ads added in
            // this pass, so an ad may sit right after the last item.
            if (adCursor <= getCount()) {
                mIndexes.add(adCursor);
            }
        }
        if (!strict) {
            // A random shift is applied only while the moved ad stays inside the list. With
            // offsets [2, 1] and count 12, 3 becomes 5 and 10 becomes 11.
            for (int i = 0; i < mIndexes.size(); ++i) {
                adCursor = mIndexes.get(i) + mLineOffsets[i];
                if (adCursor < getCount()) {
                    mIndexes.set(i, adCursor);
                }
            }
        }
    }

    @Override
    public void setNativeAd(String origin, int position, ScheduledNativeAd nativeAd) {
        int lineNumber = getLineNumber(position);
        // Accepts an ad only for an ad row whose line has no cached entry, so the first ad set per
        // line wins.
        if (isNativeAd(position) && mNativeAdMap.get(lineNumber) == null) {
            super.setNativeAd(origin, position, nativeAd);

            mNativeAdMap.put(lineNumber, nativeAd);
            nativeAd.setAdBoardAddress(getAdBoardAddress());
            nativeAd.setIndex(getNativeAdIndex(lineNumber));
        }
    }

    @Override
    public void performInvalidateAll() {
        // Only marks cached ads; getNativeAdAtPosition refreshes each one the next time it is
        // read.
        for (ScheduledNativeAd nativeAd : mNativeAdMap.values()) {
            if (nativeAd != null) {
                nativeAd.invalidate();
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", mIndexes=" + StringUtils.valueOf(mIndexes) + ", mLines=" + StringUtils
                .valueOf(mLines) + ", mLineOffsets=" + StringUtils.valueOf(mLineOffsets) + ", mNativeAdMap=" + StringUtils
                .valueOf(mNativeAdMap) + ", sGridSize=" + sGridSize;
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
        // Snapshots the ad positions and the item's old advertised position before recomputing, so
        // both layouts can be compared.
        int indexesBefore = mIndexes.size();
        Integer[] indexesBeforeArray = new Integer[indexesBefore];
        mIndexes.toArray(indexesBeforeArray);
        int insertBefore = getAdvertisedPosition(position);
        computeAdIndexes();
        int insertAfter = getAdvertisedPosition(position);

        // The first item plus its ad is announced as one range of 2 from 0; the item-count check
        // requires that exactly one of those two rows is an item.
        if (getCount() == 2 && mItemList.size() == 1) { // case 0->1, null->not null.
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
            // The item is reported last, at its advertised position in the new layout.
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

        if (getCount() == 0) {
            // The removed range covers every old ad plus the one removed item, so 1 item with 1 ad
            // gives a range of 2 from 0.
            mNotifiable.notifyRangeRemoved(0, indexesBefore + 1);
        } else {
            mNotifiable.startNotify();
            int index = 0;
            // Unchanged ads after the removal point are reported as removed one past their old
            // slot and re-inserted at their position.
            for (; index < indexesBefore && index < mIndexes.size(); index++) {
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
    public void notifyDataSetChanged() {
        // Recomputes first, so observers see the new count and ad rows when notified.
        computeAdIndexes();
        mNotifiable.notifyDataSetChanged();
    }
}
