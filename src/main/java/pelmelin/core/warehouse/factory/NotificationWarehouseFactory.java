/*
 * Keeps one lazily created NotificationWarehouse, built from the given ObjectBuilder, and returns
 * that same object on every getInstance call.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.NotificationWarehouse;

public class NotificationWarehouseFactory<T>
{
	private final ObjectBuilder<T> mBuilder;
	private NotificationWarehouse<T> mInstance;

	public NotificationWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
	}

	public NotificationWarehouse<T> getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new NotificationWarehouse<>(mBuilder);
		}
		return mInstance;
	}

	public void destroy()
	{
		// Clearing the reference makes the next getInstance build a fresh warehouse.
		mInstance = null;
	}
}
