/*
 * Places ads at registered positions among a list of items and maps between adapter positions and
 * item positions. Each setPlacementId call adds a slot, made of a position and a placement id, to
 * two parallel arrays. On inserts, removals and data set changes, computeAdIndexes splits the
 * slots into live ones within the current count and dormant ones beyond it. getCount, isNativeAd
 * and the two position mappings read only the live slots. Ads are fetched lazily per position from
 * the application's native ad provider, cached in a map and refreshed when expired or invalidated,
 * and pause, resume, destroy and invalidate go to each cached non-null ad.
 */
package pelmelin.core.advertisement.nativead.strategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.strategy.ServerNavigatedAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.StringUtils;

public class ServerNavigatedAdStrategy<T> extends AdStrategy<T> {
    /**
     * Cache of ads by adapter position; it can hold null values, because getNativeAdAtPosition
     * stores whatever the provider returns, so every walk over its values skips nulls.
     */
    private Map<Integer, ScheduledNativeAd> mNativeAdMap = new HashMap<>();
    /**
     * Parallel to mPlacementIds: slots [0, mAdCount) hold live ad positions, slots [mAdCount,
     * mSlotCount) hold registered positions currently out of range, and slots from mSlotCount up
     * are unused and still 0 or null.
     */
    private int[] mIndexes;
    private String[] mPlacementIds;
    private int mMaxAdCount;
    private int mAdCount;
    private int mSlotCount;

    public ServerNavigatedAdStrategy(List<T> itemList, ISequentialNotifiable notifiable, ServerNavigatedAdStrategyConfiguration configuration) {
        super(itemList, notifiable, configuration);
        mMaxAdCount = configuration.maxAdCount;
        mIndexes = new int[mMaxAdCount];
        mPlacementIds = new String[mMaxAdCount];
        mAdCount = 0;
    }

    @Override
    public int getCount() {
        // Each live slot adds one row on top of the items; 10 items and 2 live slots give 12.
        return mItemList.size() + mAdCount;
    }

    @Override
    public boolean isNativeAd(int position) {
        // Only the live prefix is searched, so a registered position beyond the current count is
        // not an ad until computeAdIndexes makes it live.
        for (int i = 0; i < mAdCount; ++i) {
            if (mIndexes[i] == position)
                return true;
        }
        return false;
    }

    @Override
    public NativeAdProviderType getNativeAdProvider(int position) {
        ScheduledNativeAd scheduledNativeAd = mNativeAdMap.get(position);
        return scheduledNativeAd == null ? NativeAdProviderType.NONE : scheduledNativeAd.getType();
    }

    @Override
    public ScheduledNativeAd getNativeAdAtPosition(int position) {
        ScheduledNativeAd scheduledNativeAd = mNativeAdMap.get(position);
        // The provider's result is cached even when null; a null entry is fetched again on the
        // next call, because map.get returns null either way.
        if (scheduledNativeAd == null) {
            scheduledNativeAd = VLCoreApplication.getInstance().getNativeAdProvider().getAd(getPlacementId(position));
            mNativeAdMap.put(position, scheduledNativeAd);
        }
        if (scheduledNativeAd == null) {
            return null;
        }

        // An expired ad is rebuilt from its slot index and board address alone, while an
        // invalidated one is passed back to be refreshed; the replacement, possibly null,
        // overwrites the cache entry.
        if (scheduledNativeAd.isExpired()) {
            scheduledNativeAd = mPublishingMethodology.refreshNativeAd(getNativeAdIndex(position), getAdBoardAddress());
            mNativeAdMap.put(position, scheduledNativeAd);
        } else if (scheduledNativeAd.isInvalidated()) {
            scheduledNativeAd = mPublishingMethodology.refreshNativeAd(getNativeAdIndex(position), scheduledNativeAd);
            mNativeAdMap.put(position, scheduledNativeAd);
        }

        // Index and board address are stamped on every return, so an ad from the cache or from a
        // refresh reports where it currently sits.
        if (scheduledNativeAd != null) {
            scheduledNativeAd.setIndex(getNativeAdIndex(position));
            scheduledNativeAd.setAdBoardAddress(getAdBoardAddress());
        }
        return scheduledNativeAd;
    }

    public int getNativeAdIndex(int position) {
        // Unlike isNativeAd, this scans the whole array, dormant and unused slots included, and
        // returns the first matching slot number or -1.
        for (int i = 0; i < mIndexes.length; i++) {
            if (mIndexes[i] == position) {
                return i;
            }
        }
        return -1;
    }

    public String getPlacementId(int position) {
        for (int i = 0; i < mIndexes.length; i++) {
            if (mIndexes[i] == position) {
                return mPlacementIds[i];
            }
        }
        return "";
    }

    @Override
    public int getRawPosition(int position) {
        // Subtracts one for each live ad placed strictly before position; with ads at 2 and 5,
        // adapter position 6 maps to item 4.
        int relativePosition = position;
        for (int i = 0; i < mAdCount; ++i) {
            if (mIndexes[i] < position)
                --relativePosition;
        }
        return relativePosition;
    }

    @Override
    public int getAdvertisedPosition(int position) {
        // Bumps the running value once for each live ad at or before it, in slot order; with slots
        // 2 then 5, item 4 becomes 5 at slot 2 and then 6 at slot 5.
        int adPosition = position;
        for (int i = 0; i < mAdCount; ++i) {
            if (mIndexes[i] <= adPosition)
                ++adPosition;
        }
        return adPosition;
    }

    @Override
    public StrategyType getType() {
        return StrategyType.SERVER_NAVIGATED;
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        // With both counters at zero, every slot is dropped until setPlacementId registers again;
        // new registrations overwrite the old array contents.
        mAdCount = 0;
        mSlotCount = 0;
    }

    @Override
    public void setNativeAd(String placementId, int position, ScheduledNativeAd scheduledNativeAd) {
        // An ad is accepted only for a live ad position that has no cached entry, so the first
        // delivery for a position wins and later ones are ignored.
        if (isNativeAd(position) && mNativeAdMap.get(position) == null) {
            super.setNativeAd(placementId, position, scheduledNativeAd);
            mNativeAdMap.put(position, scheduledNativeAd);
            scheduledNativeAd.setIndex(getNativeAdIndex(position));
            scheduledNativeAd.setAdBoardAddress(getAdBoardAddress());
        }
    }

    @Override
    public void performInvalidateAll() {
        for (ScheduledNativeAd ad : mNativeAdMap.values()) {
            if (ad != null) {
                ad.invalidate();
            }
        }
    }

    public void setPlacementId(int position, String placementId) {
        // Keeps the live-then-dormant layout: the first dormant entry, at mAdCount, moves to the
        // end at mSlotCount, and the new slot takes its place as the last live one. With mAdCount
        // 1 and mSlotCount 2, slot 1 moves to slot 2, the new entry lands in slot 1, and the
        // counters become 2 and 3. Once mMaxAdCount slots exist, the call does nothing.
        if (mSlotCount < mMaxAdCount) {
            mIndexes[mSlotCount] = mIndexes[mAdCount];
            mPlacementIds[mSlotCount] = mPlacementIds[mAdCount];
            mIndexes[mAdCount] = position;
            mPlacementIds[mAdCount] = placementId;
            mAdCount = mAdCount + 1;
            mSlotCount = mSlotCount + 1;
        }
    }

    @Override
    public String toString() {
        return super.toString() +
                ", mIndexes=" + StringUtils.valueOf(mIndexes) +
                ", mPlacementIds=" + StringUtils.valueOf(mPlacementIds) +
                ", mMaxAdCount=" + mMaxAdCount +
                ", mNativeAdMap=" + StringUtils.valueOf(mNativeAdMap)
                ;
    }

    @Override
    public void pause() {
        for (ScheduledNativeAd ad : mNativeAdMap.values()) {
            if (ad != null) {
                ad.pause();
            }
        }
    }

    @Override
    public void resume() {
        for (ScheduledNativeAd ad : mNativeAdMap.values()) {
            if (ad != null) {
                ad.resume();
            }
        }
    }

    @Override
    public void destroy() {
        for (ScheduledNativeAd ad : mNativeAdMap.values()) {
            if (ad != null) {
                ad.destroy();
            }
        }
    }

    @Override
    public void notifyInserted(int index) {
        // An insert or removal shifts later positions and can bring slots into range, so the
        // layout is recomputed and a full refresh is sent instead of a single-item change.
        notifyDataSetChanged();
    }

    @Override
    public void notifyRemoved(int index) {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputing first means the adapter already sees the new count and live slots when it
        // reacts to the notification.
        computeAdIndexes();
        mNotifiable.notifyDataSetChanged();
    }

    @Override
    public void computeAdIndexes() {
        // Re-compute ads.
        int[] indexes = mIndexes.clone();
        // The copies are read while mIndexes and mPlacementIds are rewritten in place; without
        // them, writes to the live prefix would overwrite slots not yet read.
        String[] placementIds = mPlacementIds.clone();
        boolean[] live = new boolean[mSlotCount];
        mAdCount = 0;
        // A slot is live if its position is at most getCount(), which grows by one with each slot
        // accepted. With 3 items and slots 2, 10, 4 in that order: 2 <= 3 is live, 10 <= 4 is not,
        // and 4 <= 4 is live, giving live [2, 4] and dormant [10].
        for (int i = 0; i < mSlotCount; ++i) {
            if (indexes[i] <= getCount()) {
                live[i] = true;
                mIndexes[mAdCount] = indexes[i];
                mPlacementIds[mAdCount] = placementIds[i];
                ++mAdCount;
            }
        }
        // Dormant slots follow the live ones in their original order, so all mSlotCount entries
        // are kept and slots from mSlotCount on stay as they were.
        int next = mAdCount;
        for (int i = 0; i < mSlotCount; ++i) {
            if (!live[i]) {
                mIndexes[next] = indexes[i];
                mPlacementIds[next] = placementIds[i];
                ++next;
            }
        }
    }
}
