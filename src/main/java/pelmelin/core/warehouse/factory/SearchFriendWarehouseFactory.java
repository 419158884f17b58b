/*
 * Caches one SearchFriendWarehouse per order string, built lazily from the shared ObjectBuilder.
 * destruct evicts a single order and destroy clears them all, so the next getInstance for that
 * order builds a new warehouse.
 */
package pelmelin.core.warehouse.factory;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.SearchFriendWarehouse;

public class SearchFriendWarehouseFactory<T>
{
	private final Map<String, SearchFriendWarehouse<T>> mInstanceMap;
	private final ObjectBuilder<T> mBuilder;

	public SearchFriendWarehouseFactory(ObjectBuilder<T> builder)
	{
		mInstanceMap = new HashMap<>();
		mBuilder = builder;
	}

	public SearchFriendWarehouse<T> getInstance(String order)
	{
		// HashMap accepts a null key, so a null order gets its own cached entry.
		SearchFriendWarehouse<T> instance = mInstanceMap.get(order);
		if (instance == null)
		{
			instance = new SearchFriendWarehouse<>(order, mBuilder);
			mInstanceMap.put(order, instance);
		}
		return instance;
	}

	public void destroy()
	{
		mInstanceMap.clear();
	}

	public void destruct(String order)
	{
		mInstanceMap.remove(order);
	}
}
