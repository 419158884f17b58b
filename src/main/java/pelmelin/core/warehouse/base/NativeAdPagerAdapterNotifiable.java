/*
 * Turns fine-grained change notifications into calls that pager adapters and pager listeners can
 * handle. Any insert or removal, single or ranged, becomes a full notifyDataSetChanged on every
 * pager adapter. Item and range changes go only to listeners that implement
 * ViewPagerWarehouseListener, as one onItemChanged call per position. Between startNotify and
 * endNotify, full refreshes are only recorded, and endNotify sends one refresh if any was
 * requested.
 */
package pelmelin.core.warehouse.base;

import java.util.Collection;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;

public class NativeAdPagerAdapterNotifiable<T> implements ISequentialNotifiable {
    private Collection<INativeAdPagerAdapter<T>> mPagerAdapters;
    private Collection<WarehouseListener> mListeners;

    /**
     * True from startNotify until endNotify; while set, notifyDataSetChanged only records the
     * request.
     */
    private boolean mStarted;
    /**
     * Set when a full refresh is requested during a batch, and read by endNotify to decide whether
     * to flush.
     */
    private boolean mDatasetChanged;

    public NativeAdPagerAdapterNotifiable(Collection<INativeAdPagerAdapter<T>> pagerAdapters, Collection<WarehouseListener> listeners) {
        mPagerAdapters = pagerAdapters;
        mListeners = listeners;
    }

    @Override
    public void notifyInserted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void notifyRangeChanged(int positionStart, int itemCount) {
        // Listeners of other types are skipped. For example, positionStart 3 and itemCount 2 give
        // onItemChanged(3) and then onItemChanged(4), while an itemCount of 0 or less makes no
        // calls.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ViewPagerWarehouseListener) {
                for (int i = positionStart; i < positionStart + itemCount; ++i) {
                    ((ViewPagerWarehouseListener) listener).onItemChanged(i);
                }
            }
        }
    }

    @Override
    public void notifyRangeInserted(int positionStart, int itemCount) {
        notifyDataSetChanged();
    }

    @Override
    public void notifyRangeRemoved(int positionStart, int itemCount) {
        notifyDataSetChanged();
    }

    @Override
    public void notifyChanged(int position) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ViewPagerWarehouseListener) {
                ((ViewPagerWarehouseListener) listener).onItemChanged(position);
            }
        }
    }

    @Override
    public void notifyRemoved(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mStarted) {
            mDatasetChanged = true;

        } else {
            for (INativeAdPagerAdapter<T> pagerAdapter : mPagerAdapters) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void startNotify() {
        mStarted = true;
    }

    @Override
    public void endNotify() {
        if (mStarted) {
            // Must be cleared before the flush below; otherwise notifyDataSetChanged would only
            // set the flag again and the adapters would never be told.
            mStarted = false;

            if (mDatasetChanged) {
                notifyDataSetChanged();
            }
        }
    }
}
