/*
 * Lazily creates one VisitorsWarehouse from the supplied ObjectBuilder and reuses it on every
 * getInstance call until destroy discards it, so the next call starts with a fresh warehouse.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IVisitorItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.VisitorsWarehouse;

public class VisitorsWarehouseFactory<T extends IVisitorItem>
{
	private final ObjectBuilder<T> mBuilder;
	private VisitorsWarehouse<T> mInstance;

	public VisitorsWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
	}

	public VisitorsWarehouse<T> getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new VisitorsWarehouse<>(mBuilder);
		}
		return mInstance;
	}

	public void destroy()
	{
		mInstance = null;
	}
}
