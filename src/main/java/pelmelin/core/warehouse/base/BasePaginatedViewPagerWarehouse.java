package pelmelin.core.warehouse.base;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.strategy.FrequencyAdStrategy;
import pelmelin.core.model.ObjectBuilder;

/**
 * Paginated warehouse that also drives ViewPager adapters. Every data notification reaches both
 * the list ad board and the pager ad board.
 */
public abstract class BasePaginatedViewPagerWarehouse<T> extends BasePaginatedWarehouse<T> implements PaginatedViewPagerWarehouse<T> {

    private Set<INativeAdPagerAdapter<T>> mPagerAdapters = new HashSet<>();

    /**
     * Wraps the same set instance as mPagerAdapters, so later register and unregister calls are
     * seen here. It must stay below that field because field initializers run in textual order.
     */
    protected final ISequentialNotifiable mPagerAdapterNotifiable = new NativeAdPagerAdapterNotifiable<>(mPagerAdapters, mListeners);

    @Override
    public void registerAdapter(INativeAdPagerAdapter<T> adapter) {
        mPagerAdapters.add(adapter);
    }

    @Override
    public void unregisterAdapter(INativeAdPagerAdapter<T> adapter) {
        mPagerAdapters.remove(adapter);
    }

    /* Paging methods */
    @Override
    public void setOffset(int offset) {
        // Only frequency-based strategies take an offset; for any other strategy type the call
        // does nothing.
        if (getPagerAdBoard().getStrategy() instanceof FrequencyAdStrategy)
            ((FrequencyAdStrategy) getPagerAdBoard().getStrategy()).setOffset(offset);
    }

    /**
     * Loads only on an exact match, e.g. a raw count of 20 loads at page 17. Selecting that page
     * again is absorbed by the in-progress and next-page guards in loadMoreData.
     */
    @Override
    public void onPageSelected(int position) {
        // Load the next page when the user is three pages away from the end
        if (position == getPagerAdBoard().getStrategy().getRawCount() - 3) {
            loadMoreData();
        }
    }

    @Override
    public synchronized void notifyInserted(int position) {
        // The parent updates the list ad board first, and the pager ad board follows with the same
        // positions. The other notify overrides below keep this order.
        super.notifyInserted(position);
        getPagerAdBoard().getStrategy().notifyInserted(position);
    }

    @Override
    public synchronized void notifyRangeInserted(int positionStart, int itemCount) {
        super.notifyRangeInserted(positionStart, itemCount);
        getPagerAdBoard().getStrategy().notifyRangeInserted(positionStart, itemCount);
    }

    @Override
    public synchronized void notifyChanged(int position) {
        super.notifyChanged(position);
        getPagerAdBoard().getStrategy().notifyChanged(position);
    }

    @Override
    public synchronized void notifyRangeChanged(int positionStart, int itemCount) {
        super.notifyRangeChanged(positionStart, itemCount);
        getPagerAdBoard().getStrategy().notifyRangeChanged(positionStart, itemCount);
    }

    @Override
    public synchronized void notifyRangeRemoved(int positionStart, int itemCount) {
        super.notifyRangeRemoved(positionStart, itemCount);
        getPagerAdBoard().getStrategy().notifyRangeRemoved(positionStart, itemCount);
    }

    @Override
    public synchronized void notifyRemoved(int position) {
        super.notifyRemoved(position);
        getPagerAdBoard().getStrategy().notifyRemoved(position);
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        getPagerAdBoard().getStrategy().notifyDataSetChanged();
    }

    /**
     * Replace data of warehouse with Raw Paginated Array
     * @param data Pointer to global list of data
     * @param result Raw result data from server
     * @param key Key to get array from result
     * @param next_page_key Name of next_page_key on server. Default "next_page"
     * @param page_size_key Name of page size key on server. Default "page_size"
     * @param builder Builder able to build class from JSON object
     * @param skipIntelliNotif Whether or not to skip IntelliNotif json detection and dialog pop-up
     * @param skip Whether or not to skip this replace data call
     * @param boards Ad boards associated with this data
     */
    @Override
    protected void replaceData(List<T> data, JSONObject result, String key, String next_page_key, String page_size_key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        // Pager adapters get a full refresh after the replace, because the parent only notifies
        // through ad board strategies.
        super.replaceData(data, result, key, next_page_key, page_size_key, builder, skipIntelliNotif, skip, boards);
        for (INativeAdPagerAdapter<T> adapter: mPagerAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

}
