/*
 * Forwards each change notification unchanged to every VLRecyclerViewAdapter in the held
 * collection, after logging it under the "Notifiable" tag. Nothing is batched: startNotify and
 * endNotify do nothing, so each call reaches the adapters at once and in the order received. The
 * forwarding methods are synchronized on this object, so two threads cannot interleave their loops
 * through the same instance.
 */
package pelmelin.core.warehouse.base;

import android.util.Log;

import java.util.Collection;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;

public class VLRecyclerViewAdapterNotifiable implements ISequentialNotifiable {
    /**
     * Kept by reference and iterated on every notification, so adapters added to or removed from
     * this collection elsewhere are seen by the next call; a null collection throws on the first
     * notify.
     */
    private Collection<VLRecyclerViewAdapter> mAdapters;

    public VLRecyclerViewAdapterNotifiable(Collection<VLRecyclerViewAdapter> adapters) {
        mAdapters = adapters;
    }

    @Override
    public synchronized void notifyInserted(int position) {
        Log.d("Notifiable", "notifyInserted(" + position + ")");
        // Positions and counts are passed through with no range check, so each adapter receives
        // exactly the indices the warehouse reported.
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyInserted(position);
        }
    }

    @Override
    public synchronized void notifyRangeChanged(int positionStart, int itemCount) {
        Log.d("Notifiable", "notifyRangeChanged(" + positionStart + ", " + itemCount + ")");
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyRangeChanged(positionStart, itemCount);
        }
    }

    @Override
    public synchronized void notifyRangeInserted(int positionStart, int itemCount) {
        Log.d("Notifiable", "notifyRangeInserted(" + positionStart + ", " + itemCount + ")");
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public synchronized void notifyRangeRemoved(int positionStart, int itemCount) {
        Log.d("Notifiable", "notifyRangeRemoved(" + positionStart + ", " + itemCount + ")");
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyRangeRemoved(positionStart, itemCount);
        }
    }

    @Override
    public synchronized void notifyChanged(int position) {
        Log.d("Notifiable", "notifyChanged(" + position + ")");
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyChanged(position);
        }
    }

    @Override
    public synchronized void notifyRemoved(int position) {
        Log.d("Notifiable", "notifyRemoved(" + position + ")");
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyRemoved(position);
        }
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        Log.d("Notifiable", "notifyDataSetChanged()");
        // Unlike the pager variant, this full refresh is never deferred, even between startNotify
        // and endNotify.
        for (VLRecyclerViewAdapter adapter : mAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startNotify() {
        // Notifications are forwarded immediately, so nothing to batch
    }

    @Override
    public void endNotify() {
        // Notifications are forwarded immediately, so nothing to flush
    }
}
