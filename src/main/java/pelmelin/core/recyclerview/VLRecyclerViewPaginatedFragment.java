/*
 * Adds paging on top of the base fragment. Binding the adapter's footer calls onLoadingViewBind,
 * which asks the warehouse for more data or removes the footer when no more can be loaded. The
 * warehouse reports back through onMoreDataLoaded, which stops the spinner and chooses between the
 * empty screen and the list. A refresh also sets the footer from canLoadMore, and a custom item
 * animator triggers another load when a removal leaves the footer visible.
 */
package pelmelin.core.recyclerview;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import pelmelin.core.warehouse.base.PaginatedWarehouse;
import pelmelin.core.warehouse.base.PaginatedWarehouseListener;
import pelmelin.core.warehouse.base.Warehouse;

public abstract class VLRecyclerViewPaginatedFragment extends VLRecyclerViewFragment
        implements VLRecyclerViewPaginatedAdapter.OnLoadingBindListener, PaginatedWarehouseListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set after onCreateView has built the list, and before the footer's first
        // bind can call it.
        getAdapter().setListener(this);
    }

    @Override
    public void onMoreDataLoaded(Warehouse warehouse) {
        mSwipeRefreshLayout.setRefreshing(false);
        // A list holding only its header counts as empty unless isHeaderPreventsEmptyScreen
        // returns true; e.g. a header and a count of 1 show the empty screen.
        if ((mAdapter.hasHeader() && mAdapter.getItemCount() == 1 && !isHeaderPreventsEmptyScreen()) || mAdapter.getItemCount() == 0) {
            showEmptyScreen();
        } else {
            hideEmptyScreen();
        }
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        if (warehouse == getWarehouse()) {
            mAdapter.setHasFooter(getWarehouse().canLoadMore());

            if (scrollToTop) {
                mRecyclerView.scrollToPosition(0);
            }

            boolean enabled = false;
            int topItemY = 0;
            if (mRecyclerView != null && mRecyclerView.getChildCount() != 0) {
                // Unlike the base class, this uses the first laid-out child rather than the view
                // for adapter position 0.
                topItemY = mRecyclerView.getChildAt(0).getTop();
            }
            enabled = topItemY >= 0 ? true : false;
            mSwipeRefreshLayout.setEnabled(enabled);

            // Reuses onMoreDataLoaded to stop the spinner and choose between the empty screen and
            // the list.
            onMoreDataLoaded(warehouse);
        }
    }

    private void performLoadMoreData() {
        if (getWarehouse().canLoadMore()) {
            getWarehouse().loadMoreData();
        } else {
            // This runs during binding, when RecyclerView does not accept adapter changes, so
            // removing the footer is posted until after the current pass.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setHasFooter(false);
                }
            });
        }
    }

    @Override
    protected RecyclerView.ItemAnimator getItemAnimator() {
        return new VLRecyclerViewPaginatedFragment.VLItemAnimator();
    }

    @Override
    public void onLoadingViewBind() {
        performLoadMoreData();
    }

    @Override
    protected abstract VLRecyclerViewPaginatedAdapter getAdapter();

    @Override
    public abstract PaginatedWarehouse getWarehouse();

    public class VLItemAnimator extends DefaultItemAnimator {
        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item) {
            super.onRemoveFinished(item);
            // After a removal animation, if the footer is the last visible item, loading more is
            // requested directly, since the footer may not be bound again.
            if (mAdapter.isFooterPosition(mLayoutManager.findLastVisibleItemPosition())) {
                performLoadMoreData();
            }
        }
    }

}
