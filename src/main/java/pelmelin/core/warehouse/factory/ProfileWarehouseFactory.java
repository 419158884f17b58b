/*
 * Hands out ProfileWarehouse objects in two ways: one owner instance for the session user, flagged
 * as owner, and a map of non-owner instances keyed by user ID. The apiProfile flag sets the path
 * prefix for every new warehouse: "profile/api_profile/" when true and empty when false. The
 * one-argument constructor sets the flag to true. destroy clears both stores, refresh reloads only
 * the owner's data, and destruct evicts any warehouse except the owner.
 */
package pelmelin.core.warehouse.factory;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IJSONUpdatable;
import pelmelin.core.model.IUpdatable;
import pelmelin.core.model.IUserProfile;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.ProfileWarehouse;

public class ProfileWarehouseFactory<T extends IUserProfile
		& IJSONUpdatable
		& IUpdatable>
{
	private final Map<String, ProfileWarehouse<T>> sInstanceMap;
	private final ObjectBuilder<T> mBuilder;
	private ProfileWarehouse<T> sOwnerInstance;
	private final boolean apiProfile;

	public ProfileWarehouseFactory(boolean apiProfile, ObjectBuilder<T> builder)
	{
		sInstanceMap = new HashMap<>();
		this.apiProfile = apiProfile;
		mBuilder = builder;
	}

	public ProfileWarehouseFactory(ObjectBuilder<T> builder)
	{
		this(true, builder);
	}

	public ProfileWarehouse<T> getInstance(String userID, String username)
	{
		// The session user ID decides the branch, and userID is dereferenced here, so it must not
		// be null. username is used only when a warehouse is first created and is not part of the
		// cache key.
		if (userID.equals(VLCoreApplication
				.getInstance()
				.getSessionSharedPreferencesManager()
				.getUserId()))
		{
			if (sOwnerInstance == null)
			{
				sOwnerInstance = new ProfileWarehouse<>(!apiProfile ? "" : "profile/api_profile/",
						userID, username, mBuilder);
				sOwnerInstance.getUser().setOwner(true);
			}
			return sOwnerInstance;
		}
		else
		{
			ProfileWarehouse<T> instance = sInstanceMap.get(userID);
			if (instance == null)
			{
				instance = new ProfileWarehouse<>(!apiProfile ? "" : "profile/api_profile/",
						userID, username, mBuilder);
				instance.getUser().setOwner(false);

				sInstanceMap.put(userID, instance);
			}
			return instance;
		}
	}

	public ProfileWarehouse<T> getInstance()
	{
		if (sOwnerInstance == null)
		{
			String username = VLCoreApplication
					.getInstance()
					.getSessionSharedPreferencesManager()
					.getUsername();
			String userID = VLCoreApplication
					.getInstance()
					.getSessionSharedPreferencesManager()
					.getUserId();
			// With no stored username, each call returns a new uncached warehouse with empty IDs
			// and sOwnerInstance stays null, so a later call builds the real owner.
			if (TextUtils.isEmpty(username))
			{
				return new ProfileWarehouse<>(!apiProfile ? "" : "profile/api_profile/", "", "", mBuilder);
			}

			sOwnerInstance = new ProfileWarehouse<>(!apiProfile ? "" : "profile/api_profile/",
					userID, username, mBuilder);
			sOwnerInstance.getUser().setOwner(true);
		}
		return sOwnerInstance;
	}

	public void destroy()
	{
		sInstanceMap.clear();
		sOwnerInstance = null;
	}

	public void refresh()
	{
		if (sOwnerInstance != null)
		{
			sOwnerInstance.refreshData();
		}
	}

	public void destruct(ProfileWarehouse profileWarehouse, String userID)
	{
		// The comparison is by reference, so the cached owner is never cancelled or evicted here.
		if (profileWarehouse != sOwnerInstance)
		{
			profileWarehouse.cancelVolleyRequests();
			sInstanceMap.remove(userID);
		}
	}
}
