package pelmelin.core.warehouse.base;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;

/**
 * General warehouse for data
 *
 * @param <T> The type of item stored in the warehouse.
 */
public interface Warehouse<T> {
    /**
     * isInitialized reports whether this has run.
     */
    public void initialize();
    public boolean isInitialized();
    public void refreshData();

    /**
     * Retrieves the ad board for the warehouse.
     */
    public ListAdBoard<T> getAdBoard();

    public void registerListener(WarehouseListener listener);
    public void unregisterListener(WarehouseListener listener);

    public void registerAdapter(VLRecyclerViewAdapter adapter);
    public void unregisterAdapter(VLRecyclerViewAdapter adapter);

    /**
     * A reference can be dropped by hash code alone, without holding the object.
     */
    public void registerReference(Object object);
    public void unregisterReference(Object object);
    public void unregisterReference(int hashCode);
}
