/*
 * Lazily creates one FacebookPhotosWarehouse, reuses it on each call, and forgets it on destroy,
 * so the next call builds another.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.warehouse.FacebookPhotosWarehouse;

public class FacebookPhotosWarehouseFactory {
    private FacebookPhotosWarehouse mInstance;

    public FacebookPhotosWarehouse getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookPhotosWarehouse();
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }
}
