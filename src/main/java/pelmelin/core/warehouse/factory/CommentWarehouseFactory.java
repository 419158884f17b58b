/*
 * Keeps one CommentsWarehouse per item id, created on first request with the factory's fixed
 * target and builder. removeInstance drops a single item's warehouse and destroy drops them all.
 */
package pelmelin.core.warehouse.factory;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.model.IPhotoComment;
import pelmelin.core.model.IRemovable;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.CommentsWarehouse;

/**
 * Warehouse factory for comments
 *
 * @param <T> The type of comments in the warehouse.
 */
public class CommentWarehouseFactory<T extends IPhotoComment & IRemovable> {
    private final Map<String, CommentsWarehouse<T>> mInstanceMap;

    private final int mTarget;
    private final ObjectBuilder<T> mBuilder;

    public CommentWarehouseFactory(int target, ObjectBuilder<T> builder) {
        mInstanceMap = new HashMap<>();
        mTarget = target;
        mBuilder = builder;
    }

    public CommentsWarehouse<T> getInstance(String hash, String itemId, String authorId) {
        // The lookup uses itemId alone. A later call with the same itemId but a different hash or
        // authorId gets the warehouse built from the first call's arguments.
        CommentsWarehouse<T> instance = mInstanceMap.get(itemId);
        if (instance == null) {
            instance = new CommentsWarehouse<T>(hash, itemId, authorId, mTarget, mBuilder);
            mInstanceMap.put(itemId, instance);
        }

        return instance;
    }

    public void destroy() {
        mInstanceMap.clear();
    }

    public void removeInstance(String itemId) {
        mInstanceMap.remove(itemId);
    }
}
