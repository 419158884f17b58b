/*
 * Declares what both pager adapters over a ListAdBoard offer: swapping the board, setting a render
 * listener, refreshing and destroying pages.
 */
package pelmelin.core.advertisement.nativead.adapter;

import android.view.ViewGroup;

import pelmelin.core.advertisement.board.ListAdBoard;

public interface INativeAdPagerAdapter<T> {
    void destroyItem(ViewGroup container, int position, Object object);

    void notifyDataSetChanged();

    void setAdBoard(ListAdBoard<? extends T> adBoard);

    void setListener(NativeAdPagerAdapter.NativeAdPagerAdapterListener listener);
}
