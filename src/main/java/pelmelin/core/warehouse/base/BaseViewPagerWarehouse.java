/*
 * Adds a set of native-ad pager adapters and a pager ad board to the base warehouse. Each change
 * notification goes first to the list ad board through the base class and then, with the same
 * positions, to the pager board's strategy. Replacing data also sends a full data-set change to
 * every registered pager adapter. Page selection triggers no loading here.
 */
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
 * BaseViewPagerWarehouse adds ViewPager adapter handling to BaseWarehouse.
 */
public abstract class BaseViewPagerWarehouse<T> extends BaseWarehouse<T> implements ViewPagerWarehouse<T> {

    /**
     * The set holds each adapter only once. The notifiable below is built over this same set
     * instance, so later register and unregister calls change what it sees.
     */
    private Set<INativeAdPagerAdapter<T>> mPagerAdapters = new HashSet<>();

    /**
     * Field initializers run after the BaseWarehouse constructor, so mListeners is already
     * assigned here; mPagerAdapters is set first because it is declared earlier.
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
        // The offset only applies to a frequency-based strategy; other strategies ignore it.
        if (getPagerAdBoard().getStrategy() instanceof FrequencyAdStrategy)
            ((FrequencyAdStrategy) getPagerAdBoard().getStrategy()).setOffset(offset);
    }

    /**
     * There is no paging here, so selecting a page loads nothing.
     */
    @Override
    public void onPageSelected(int position) {
        // Do nothing
    }

    @Override
    public synchronized void notifyInserted(int position) {
        // The list board is updated before the pager board, and both get the same position, so
        // they stay in step.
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

    @Override
    protected void replaceData(List<T> data, JSONObject result, String key, String page_size_key, ObjectBuilder<T> builder, boolean skipIntelliNotif, boolean skip, ListAdBoard<T>... boards) {
        // The loop also runs when skip is true, because the base method only returns early. Every
        // pager adapter gets a full refresh, not the ranged notices the list board receives.
        super.replaceData(data, result, key, page_size_key, builder, skipIntelliNotif, skip, boards);
        for (INativeAdPagerAdapter<T> adapter: mPagerAdapters) {
            adapter.notifyDataSetChanged();
        }
    }


}
