/*
 * Loads a paginated list of liked profiles into mUsers, either for a given user id or for the
 * session user, and binds an ad board to that same list. The constructor picks the endpoint and
 * the ad board address from the mode. loadFirstPage requests page 0 and replaces the list
 * contents, while performLoadMoreData requests the base class's next page and appends to it. Both
 * callbacks also store the response's "hiddenDialogJSON" object, which getHiddenDialogJSON
 * returns.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.HiddenItemWarehouse;

public class FavoritesWarehouse<T> extends BasePaginatedWarehouse<T> implements HiddenItemWarehouse
{
    /**
     * The constructor's switch handles only these two mode values.
     */
    public static final int MODE_FAVORITES = 0;
    public static final int MODE_MY_FAVORITES = 1;
    private static final String URL_FAVORITES = "like/profile_likes/";
    private static final String URL_MY_FAVORITES = "like/my_profile_likes/";
    /**
     * Endpoint prefix ending in "/"; each request appends a page number, e.g.
     * "like/profile_likes/42/" + "0" for the first page of user 42.
     */
    private String url;
    private List<T> mUsers;
    private JSONObject mHiddenDialogJSON;
    private final ObjectBuilder<T> mBuilder;
    private ListAdBoard<T> mAdBoard;

    public FavoritesWarehouse(String userId, int mode, ObjectBuilder<T> builder)
    {
        mBuilder = builder;
        mUsers = new ArrayList<>();
        switch (mode)
        {
            case MODE_FAVORITES:
                url = URL_FAVORITES + userId + "/";
                // The ad board receives mUsers itself, so it indexes the same list that appendData
                // and replaceData fill.
                mAdBoard = ListAdBoard.getInstance(mUsers, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_FAVORITES);
                break;
            case MODE_MY_FAVORITES:
                url = URL_MY_FAVORITES;
                mAdBoard = ListAdBoard.getInstance(mUsers, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_MY_FAVORITES);
                break;
        }
    }

    public FavoritesWarehouse(int mode, ObjectBuilder<T> builder)
    {
        // Uses the session user's id; in MODE_MY_FAVORITES the id is not part of the URL.
        this(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId(), mode, builder);
    }

    @Override
    public ListAdBoard<T> getAdBoard()
    {
        return mAdBoard;
    }

    @Override
    public boolean isInitialized()
    {
        // An empty server result counts as not initialized, just like a list that was never
        // loaded.
        return !mUsers.isEmpty();
    }

    @Override
    protected void loadFirstPage(boolean isNotifying)
    {
        sendVolleyRequestToServer(Request.Method.GET, url + "0", null, mRefreshDataCallback, isNotifying);
    }

    @Override
    public void performLoadMoreData()
    {
        sendVolleyRequestToServer(Request.Method.GET, url + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    public JSONObject getHiddenDialogJSON()
    {
        return mHiddenDialogJSON;
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            appendData(mUsers, response, "members", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // optJSONObject yields null when the key is absent, so a page without it clears the
            // value from the previous response.
            mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            replaceData(mUsers, response, "members", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // Runs after replaceData, so the strategy is invalidated only once the list holds the
            // new contents.
            mAdBoard.getStrategy().invalidateAll();
            mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");
            onDataRefreshed();
        }
    };

    @Override
    public String toString()
    {
        return super.toString() + ", url=" + url + ", mUsers.size()=" + mUsers.size();
    }

    @Override
    protected void selfDestruct()
    {

    }
}
