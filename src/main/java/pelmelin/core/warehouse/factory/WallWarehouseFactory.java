/*
 * Caches one WallWarehouse per user ID, created on the first request from the shared
 * ObjectBuilder. destroy empties the cache, while destruct evicts a single user's wall unless it
 * belongs to the session user.
 */
package pelmelin.core.warehouse.factory;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IWallItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.WallWarehouse;

public class WallWarehouseFactory<T extends IWallItem>
{
	private final ObjectBuilder<T> mBuilder;
	private Map<String, WallWarehouse<T>> mInstances;

	public WallWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
		mInstances = new HashMap<>();
	}

	public WallWarehouse<T> getInstance(String userID)
	{
		WallWarehouse<T> instance = mInstances.get(userID);
		if (instance == null)
		{
			instance = new WallWarehouse<>(userID, mBuilder);
			mInstances.put(userID, instance);
		}
		return instance;
	}

	public void destroy()
	{
		mInstances.clear();
	}

	public void destruct(String userID)
	{
		// equals is called on the stored session ID, so a null userID does not throw here, fails
		// the match and has its entry removed.
		if (!VLCoreApplication
				.getInstance()
				.getSessionSharedPreferencesManager()
				.getUserId().equals(userID))
		{
			mInstances.remove(userID);
		}
	}
}
