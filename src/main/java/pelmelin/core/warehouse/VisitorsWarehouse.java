/*
 * Pages through the visitors of the signed-in user's profile, building the request URL from the
 * session user id. loadFirstPage fetches page 0 and replaces the list, while performLoadMoreData
 * appends the next page. Both callbacks parse the "visitors" array through the builder and store
 * the response's hiddenDialogJSON object. clearVisitors asks the server to clear the visitors,
 * then empties the local list and starts a fresh load.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IVisitorItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.HiddenItemWarehouse;

/**
 * Warehouse for people who visit the profile of a user.
 */
public class VisitorsWarehouse<T extends IVisitorItem> extends
		BasePaginatedWarehouse<T> implements HiddenItemWarehouse
{
	private static final String URL = "visitor/view_visitors/";

	private final ObjectBuilder<T> mBuilder;

	private String mUrl;
	private ArrayList<T> mVisitorsList;
	private ListAdBoard<T> mAdBoard;
	private JSONObject mHiddenDialogJSON;

	public VisitorsWarehouse(ObjectBuilder<T> obj)
	{
		mBuilder = obj;
		// Built once, so the URL keeps the user id that was in session when this warehouse was
		// made; each request appends its page number.
		mUrl = URL + VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId() + '/';

		mVisitorsList = new ArrayList<T>();

		// The ad board is handed this exact list instance, so the callbacks below change
		// mVisitorsList in place and never assign a new list.
		mAdBoard = ListAdBoard.getInstance(mVisitorsList, mRecyclerViewAdapterNotifiable,
				ListAdBoardAddress.LIST_VISITORS);
	}

	@Override
	protected void performLoadMoreData()
	{
		sendVolleyRequestToServer(Request.Method.GET, mUrl + getNextPage(), null,
				mLoadMoreDataCallback);
	}

	@Override
	protected void loadFirstPage(boolean isRefresh)
	{
		sendVolleyRequestToServer(Request.Method.GET, mUrl + '0', null, mRefreshDataCallback, isRefresh);
	}

	@Override
	public boolean isInitialized()
	{
		return !mVisitorsList.isEmpty();
	}

	public void clearVisitors()
	{
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("clear", "yes");
		sendVolleyRequestToServer(Request.Method.GET, mUrl, params, mClearCallback);
	}

	CustomJsonRequest.JsonRequestListener<JSONObject> mClearCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{
			// clear the data and load again
			mVisitorsList.clear();
			// The list is emptied and listeners are notified before refreshData starts a reload,
			// so the view shows the cleared state while that request is in flight.
			notifyDataSetChanged();
			onDataRefreshed();

			refreshData();
		}
	};
	
	private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{

		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{

			appendData(mVisitorsList, response, "visitors", mBuilder, cacheHit, cacheSameFlag,
					mAdBoard);
			
			// optJSONObject yields null when the key is missing or is not an object, so
			// getHiddenDialogJSON can return null after any response.
			mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");
			
			onMoreDataLoaded();
		}
	};
	
	private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
		{

			replaceData(mVisitorsList, response, "visitors", mBuilder, cacheHit, cacheSameFlag,
					mAdBoard);

			// Ad positions are invalidated after the replacement because the items they were
			// placed among have changed.
			mAdBoard.getStrategy().invalidateAll();
			mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");
			
			// let the listeners know the data was refreshed.
			onDataRefreshed();
		}
	};

	@Override
	public ListAdBoard<T> getAdBoard()
	{
		return mAdBoard;
	}

	@Override
	protected void selfDestruct()
	{
	}

	@Override
	public JSONObject getHiddenDialogJSON()
	{
		return mHiddenDialogJSON;
	}

	@Override
	public String toString()
	{
		return super.toString() + ", mUrl=" + mUrl + ", mVisitorsList.size()="
				+ mVisitorsList.size();
	}
}
