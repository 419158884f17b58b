/*
 * Lazily builds one FavoritePhotosWarehouse from the supplied builder and returns that same object
 * on each getInstance call. destroy only clears the cached reference: a warehouse already handed
 * out keeps working, but later calls get a newly built one.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IUserPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.FavoritePhotosWarehouse;

/**
 * Warehouse factory for favorite photos
 *
 * @param <T> The type of photos in the warehouse.
 */
public class FavoritePhotosWarehouseFactory<T extends IUserPhoto> {
    private final ObjectBuilder<T> mBuilder;

    private FavoritePhotosWarehouse<T> mInstance;

    public FavoritePhotosWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }

    public FavoritePhotosWarehouse<T> getInstance() {
        if (mInstance == null) {
            mInstance = new FavoritePhotosWarehouse<>(mBuilder);
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }
}
