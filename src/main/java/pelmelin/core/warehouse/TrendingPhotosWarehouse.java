/*
 * Loads one unpaginated list of trending photos from the server and reports each newly reached
 * pager position back to the server as seen. A server switch, read at construction, decides
 * whether loadFirstPage fetches anything; when it is off, a refresh is signalled with no data. A
 * refresh replaces the inherited photo list, resets the ad strategies for both the list and the
 * pager, and notifies listeners. onPageSelected keeps mPositionMax as a high-water mark, so each
 * position is reported at most once per refresh.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.nativead.strategy.IncrementalAdPositionStrategy;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.volley.CustomJsonRequest;

public class TrendingPhotosWarehouse<T extends IUserPhoto> extends APhotosWarehouse<T>
{
	private static final String URL = "popularphotos";
	private static final String VISITED_URL = "popularphotos/mark_seen/";
	/**
	 * Shared by all instances and only ever incremented, so the first instance gets pager ad
	 * position 0, the second gets 1, and so on.
	 */
	private static int trendingPhotoAdPosition = 0;

	/**
	 * Determines whether trending photos are enabled, upon request from the
	 * server.
	 * 
	 * @see ServerConfiguredSwitch#isTrendingPhotosEnabled()
	 */
	private final boolean mEnabled;
	private ObjectBuilder<T> mBuilder;

	/**
	 * Used to increase only on page forward to server
	 */
	private int mPositionMax;

	public TrendingPhotosWarehouse(ObjectBuilder<T> builder)
	{
		super(ListAdBoardAddress.LIST_TRENDING_PHOTOS, ListAdBoardAddress.PAGER_TRENDING_PHOTOS);

		mEnabled = ServerConfiguredSwitch.isTrendingPhotosEnabled();
		mBuilder = builder;
		// -1 means nothing has been reported yet, so selecting position 0 is already greater and
		// sends a report.
		mPositionMax = -1;
		
		// each new instance gets the next pager ad position
		if (mPagerAdBoard.getStrategy() instanceof IncrementalAdPositionStrategy)
		{
			((IncrementalAdPositionStrategy)mPagerAdBoard.getStrategy()).setAdPosition(trendingPhotoAdPosition);
			trendingPhotoAdPosition++;
		}
	}

	@Override
	protected void performLoadMoreData()
	{
		// trending photos are not paginated
		onMoreDataLoaded();
	}

	@Override
	protected void loadFirstPage(boolean isRefresh)
	{
		// reset so that the server is notified again once the user sees the
		// first photo.
		if (mEnabled)
		{
			mPositionMax = -1;

			sendVolleyRequestToServer(Request.Method.GET, URL, null, mRefreshDataCallback);
		}
		else
		{
			onDataRefreshed();
		}

	}

	@Override
	protected void selfDestruct()
	{
		VLCoreApplication.getInstance().getTrendingPhotosWarehouseFactory().destroy();
	}

	@Override
	public boolean isInitialized()
	{
		return !mPhotos.isEmpty();
	}

	@Override
	public void onPageSelected(int position)
	{
		// Example: after a refresh, selecting 0 and then 2 sends two mark_seen requests and leaves
		// mPositionMax at 2; going back to 1 sends nothing.
		if (position > mPositionMax)
		{
			try
			{
				T photo = mPhotos.get(position);

				// This runs only after the get has succeeded, so an out-of-range position leaves
				// the mark unchanged and can still be reported once that photo exists.
				mPositionMax = position;

				sendVolleyRequestToServer(Request.Method.GET, VISITED_URL + photo.getId(), null, mDummyCallback);
			}
			catch (IndexOutOfBoundsException e)
			{
			}

		}
	}

	private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
			replaceData(mPhotos, response, "photos", mBuilder, cacheHit, cacheSameFlag, mAdBoard, mPagerAdBoard);

			// Both strategies are invalidated after the replacement because the items the ads were
			// placed among have changed.
			mAdBoard.getStrategy().invalidateAll();
			mPagerAdBoard.getStrategy().invalidateAll();
			
			onDataRefreshed();

			VLCoreApplication.getInstance().sendGAEventWithSample("TrendingPhotos", "PhotoSeen", "", 1L, 10);
		}
	};

	@Override
	public boolean canLoadMore()
	{
		return false;
	}

	private CustomJsonRequest.JsonRequestListener<JSONObject> mDummyCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
		}
	};
}
