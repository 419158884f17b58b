/*
 * Caches up to two PhotoStreamWarehouse objects that share one ObjectBuilder. The integer flag
 * passed to getInstance picks which one is used. Comment-count changes go to whichever of the two
 * exists, and destroy drops both so later calls build new ones.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IPhotoStreamPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.PhotoStreamWarehouse;

public class PhotoStreamWarehouseFactory<T extends IPhotoStreamPhoto>
{
	public PhotoStreamWarehouse<T> mPopularInstance;
	public PhotoStreamWarehouse<T> mNearbyInstance;
	private final ObjectBuilder<T> mBuilder;

	public PhotoStreamWarehouseFactory(ObjectBuilder<T> builder)
	{
		mBuilder = builder;
	}

	public PhotoStreamWarehouse<T> getInstance(int isNearby)
	{
		// A flag of 0 uses the mNearbyInstance slot and any other value uses mPopularInstance. The
		// flag is also passed to the constructor, so flags 1 and 2 share one cached object, built
		// with whichever flag came first.
		if (isNearby == 0)
		{
			if (mNearbyInstance == null)
			{
				mNearbyInstance = new PhotoStreamWarehouse<>(isNearby, mBuilder);
			}
			return mNearbyInstance;
		}
		else
		{
			if (mPopularInstance == null)
			{
				mPopularInstance = new PhotoStreamWarehouse<>(isNearby, mBuilder);
			}
			return mPopularInstance;
		}
	}

	public void destroy()
	{
		mNearbyInstance = null;
		mPopularInstance = null;
	}

	public void increaseCommentCount(String commentID, int mCount)
	{
		// The null checks skip slots that were never created or were cleared by destroy.
		if (mNearbyInstance != null)
		{
			mNearbyInstance.increaseCommentCount(commentID, mCount);
		}
		if (mPopularInstance != null)
		{
			mPopularInstance.increaseCommentCount(commentID, mCount);
		}
	}
}
