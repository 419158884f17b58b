/*
 * Loads the news feed as numbered pages from the news/all path, always with format=api. Items are
 * built from each response's actions array into one list shared with a ListAdBoard. Page 0
 * replaces the list and invalidates the ad strategy, while later pages are appended. Whether that
 * list is empty is what isInitialized reports.
 */
package pelmelin.core.warehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Request;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;

public class NewsFeedWarehouse<T> extends BasePaginatedWarehouse<T> {

	private final ObjectBuilder<T> mBuilder;
	/**
	 * The same list instance goes to the ad board, so the callbacks change it in place rather than
	 * reassigning it.
	 */
	private List<T> mNewsFeedList;
    private ListAdBoard<T> mAdBoard;

	public NewsFeedWarehouse(final ObjectBuilder<T> builder) {
		mBuilder = builder;
		mNewsFeedList = new ArrayList<>();
        mAdBoard = ListAdBoard.getInstance(mNewsFeedList, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_NEWS_FEED);
	}

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
	protected void loadFirstPage(final boolean fromCache) {
		final Map<String, String> params = new HashMap<>(1);
		params.put("format", "api");
		// Page 0 goes to the refresh callback. fromCache is forwarded only for the first page, and
		// later pages use the call without it.
		sendVolleyRequestToServer(Request.Method.GET, "news/all/0", params, mRefreshCallback, fromCache); 
	}

	@Override
	protected void performLoadMoreData() {
		final Map<String, String> params = new HashMap<>(1);
		params.put("format", "api");
		// getNextPage supplies the page number; for page 3 the path is news/all/3.
		sendVolleyRequestToServer(Request.Method.GET, "news/all/" + getNextPage(), params, mLoadMoreDataCallback); 
	}

	@Override
	public boolean isInitialized() {
		return !mNewsFeedList.isEmpty();
	}

	private CustomJsonRequest.JsonRequestListener<JSONObject> mClearNotificationsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject rootJSON, final boolean cacheHit, final boolean cacheSameFlag) {
			refreshData();
		}
	};

	private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject rootJSON, final boolean cacheHit, final boolean cacheSameFlag) {
			appendData(mNewsFeedList, rootJSON, "actions", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            onMoreDataLoaded();
		}
	};

	private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject rootJSON, final boolean cacheHit, final boolean cacheSameFlag) {
			replaceData(mNewsFeedList, rootJSON, "actions", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // Ad strategy state is reset only when the list is replaced, not when a page is
            // appended.
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
		}
	};

	@Override
	public String toString() {
		return super.toString() + ", mNewsFeedList.size()=" + mNewsFeedList.size();
	}

	@Override
	protected void selfDestruct() {

    }
	
}
