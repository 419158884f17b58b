/*
 * Adapts a list held by a ListAdBoard into RecyclerView rows, adding an optional header row at the
 * top and an optional footer row at the end. The board's strategy decides which inner positions
 * are native ads and supplies both ads and items. Each adapter hook first sorts a position into
 * header, footer, native ad or item. It then subtracts the header offset and hands the rest to
 * subclass hooks or the strategy. Native ad holders register as NativeAdNotifier listeners when
 * built elsewhere, and they are unregistered once recycled or once an ad arrives.
 */
package pelmelin.core.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.board.ListAdBoardStyle;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.NativeAdNotifier;
import pelmelin.core.advertisement.nativead.model.MergedScheduledNativeAd;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.advertisement.nativead.viewholder.PaginatedNativeAdViewHolder;
import pelmelin.core.app.VLCoreApplication;

/**
 * Positions passed to subclasses, getItem and the notify helpers are strategy positions, which
 * exclude the header row; only RecyclerView overrides see raw adapter positions.
 */
public abstract class VLRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_GRID = 1;
    public static final int TYPE_LINEAR = 0;
    private static final String TAG = VLRecyclerViewAdapter.class.getSimpleName();
    /**
     * Item view types returned by getItemViewTypeAtPosition must not equal TYPE_HEADER,
     * TYPE_FOOTER or TYPE_NATIVE_AD. Otherwise onCreateViewHolder sends them to the wrong factory.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_NATIVE_AD = -Integer.MAX_VALUE;

    private final ListAdBoard<T> mAdBoard;
    /**
     * Each of footerCount and headerCount is only ever set to 0 or 1, so it is both a flag and the
     * number of extra rows.
     */
    private int footerCount;
    private int headerCount;

    public VLRecyclerViewAdapter(ListAdBoard<T> adBoard) {
        mAdBoard = adBoard;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For TYPE_HEADER or TYPE_FOOTER while that row is switched off, this returns null instead
        // of calling the subclass factory.
        switch (viewType) {
            case TYPE_HEADER:
                if (hasHeader()) {
                    return onCreateHeaderViewHolder(parent);
                }
                return null;
            case TYPE_NATIVE_AD:
                return onCreateNativeAdViewHolder(parent);
            case TYPE_FOOTER:
                if (hasFooter()) {
                    return onCreateFooterViewHolder(parent);
                }
                return null;
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
    }

    protected int getItemViewTypeAtPosition(int position) {
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else if (mAdBoard.getStrategy().isNativeAd(getItemPosition(position))) {
            onBindNativeAdViewHolder(holder, mAdBoard.getStrategy().getNativeAdAtPosition(getItemPosition(position)));
        } else {
            onBindItemViewHolder(holder, getItemPosition(position));
        }
    }

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected boolean isFooterPosition(int position) {
        // The footer follows every strategy row. With a header and a strategy count of 10, it sits
        // at adapter position 11.
        return hasFooter() && position == mAdBoard.getStrategy().getCount() + headerCount;
    }

    protected boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        if (mAdBoard.getStrategy().isNativeAd(getItemPosition(position))) {
            return TYPE_NATIVE_AD;
        }
        return getItemViewTypeAtPosition(getItemPosition(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                if (hasHeader()) {
                    onHeaderViewRecycled(holder);
                }
                break;
            // The listener is removed so a recycled holder stops receiving ad callbacks; item
            // cleanup then runs as well.
            case TYPE_NATIVE_AD:
                // Native ad holders are also recycled as items
                onNativeAdViewRecycled(holder);
                onItemViewRecycled(holder);
                break;
            case TYPE_FOOTER:
                if (hasFooter()) {
                    onFooterViewRecycled(holder);
                }
                break;
            default:
                onItemViewRecycled(holder);
        }
    }

    protected void onHeaderViewRecycled(RecyclerView.ViewHolder holder) {
    }

    protected void onFooterViewRecycled(RecyclerView.ViewHolder holder) {
    }

    protected void onItemViewRecycled(RecyclerView.ViewHolder holder) {
    }

    protected void onNativeAdViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof NativeAdNotifier.NativeAdListener) {
            NativeAdNotifier.getInstance().removeListener((NativeAdNotifier.NativeAdListener) holder);
        }
    }

    protected void onBindNativeAdViewHolder(RecyclerView.ViewHolder holder, ScheduledNativeAd nativeAd) {
        // PAGER style must pair with PaginatedNativeAdViewHolder and a MergedScheduledNativeAd.
        // Any other style expects NativeAdViewHolder, matching what onCreateNativeAdViewHolder
        // builds.
        if (mAdBoard.getStyle() == ListAdBoardStyle.PAGER){
            ((PaginatedNativeAdViewHolder) holder).bindNativeAd((MergedScheduledNativeAd) nativeAd);
        } else {
            ((NativeAdViewHolder) holder).bindNativeAd(nativeAd);
        }
    }

    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        return null;
    }

    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    protected RecyclerView.ViewHolder onCreateNativeAdViewHolder(ViewGroup parent) {
        // FULL_WIDTH and PAGER styles pick a layout regardless of the layout manager. Every other
        // style uses the grid layout only when getLayoutManagerType returns TYPE_GRID, and the
        // linear layout otherwise.
        switch (mAdBoard.getStyle()) {
            case FULL_WIDTH:
                return createFullWidthNativeAdViewHolder(parent);
            case PAGER:
                return createViewPagerNativeAdViewHolder(parent);
        }
        if (getLayoutManagerType() != TYPE_GRID) {
            return createLinearNativeAdViewHolder(parent);
        }
        return createGridNativeAdViewHolder(parent);
    }

    private RecyclerView.ViewHolder createGridNativeAdViewHolder(ViewGroup parent) {
        // Inflating with parent and false gives the row the parent's layout params without
        // attaching it, as RecyclerView requires.
        View nativeAdView = LayoutInflater.from(VLCoreApplication.getInstance()).inflate(VLCoreSDK.layout.item_native_ad_grid, parent,
                false);
        return new NativeAdViewHolder(nativeAdView);
    }

    private RecyclerView.ViewHolder createLinearNativeAdViewHolder(ViewGroup parent) {
        View nativeAdView = LayoutInflater.from(VLCoreApplication.getInstance()).inflate(VLCoreSDK.layout.item_native_ad_linear,
                parent, false);
        return new NativeAdViewHolder(nativeAdView);
    }

    private RecyclerView.ViewHolder createFullWidthNativeAdViewHolder(ViewGroup parent) {
        View nativeAdView = LayoutInflater.from(VLCoreApplication.getInstance()).inflate(VLCoreSDK.layout.item_native_ad_full_width,
                parent, false);
        return new NativeAdViewHolder(nativeAdView);
    }

    private RecyclerView.ViewHolder createViewPagerNativeAdViewHolder(ViewGroup parent) {
        View nativeAdView = LayoutInflater.from(VLCoreApplication.getInstance()).inflate(VLCoreSDK.layout.item_native_ad_view_pager,
                parent, false);
        return new PaginatedNativeAdViewHolder(nativeAdView);
    }

    @Override
    public final int getItemCount() {
        // With a header, a footer and 10 strategy rows this returns 12.
        return footerCount + getTotalItemCount() + headerCount;
    }

    public int getTotalItemCount() {
        return mAdBoard.getStrategy().getCount();
    }

    /**
     * This reads getRawCount, while getTotalItemCount reads getCount, so the two can differ.
     */
    public int getListSize() {
        return mAdBoard.getStrategy().getRawCount();
    }

    /**
     * The position is a strategy position, not an adapter position.
     */
    public T getItem(int position) {
        return mAdBoard.getStrategy().getItemAtPosition(position);
    }

    public void setHasHeader(boolean hasHeader) {
        // Returning early when the state is unchanged avoids a spurious insert or remove
        // notification that would desync RecyclerView.
        if (hasHeader == hasHeader()) {
            return;
        }
        if (hasHeader) {
            // The count is set before notifying, so RecyclerView sees the new getItemCount during
            // the notification.
            headerCount = 1;
            notifyItemInserted(0);
        } else {
            headerCount = 0;
            notifyItemRemoved(0);
        }
    }

    public void setHasFooter(boolean hasFooter) {
        if (hasFooter == hasFooter()) {
            return;
        }
        if (hasFooter) {
            footerCount = 1;
            // The strategy count is read now, so it must already match the rows RecyclerView knows
            // about.
            notifyItemInserted(headerCount + mAdBoard.getStrategy().getCount());
        } else {
            footerCount = 0;
            notifyItemRemoved(headerCount + mAdBoard.getStrategy().getCount());
        }
    }

    public void notifyHeaderChanged() {
        if (hasHeader()) {
            notifyItemChanged(0);
        }
    }

    public void notifyFooterChanged() {
        if (hasFooter()) {
            notifyItemChanged(headerCount + mAdBoard.getStrategy().getCount());
        }
    }

    public void notifyInserted(int position) {
        // Every notify helper shifts a strategy position by headerCount. With a header,
        // notifyInserted(3) reports adapter position 4.
        notifyItemInserted(headerCount + position);
    }

    public void notifyRangeChanged(int range, int count) {
        notifyItemRangeChanged(headerCount + range, count);
    }

    public void notifyRangeInserted(int range, int count) {
        notifyItemRangeInserted(headerCount + range, count);
    }

    public void notifyRangeRemoved(int range, int count) {
        notifyItemRangeRemoved(headerCount + range, count);
    }

    public void notifyChanged(int position) {
        notifyItemChanged(headerCount + position);
    }

    /**
     * Despite its name, range is a single strategy position.
     */
    public void notifyRemoved(int range) {
        notifyItemRemoved(headerCount + range);
    }

    public final boolean hasHeader() {
        return headerCount > 0;
    }

    public final boolean hasFooter() {
        return footerCount > 0;
    }

    /**
     * The base class always returns 0; subclasses may override it.
     */
    public int getHeaderSpanCount() {
        return 0;
    }

    /**
     * Subclasses return TYPE_GRID to get grid-shaped native ad rows.
     */
    public int getLayoutManagerType() {
        return TYPE_LINEAR;
    }

    /**
     * This converts an adapter position to a strategy position. With a header, adapter position 5
     * becomes 4; without one, it is unchanged.
     */
    private int getItemPosition(int position) {
        return position - headerCount;
    }

    /**
     * A non-static inner class, so it can reach mAdBoard and getItemPosition of its adapter.
     */
    public class NativeAdViewHolder extends NativeAdRecyclerViewHolder implements NativeAdNotifier.NativeAdListener {

        public NativeAdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean onNativeAdLoaded(String provider, ScheduledNativeAd scheduledNativeAd) {
            if (mAdBoard.getStrategy().isValidNativeAdProvider(provider)) {
                // The ad is stored in the strategy at the holder's current strategy position, so
                // later binds at that position can fetch it.
                mAdBoard.getStrategy().setNativeAd(provider, getItemPosition(getAdapterPosition()), scheduledNativeAd);
                scheduledNativeAd.addTag("Delayed Impression");
                bindNativeAd(scheduledNativeAd);
                // Unregistering after the first accepted ad keeps one holder from taking further
                // ads.
                NativeAdNotifier.getInstance().removeListener(this);
                return true;
            }
            return false;
        }
    }


}
