/*
 * Caches PhotosWarehouse objects in two maps, both keyed by the user ID and order joined with a
 * space. A request with an empty order goes to the per-user map and any other request goes to the
 * per-order map. getInstance creates a warehouse when the key is missing, while
 * increaseCommentCount only forwards to a warehouse already cached. destruct cancels requests and
 * evicts entries but keeps the session user's per-user entry, and destroy empties both maps.
 */
package pelmelin.core.warehouse.factory;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.PhotosWarehouse;

public class PhotosWarehouseFactory<T extends IUserPhoto>
{
	private final ObjectBuilder<T> mBuilder;
	private final Map<String, PhotosWarehouse<T>> mUserInstanceMap;
	private final Map<String, PhotosWarehouse<T>> mOrderInstanceMap;

	public PhotosWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
		mUserInstanceMap = new HashMap<>();
		mOrderInstanceMap = new HashMap<>();
	}

	public PhotosWarehouse<T> getInstance(String userID, String order)
	{
		final Map<String, PhotosWarehouse<T>> instances;
		// TextUtils.isEmpty treats null and "" alike, so both select the per-user map.
		if (TextUtils.isEmpty(order))
		{
			instances = mUserInstanceMap;
		}
		else
		{
			instances = mOrderInstanceMap;
		}

		PhotosWarehouse<T> instance = instances.get(getKey(userID, order));
		if (instance == null)
		{
			instance = new PhotosWarehouse<>(userID, order, mBuilder);
			instances.put(getKey(userID, order), instance);
		}
		return instance;
	}

	public void destroy()
	{
		mOrderInstanceMap.clear();
		mUserInstanceMap.clear();
	}

	private String getKey(String userId, String order)
	{
		// User "42" with order "likes" gives "42 likes". A null order gives "42 null" and an empty
		// one gives "42 ", so these are different keys in the same per-user map.
		return userId + " " + order;
	}

	public void destruct(PhotosWarehouse instance, String userID, String order)
	{
		// The check searches the map's values, but removal uses the key built from userID and
		// order, so the caller must pass the same pair it used to obtain the instance.
		if (mOrderInstanceMap.containsValue(instance))
		{
			instance.cancelVolleyRequests();
			mOrderInstanceMap.remove(getKey(userID, order));
		}
		// Per-user warehouses of anyone other than the session user are evicted, while the session
		// user's warehouse stays cached.
		if (!VLCoreApplication
				.getInstance()
				.getSessionSharedPreferencesManager()
				.getUserId().equals(userID))
		{
			instance.cancelVolleyRequests();
			mUserInstanceMap.remove(getKey(userID, order));
		}
	}

	public void increaseCommentCount(String userID, String order, String postID, int mCount)
	{
		final Map<String, PhotosWarehouse<T>> instances;
		if (TextUtils.isEmpty(order))
		{
			instances = mUserInstanceMap;
		}
		else
		{
			instances = mOrderInstanceMap;
		}

		PhotosWarehouse<T> instance = instances.get(getKey(userID, order));

		if (instance != null)
		{
			instance.increaseCommentCount(postID, mCount);
		}
	}
}
