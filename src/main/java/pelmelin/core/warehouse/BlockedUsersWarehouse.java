/*
 * Loads a paginated list of users the current user has blocked. The first page is requested as
 * page 0, and later pages use getNextPage. Both responses read the "blocks" array through
 * mBuilder. A refresh replaces mBlockedList and a load-more appends to it, and the ad board that
 * shares the list is updated either way.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.model.IBlockable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;

public class BlockedUsersWarehouse<T extends IUserItem & IBlockable> extends BasePaginatedWarehouse<T> {

    private static final String URL = "block/block_list/";

    /**
     * This list is shared with mAdBoard, so it is changed only through appendData and replaceData,
     * which also receive the board.
     */
    private ArrayList<T> mBlockedList;

    private final ObjectBuilder<T> mBuilder;

    private ListAdBoard<T> mAdBoard;

    public BlockedUsersWarehouse(final ObjectBuilder<T> builder) {
        super();
        mBuilder = builder;
        mBlockedList = new ArrayList<T>();
        mAdBoard = ListAdBoard.getInstance(mBlockedList, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_BLOCKED_USER);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            appendData(mBlockedList, response, "blocks", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            replaceData(mBlockedList, response, "blocks", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // After the list is replaced, all ad placements are invalidated, so ads are laid out
            // again on the new rows.
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };

    @Override
    protected void performLoadMoreData() {
        sendVolleyRequestToServer(Request.Method.GET, URL + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    protected void loadFirstPage(boolean isFromSwipeToRefresh) {
        // The first page is always page 0, whatever page was loaded before.
        sendVolleyRequestToServer(Request.Method.GET, URL + 0, null, mRefreshDataCallback, isFromSwipeToRefresh);
    }

    @Override
    protected void selfDestruct() {

    }

    @Override
    public boolean isInitialized() {
        // An empty block list counts as not initialized, even after a successful load that
        // returned no users.
        return !mBlockedList.isEmpty();
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += ", mBlockedList.size()=" + mBlockedList.size();
        return result;
    }

}
