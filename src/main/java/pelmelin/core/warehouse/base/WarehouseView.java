/*
 * Exposes one warehouse, with a raw type, through getWarehouse.
 */
package pelmelin.core.warehouse.base;

public interface WarehouseView {
    public Warehouse getWarehouse();
}
