/*
 * Caches one FriendsWarehouse per username and also holds the session user's warehouse separately
 * as the owner instance. The session username is read from the session preferences on each lookup.
 * A request for that name goes through getInstance(), which creates the owner warehouse and also
 * puts it in the map. destruct cancels pending requests and evicts another user's warehouse but
 * never the owner's, while destroy drops everything.
 */
package pelmelin.core.warehouse.factory;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IRemovable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.FriendsWarehouse;

/**
 * Warehouse factory for friends
 *
 * @param <T> The type of user items in the warehouse.
 */
public class FriendsWarehouseFactory<T extends IUserItem & IRemovable> {
    private final Map<String, FriendsWarehouse<T>> mInstanceMap;

    private final ObjectBuilder<T> mBuilder;

    private FriendsWarehouse<T> mOwnerInstance;

    public FriendsWarehouseFactory(ObjectBuilder<T> builder) {
        mInstanceMap = new HashMap<>();

        mBuilder = builder;
    }


    public FriendsWarehouse<T> getInstance(String username) {
        FriendsWarehouse<T> instance = mInstanceMap.get(username);
        if (instance == null) {
            // Reached only on a cache miss. If the name is the session user's, the shared owner
            // instance is used, so both getters return the same object.
            String thisUsername = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
            if (thisUsername.equals(username)) {
                instance = getInstance();
            } else {
                instance = new FriendsWarehouse<>(username, mBuilder);
                mInstanceMap.put(username, instance);
            }
        }

        return instance;
    }

    public FriendsWarehouse<T> getInstance() {
        if (mOwnerInstance == null) {
            String username = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
            mOwnerInstance = new FriendsWarehouse<>(username, mBuilder);
            // Stored in the map as well, so a later getInstance(username) for the session user is
            // a plain map hit.
            mInstanceMap.put(username, mOwnerInstance);
        }

        return mOwnerInstance;
    }

    public void destroy() {
        mInstanceMap.clear();
        mOwnerInstance = null;
    }

    public void destruct(String username) {
        String thisUsername = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
        // The owner's warehouse is always kept. For example, destruct with the session user's own
        // name does nothing, and an unknown name is ignored.
        if (!username.equals(thisUsername)) {
            FriendsWarehouse instance = mInstanceMap.get(username);
            if (instance != null) {
                instance.cancelVolleyRequests();
                mInstanceMap.remove(username);
            }
        }
    }
}
