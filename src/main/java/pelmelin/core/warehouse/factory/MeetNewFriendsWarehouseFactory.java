/*
 * Lazily builds one MeetNewFriendsWarehouse from the supplied builder and hands back that same
 * object until destroy clears the reference. After that, the next getInstance builds a fresh one.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IFriendable;
import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.MeetNewFriendsWarehouse;

public class MeetNewFriendsWarehouseFactory<T extends IUserItem & IFriendable & ILikeable> {
    private final ObjectBuilder<T> mBuilder;

    private MeetNewFriendsWarehouse<T> mInstance;

    public MeetNewFriendsWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }

    public MeetNewFriendsWarehouse<T> getInstance() {
        if (mInstance == null) {
            mInstance = new MeetNewFriendsWarehouse<>(mBuilder);
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }
}
