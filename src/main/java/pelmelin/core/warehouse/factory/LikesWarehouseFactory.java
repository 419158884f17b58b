/*
 * Keeps one FavoritesWarehouse per username, each built from that username, the fixed argument 0
 * and the shared builder. Entries are created on first request and stay until destroy drops them
 * all, since there is no per-user removal.
 */
package pelmelin.core.warehouse.factory;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.FavoritesWarehouse;

/**
 * Warehouse factory for likes
 *
 * @param <T> The type of likes in the warehouse.
 */
public class LikesWarehouseFactory<T> {
    private final Map<String, FavoritesWarehouse<T>> mInstanceMap;

    private final ObjectBuilder<T> mBuilder;

    public LikesWarehouseFactory(ObjectBuilder<T> builder) {
        mInstanceMap = new HashMap<>();

        mBuilder = builder;
    }

    public FavoritesWarehouse<T> getInstance(String username) {
        FavoritesWarehouse<T> instance = mInstanceMap.get(username);
        if (instance == null) {
            instance = new FavoritesWarehouse<>(username, 0, mBuilder);
            mInstanceMap.put(username, instance);
        }

        return instance;
    }

    public void destroy() {
        mInstanceMap.clear();
    }
}
