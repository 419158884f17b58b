/*
 * Lazily creates one InstagramPhotosWarehouse, reuses it on each call, and forgets it on destroy,
 * so the next call builds another.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.warehouse.InstagramPhotosWarehouse;

public class InstagramPhotosWarehouseFactory {
    private InstagramPhotosWarehouse mInstance;

    public InstagramPhotosWarehouse getInstance() {
        if (mInstance == null) {
            mInstance = new InstagramPhotosWarehouse();
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }
}
