/*
 * Adds incremental loading to a warehouse, plus a check for remaining data.
 */
package pelmelin.core.warehouse.base;

public interface PaginatedWarehouse<T> extends Warehouse<T> {
    public void loadMoreData();
    public boolean canLoadMore();
}
