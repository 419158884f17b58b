/*
 * Keeps one native ad near the end of the list and turns item insertions and removals into
 * notifications that account for the ad row. After each change, adIndex is recomputed from the
 * item count and the inherited boundary. The old and new values are then compared to decide
 * whether the ad row must be reported as moved. Multi-step updates are bracketed between
 * startNotify and endNotify on the shared ISequentialNotifiable.
 */
package pelmelin.core.advertisement.nativead.strategy;

import java.util.List;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.strategy.EndAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;

/**
 * Adapter strategy that places a native ad at the end of the list
 */
public class EndAdStrategy<T> extends BoundaryAdStrategy<T> {

    public EndAdStrategy(List<T> itemList, ISequentialNotifiable notifiable,
                         EndAdStrategyConfiguration configuration) {
        super(itemList, notifiable, configuration);
    }

    @Override
    public StrategyType getType() {
        return StrategyType.END;
    }

    @Override
    public void computeAdIndexes() {
        adIndex = computeAdIndex();
    }

    private int computeAdIndex() {
        // Puts the ad boundary items before the end but never below index 1: 10 items with
        // boundary 2 give 8, and 1 item with boundary 3 gives max(-2, 1) = 1.
        return Math.max(mItemList.size() - boundary, 1);
    }

    @Override
    public void notifyInserted(int position) {
        // A count of 2 is announced as a single range of two rows from 0, not as separate item and
        // ad inserts.
        if (getCount() == 2) {
            adIndex = computeAdIndex();
            mNotifiable.notifyRangeInserted(0, 2);
        } else {
            // Positions are read both before and after adIndex is recomputed, so the notifications
            // can name rows in the old and the new layout.
            int adIndexBefore = adIndex;
            int insertPositionBefore = getAdvertisedPosition(position);
            adIndex = computeAdIndex();
            int insertPositionAfter = getAdvertisedPosition(position);
            boolean hasChanged = adIndexBefore != adIndex;
            if (hasChanged && insertPositionBefore >= adIndexBefore) {
                // An insert exactly at the old ad index needs only the item announced at its new
                // position. Otherwise, in one batch, the ad row is removed, re-inserted just
                // before the new adIndex, and the item is announced.
                if (adIndexBefore == position) {
                    mNotifiable.notifyInserted(insertPositionAfter);
                } else {
                    mNotifiable.startNotify();
                    mNotifiable.notifyRemoved(adIndexBefore + 1); // remove ad.
                    mNotifiable.notifyInserted(adIndex - 1); // re-insert ad right before the new adIndex.
                    mNotifiable.notifyInserted(insertPositionBefore); // re-insert the item.
                    mNotifiable.endNotify();
                }
            } else {
                mNotifiable.notifyInserted(insertPositionAfter);
            }
        }
    }

    @Override
    public void notifyRemoved(int position) {
        // Reaching zero is reported as removing the last item and the ad together, as a range of 2
        // from 0.
        if (getCount() == 0) {
            mNotifiable.notifyRangeRemoved(0, 2);
        } else {
            int adIndexBefore = adIndex;
            int removalPositionBefore = getAdvertisedPosition(position);
            adIndex = computeAdIndex();
            // A removal before the ad that leaves adIndex unchanged is sent as remove item, remove
            // ad, re-insert at the removed row. A removal after the ad that moves it first shifts
            // the ad row, then removes the item.
            if (removalPositionBefore < adIndexBefore && adIndexBefore == adIndex) {
                mNotifiable.startNotify();
                mNotifiable.notifyRemoved(removalPositionBefore);
                mNotifiable.notifyRemoved(adIndexBefore);
                mNotifiable.notifyInserted(removalPositionBefore);
                mNotifiable.endNotify();
            } else {
                if (removalPositionBefore > adIndexBefore && adIndexBefore != adIndex) {
                    mNotifiable.startNotify();
                    mNotifiable.notifyRemoved(adIndexBefore - 1);
                    mNotifiable.notifyInserted(adIndex + 1);
                }
                mNotifiable.notifyRemoved(removalPositionBefore);
                mNotifiable.endNotify();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        adIndex = computeAdIndex();
        mNotifiable.notifyDataSetChanged();
    }
}
