/*
 * Keeps a single lazily built SuggestionWarehouse for items that are user items, friendable and
 * likeable. getInstance returns the same object until destroy clears the reference, and the next
 * call then rebuilds it.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IFriendable;
import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.SuggestionWarehouse;

public class SuggestionWarehouseFactory<T extends IUserItem
		& IFriendable
		& ILikeable>
{
	private final ObjectBuilder<T> mBuilder;
	private SuggestionWarehouse<T> mInstance;

	public SuggestionWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
	}

	public SuggestionWarehouse<T> getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new SuggestionWarehouse<>(mBuilder);
		}
		return mInstance;
	}

	public void destroy()
	{
		mInstance = null;
	}
}
