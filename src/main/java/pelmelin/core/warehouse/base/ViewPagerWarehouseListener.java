/*
 * Receives per-position change calls, used by NativeAdPagerAdapterNotifiable for item changes.
 */
package pelmelin.core.warehouse.base;

public interface ViewPagerWarehouseListener {
    public void onItemChanged(int position);
}
