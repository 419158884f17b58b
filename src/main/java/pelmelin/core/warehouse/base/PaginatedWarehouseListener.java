/*
 * A warehouse listener that is also told when another page loads.
 */
package pelmelin.core.warehouse.base;

public interface PaginatedWarehouseListener extends WarehouseListener {
    public void onMoreDataLoaded(Warehouse warehouse);
}
