package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IFriendRequestItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.FriendRequestsWarehouse;

/**
 * Warehouse factory for friend requests
 *
 * @param <T> The type of user items in the warehouse.
 */
public class FriendRequestsWarehouseFactory<T extends IFriendRequestItem> {
    private final ObjectBuilder<T> mBuilder;

    private FriendRequestsWarehouse<T> mInstance;

    public FriendRequestsWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }

    /**
     * Lazily creates one shared warehouse. After destroy, the next call builds a fresh one.
     */
    public FriendRequestsWarehouse<T> getInstance() {
        if (mInstance == null) {
            mInstance = new FriendRequestsWarehouse<>(mBuilder);
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }
}
