/*
 * Lazily creates and caches one FavoritesWarehouse, built with the fixed argument 1 and the
 * supplied builder. destroy clears the cache, so the next getInstance builds a new one.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.FavoritesWarehouse;

public class FavoritePeopleWarehouseFactory<T> {
    private final ObjectBuilder<T> mBuilder;

    private FavoritesWarehouse<T> mMyFavoritesInstance;

    public FavoritePeopleWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }

    public FavoritesWarehouse<T> getInstance() {
        if (mMyFavoritesInstance == null) {
            mMyFavoritesInstance = new FavoritesWarehouse<>(1, mBuilder);
        }

        return mMyFavoritesInstance;
    }

    public void destroy() {
        mMyFavoritesInstance = null;
    }
}
