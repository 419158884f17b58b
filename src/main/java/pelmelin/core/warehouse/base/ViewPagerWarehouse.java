/*
 * Adds pager needs to the warehouse contract: an offset, page-selection callbacks, a separate
 * pager ad board, and registration of native-ad pager adapters.
 */
package pelmelin.core.warehouse.base;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;

public interface ViewPagerWarehouse<T> extends Warehouse<T> {
    public void setOffset(int offset);
    public void onPageSelected(int position);

    public ListAdBoard<T> getPagerAdBoard();

    public void registerAdapter(INativeAdPagerAdapter<T> adapter);
    public void unregisterAdapter(INativeAdPagerAdapter<T> adapter);
}
