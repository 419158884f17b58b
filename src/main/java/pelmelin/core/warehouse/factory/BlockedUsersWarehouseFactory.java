/*
 * Lazily builds one BlockedUsersWarehouse from the supplied builder and returns that same object
 * on every getInstance call until destroy clears it; the next call then builds a new one.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IBlockable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.BlockedUsersWarehouse;

/**
 * Warehouse factory for BlockedUsers
 *
 * @param <T> The type of users in the warehouse.
 */
public class BlockedUsersWarehouseFactory<T extends IUserItem & IBlockable> {
    private final ObjectBuilder<T> mBuilder;

    private BlockedUsersWarehouse<T> mInstance;

    public BlockedUsersWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }


    public BlockedUsersWarehouse<T> getInstance() {
        if (mInstance == null) {
            mInstance = new BlockedUsersWarehouse<>(mBuilder);
        }

        return mInstance;
    }

    public void destroy() {
        // Only this factory's reference is dropped, so a warehouse already handed out keeps
        // working on its own.
        mInstance = null;
    }
}
