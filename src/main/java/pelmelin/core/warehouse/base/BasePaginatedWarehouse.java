/*
 * Adds page tracking on top of the base warehouse and parses paged JSON responses into the
 * caller's list and its ad boards. loadMoreData sets the in-progress flag and calls the subclass's
 * performLoadMoreData. The flag stays set until onMoreDataLoaded clears it, so later load requests
 * are ignored until then. setNextPage stores the server's next page and shows or hides the footer
 * of paginated recycler adapters. The replaceData overloads read the next-page key first and then
 * hand the list replacement to the base class.
 */
package pelmelin.core.warehouse.base;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.advertisement.nativead.strategy.ServerNavigatedAdStrategy;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;

/**
 * BasePaginatedWarehouse implements Warehouse and provides helper methods & state management
 */
public abstract class BasePaginatedWarehouse<T> extends BaseWarehouse<T> implements PaginatedWarehouse<T> {

    /**
     * Starts at 0, so canLoadMore is true before any response arrives; NO_PAGE marks that the
     * server has no further page.
     */
    private int mNextPage = 0;

    public static final int NO_PAGE = -1;

    protected BasePaginatedWarehouse() {
    }

    public int getNextPage() {
        return mNextPage;
    }

    public void setNextPage(int nextPage) {
        mNextPage = nextPage;
        // Only paginated adapters have their footer toggled; other registered adapters are
        // skipped.
        for (VLRecyclerViewAdapter adapter: mAdapters) {
            if (!(adapter instanceof VLRecyclerViewPaginatedAdapter))
                continue;
            adapter.setHasFooter(canLoadMore());
        }
    }

    @Override
    public boolean canLoadMore() {
        // Any value other than -1 allows loading, including 0.
        return mNextPage != NO_PAGE;
    }

    @Override
    public void loadMoreData() {
        // Stops a second load from starting while one is running or after the last page.
        if (!isInProgress() && canLoadMore()) {
            setInProgress(true);
            performLoadMoreData();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    /**
     * Only PaginatedWarehouseListener instances are told; the in-progress flag is cleared
     * afterwards so the next loadMoreData can run.
     */
    public synchronized void onMoreDataLoaded() {
        for (WarehouseListener listener: mListeners) {
            if (!(listener instanceof PaginatedWarehouseListener))
                continue;
            ((PaginatedWarehouseListener) listener).onMoreDataLoaded(this);
        }
        setInProgress(false);
    }

    /**
     * Default append data with "next_page" & "page_size" enabled
     */
    protected void appendData(List<T> data, JSONObject result, String key, ObjectBuilder<T> builder, boolean skipAppend, boolean skipIntelliNotif, ListAdBoard<T>... boards) {
        appendData(data, result, key, "next_page", "page_size", builder, skipAppend,  skipIntelliNotif, boards);
    }
    
    protected void appendData(List<T> data, JSONObject result, String key, String next_page_key, String page_size_key, ObjectBuilder<T> builder, boolean skipAppend, boolean skipIntelliNotif, ListAdBoard<T>... boards) {
        // Returns before the next page is updated, so the paging state stays as it was.
        if (skipAppend) {
            // Noop
            return;
        }
        // A missing key yields NO_PAGE, which disables further loads and hides the footers.
        setNextPage(result.optInt(next_page_key, NO_PAGE));
        final JSONArray array = result.optJSONArray(key);
        if (array != null) {
            final int size = array.length();
            // Each board's count before appending gives both the offset for server ad placements
            // and the start of the inserted range.
            final int[] starts = new int[boards.length];
            for (int i = 0; i < boards.length; i++)
                starts[i] = boards[i].getStrategy().getCount();
            // Without a page size the whole array is read; with page_size 20 and 25 entries only
            // 20 are read.
            final int pageSize = result.optInt(page_size_key, array.length());
            for (int i = 0; i < pageSize && i < size; i++) {
                final JSONObject obj = array.optJSONObject(i);
                // Entries with a non-null native_ad are not added to data; they set a placement at
                // the board's old count plus i, e.g. 40 + 3 = 43.
                if (obj.isNull("native_ad")) {
                    data.add(builder.build(obj));
                } else {
                    for (int j = 0; j < boards.length; j++) {
                        ListAdBoard<T> board = boards[j];
                        // The cast is only reached for boards whose strategy reports
                        // SERVER_NAVIGATED.
                        if (board.getStrategy().getType() == StrategyType.SERVER_NAVIGATED)
                            ((ServerNavigatedAdStrategy) board.getStrategy()).setPlacementId(starts[j] + i, obj.optString("ad_unit_id"));
                    }
                }
            }
            for (int j = 0; j < boards.length; j++){
                AdStrategy<T> strategy = boards[j].getStrategy();
                strategy.computeAdIndexes();
                // After indexes are recomputed, only the new tail is announced, e.g. a count going
                // from 40 to 62 gives notifyRangeInserted(40, 22).
                strategy.getNotifiable().notifyRangeInserted(starts[j], strategy.getCount() - starts[j]);
            }
        } else
            notifyDataSetChanged();
        if (!skipIntelliNotif && result.has("intellinotif")) {
            forwardIntelliNotifEvent(result.optString("intellinotif"));
        }
    }

    /**
     * Default replace data with "next_page" & "page_size" enabled
     */
    @Override
    protected void replaceData(List<T> data, JSONObject result, String key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        replaceData(data, result, key, "next_page", "page_size", builder, skipIntelliNotif, skip, boards);
    }

    @Override
    protected void replaceData(List<T> data, JSONObject result, String key, String page_size_key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        throw new RuntimeException();
    }
    
    protected void replaceData(List<T> data, JSONObject result, String key, String next_page_key, String page_size_key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        // The next page is set before the list is replaced, so footers already match the new
        // response.
        setNextPage(result.optInt(next_page_key, NO_PAGE));
        super.replaceData(data, result, key, page_size_key,  builder, skipIntelliNotif, skip, boards);
    }

    @Override
    public String toString() {
        return super.toString() + ", canLoadMore()=" + canLoadMore();
    }

    /**
     * Runs after the in-progress flag is set; onMoreDataLoaded must follow for later loads to run.
     */
    protected abstract void performLoadMoreData();
}
