/*
 * setAdapter stores the caller's adapter and, when a header is set, hands the grid a HeaderAdapter
 * wrapping it that shifts every position by one. setHeader runs setAdapter again, so a header
 * given after the adapter still takes effect. The wrapper forwards observer registration to the
 * inner adapter.
 */
package pelmelin.core.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that can show one header cell at position 0, before the adapter's items. The header
 * cell's item id is Integer.MIN_VALUE. getItemAtPosition addresses the caller's own adapter, so
 * with a header, grid position p shows the adapter's item p - 1.
 */
public class HeaderGridView extends GridView {

    private View mHeader;
    /**
     * Returned by the wrapper as the item of cell 0.
     */
    private Object mHeaderData;
    private boolean mHeaderSelectable;
    private ListAdapter mAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing a null header drops the header cell, because the next setAdapter call hands the
     * adapter over unwrapped.
     */
    public void setHeader(View header, Object data, boolean selectable) {
        mHeader = header;
        mHeaderData = data;
        mHeaderSelectable = selectable;
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Wraps only when both a header and an adapter exist; a null adapter is passed through as
        // it is.
        super.setAdapter(mHeader == null || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public Object getItemAtPosition(int position) {
        return mAdapter == null || position < 0 ? null : mAdapter.getItem(position);
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mInner;

        HeaderAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public int getCount() {
            // With 5 inner items the grid has 6 cells, and cell 3 shows inner item 2.
            return mInner.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? mHeaderData : mInner.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? Integer.MIN_VALUE : mInner.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell 0 always gets the same header view object, whatever convertView holds.
            return position == 0 ? mHeader : mInner.getView(position - 1, convertView, parent);
        }

        // The header has a view type of its own, so it is never recycled into an item cell.
        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The header's type number is the inner type count: with inner types 0 and 1, the
            // header is type 2, inside the 3 types getViewTypeCount reports.
            return position == 0 ? mInner.getViewTypeCount() : mInner.getItemViewType(position - 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False whenever the header is not selectable, so the grid then asks isEnabled cell by
            // cell.
            return mHeaderSelectable && mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position == 0 ? mHeaderSelectable : mInner.isEnabled(position - 1);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid observes the inner adapter, so the inner adapter's notifyDataSetChanged
            // refreshes the grid, and the refresh reads the count that includes the header.
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }
    }
}
