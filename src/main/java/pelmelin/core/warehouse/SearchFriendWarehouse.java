/*
 * Pages through user search results for a single query string. The first page posts the query to
 * page 0 and replaces the result list, while later pages are fetched by page number and appended.
 * Both callbacks store the hidden-dialog JSON from each response. The ad board wraps the same list
 * instance, so results must be changed in place for ad placement to stay consistent.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.HiddenItemWarehouse;

public class SearchFriendWarehouse<T> extends BasePaginatedWarehouse<T> implements HiddenItemWarehouse {
    private static final String URL = "profile/search/";

    private ObjectBuilder<T> mBuilder;
    private List<T> mSearchResultList;
    private String mQuery;
    private ListAdBoard<T> mAdBoard;
    private JSONObject mHiddenDialogJSON;

    public SearchFriendWarehouse(String query, ObjectBuilder<T> builder) {
        mBuilder = builder;
        mSearchResultList = new ArrayList<>();

        mQuery = query;

        // The ad board receives this exact list and the recycler adapter notifier, so the list
        // field must not be reassigned after construction.
        mAdBoard = ListAdBoard.getInstance(mSearchResultList, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_SEARCH_FRIEND);
    }

    public List<T> getResults() {
        return mSearchResultList;
    }

    @Override
    protected void performLoadMoreData() {
        // Later pages send no parameters, only the page number in the path, for example
        // "profile/search/2" when the next page is 2.
        sendVolleyRequestToServer(Method.GET, URL + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    protected void loadFirstPage(boolean sendServerRequest) {
        Map<String, String> map = new HashMap<>(2);
        map.put("search_str", mQuery);
        map.put("search", "1");

        // The first page is always page 0, giving "profile/search/0" with the query and a search
        // flag in the POST body.
        sendVolleyRequestToServer(Method.POST, URL + 0, map, mRefreshDataCallback, sendServerRequest);
    }

    @Override
    protected void selfDestruct() {
        // The factory entry is removed by query, and pending requests are cancelled so their
        // callbacks no longer fill this list.
        VLCoreApplication.getInstance().getSearchFriendWarehouseFactory().destruct(mQuery);
        cancelVolleyRequests();
    }

    @Override
    public boolean isInitialized() {
        // A search that returned no users therefore counts as not initialized.
        return !mSearchResultList.isEmpty();
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public JSONObject getHiddenDialogJSON() {
        return mHiddenDialogJSON;
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            appendData(mSearchResultList, response, "users", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // optJSONObject yields null when the key is absent, so each page's response overwrites
            // any earlier dialog.
            mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            replaceData(mSearchResultList, response, "users", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");
            // Ad positions are invalidated after the list is replaced, because they were computed
            // against the previous results.
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };

    @Override
    public String toString() {
        return super.toString() + ", mSearchResultList.size()=" + mSearchResultList.size() + ", mQuery=" + mQuery;
    }
}
