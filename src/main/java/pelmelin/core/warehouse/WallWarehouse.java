/*
 * Holds the wall comments for one user, fetched page by page from wall/view/<userId>/, and lets
 * the signed-in user post or delete comments on that wall. loadFirstPage replaces the entries with
 * page 0, and performLoadMoreData appends the next page; both parse "wall_items" through the
 * builder into the list shared with the ad board. Posting refreshes the whole list only when the
 * server sends no flash message. Deleting removes the matching entry locally without a reload.
 * selfDestruct cancels pending requests and then removes this warehouse from its factory under the
 * same user id.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IWallItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;

/**
 * Stores the list of what other people said about a person on the 'wall' of
 * their profile. The items are made by the {@link ObjectBuilder}.
 */
public class WallWarehouse<T extends IWallItem> extends BasePaginatedWarehouse<T>
{
	private static final String URL = "wall/view/";
	/**
	 * Declared as Object, yet string concatenation still builds the path from its toString value.
	 */
	private static final Object URL_UNSHARE = "wall/unshare/";
	
	private final String mUserId;

	private final ObjectBuilder<T> mBuilder;

	private final String mUrl;

	private final ListAdBoard<T> mAdBoard;

	private final List<T> mEntries = new ArrayList<T>();

	/**
	 * @param userId
	 *            the id of the user you want the wall for
	 */
	public WallWarehouse(String userId, ObjectBuilder<T> builder)
	{
		mUserId = userId;

		mBuilder = builder;

		mUrl = URL + userId + '/';

		mAdBoard = ListAdBoard.getInstance(mEntries, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_WALL);
	}

	@Override
	protected void performLoadMoreData()
	{
		sendVolleyRequestToServer(Request.Method.GET, mUrl + getNextPage(), null, mLoadMoreDataListener);
	}

	@Override
	protected void loadFirstPage(boolean isRefresh)
	{
		sendVolleyRequestToServer(Request.Method.GET, mUrl + '0', null, mRefreshDataListener, isRefresh);
	}

	private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataListener = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{		
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
			appendData(mEntries, response, "wall_items", mBuilder, cacheHit, cacheSameFlag, mAdBoard);

			onMoreDataLoaded();
		}
	};

	private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataListener = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
			replaceData(mEntries, response, "wall_items", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
			
			mAdBoard.getStrategy().invalidateAll();

			onDataRefreshed();
		}
	};

	/**
	 * Deletes the given wall item.
	 */
	public void deleteWallComment(T item)
	{
		// The path is unshare/<item id>/<signed-in user id>, so it carries the session user rather
		// than the wall owner.
		sendVolleyRequestToServer(Request.Method.GET, URL_UNSHARE + item.getId() + '/'
				+ VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId(), null, mDeleteWallCommentListener);
	}

	private CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteWallCommentListener = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
			// Analytics
			VLCoreApplication.getInstance().sendGAEventWithSample("Profile_Comment", "Removed",
					"Wall", 1L, 10);

			// display flash message and handle it on success.
			if (response.has("flash") && !response.isNull("flash"))
			{
				displayFlash(response.optString("flash"));

				// SUCCESS was returned. remove the item on the item list
				if (response.optBoolean("success"))
				{
					// The server echoes the removed item's id in "result", and only the first
					// entry with an equal id is removed; for example, ids [a, b, c] with result
					// "b" remove index 1 and call notifyRemoved(1).
					String result = response.optString("result");

					// search the list
					for (int i = 0; i < mEntries.size(); i++)
					{
						if (mEntries.get(i).getId().equals(result))
						{
							mEntries.remove(i);
							notifyRemoved(i);
							return;
						}
					}
				}
			}
			/* Failed */
			else
			{
				// Reached only when there is no usable flash; a flash with success false shows
				// just that message and leaves the list unchanged.
				displayFlash(R.string.error);
			}
		}
	};

	private CustomJsonRequest.JsonRequestListener<JSONObject> mPostCommentListener = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
			// Analytics for commenting
			VLCoreApplication.getInstance().sendGAEventWithSample("Profile_Comment", "Given",
					"Wall", 1L, 10);

			if (response.has("flash") && !response.isNull("flash"))
			{
				displayFlash(response.optString("flash"));
			}
			else
			{
				// just load the list again
				refreshData();
			}
		}
	};

	public void sendComment(String message)
	{
		// Generate a hash table of parameters
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("text", message);
		// object_id carries the wall owner's id given to the constructor, not the session user's
		// id.
		params.put("object_id", mUserId);
		params.put("save", "1");

		// Send
		sendVolleyRequestToServer(Request.Method.POST, "wall/share", params, mPostCommentListener);
	}

	@Override
	protected void selfDestruct()
	{
		cancelVolleyRequests();
		// The factory entry is keyed by mUserId, so the key must match the id this warehouse was
		// built with.
		VLCoreApplication.getInstance().getWallWarehouseFactory().destruct(mUserId);
	}

	@Override
	public boolean isInitialized()
	{
		return !mEntries.isEmpty();
	}

	@Override
	public ListAdBoard<T> getAdBoard()
	{
		return mAdBoard;
	}
}
