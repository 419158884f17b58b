/*
 * A callback that receives the warehouse whose data was refreshed.
 */
package pelmelin.core.warehouse.base;

public interface WarehouseListener {
    public void onDataRefreshed(Warehouse warehouse);
}
