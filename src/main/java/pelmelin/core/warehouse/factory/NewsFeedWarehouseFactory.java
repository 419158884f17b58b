package pelmelin.core.warehouse.factory;

import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.NewsFeedWarehouse;

/**
 * Factory for the news feed warehouse
 *
 * @param <T> The type of items in the warehouse.
 */
public class NewsFeedWarehouseFactory<T> {
    private final ObjectBuilder<T> mBuilder;

    private NewsFeedWarehouse<T> mInstance;

    public NewsFeedWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }

    /**
     * Lazily creates one shared warehouse. After destroy, the next call builds a fresh one.
     */
    public NewsFeedWarehouse<T> getInstance() {
        if (mInstance == null) {
            mInstance = new NewsFeedWarehouse<>(mBuilder);
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }
}
