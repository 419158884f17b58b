/*
 * Keeps one lazily created TrendingPhotosWarehouse built from the given ObjectBuilder. getInstance
 * returns it each time, and after destroy nulls it the next call constructs a new one.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IUserPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.TrendingPhotosWarehouse;

public class TrendingPhotosWarehouseFactory<T extends IUserPhoto>
{
	private final ObjectBuilder<T> mBuilder;
	private TrendingPhotosWarehouse<T> mInstance;

	public TrendingPhotosWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
	}

	public TrendingPhotosWarehouse<T> getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new TrendingPhotosWarehouse<>(mBuilder);
		}
		return mInstance;
	}

	public void destroy()
	{
		mInstance = null;
	}
}
