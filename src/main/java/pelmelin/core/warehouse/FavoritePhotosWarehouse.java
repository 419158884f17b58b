/*
 * Pages through the current user's liked photos from like/my_photo_likes/, building items with the
 * supplied builder into the parent's photo list and both ad boards. Page 0 replaces the list and
 * resets the list ad board, and later pages append what the server returns under the photos key.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;

public class FavoritePhotosWarehouse<T extends IUserPhoto> extends APhotosWarehouse<T> {
    private ObjectBuilder<T> mBuilder;

    private static final String URL = "like/my_photo_likes/";

    public FavoritePhotosWarehouse(ObjectBuilder<T> builder) {
        super(ListAdBoardAddress.LIST_FAVORITE_PHOTOS, ListAdBoardAddress.PAGER_FAVORITE_PHOTOS);

        mBuilder = builder;
    }

    @Override
    protected void performLoadMoreData() {
        sendVolleyRequestToServer(Request.Method.GET, URL + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    protected void loadFirstPage(boolean fromCache) {
        sendVolleyRequestToServer(Request.Method.GET, URL + 0, null, mRefreshDataCallback, fromCache);
    }

    @Override
    public boolean isInitialized() {
        // An empty result counts as not initialized, even after a completed load.
        return !(mPhotos.isEmpty());
    }

    /**
     * Does nothing: unlike the other warehouses here, it cancels no requests and removes itself
     * from no factory.
     */
    @Override
    protected void selfDestruct() {

    }

    // ==================================
    // ========= VOLLEY CALLBACKS =======
    // ==================================
    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            appendData(mPhotos, response, "photos", mBuilder, cacheHit, cacheSameFlag, mAdBoard, mPagerAdBoard);
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Replaces the list and both boards, then invalidates the list board's strategy so
            // that its placements are worked out again for the new data.
            replaceData(mPhotos, response, "photos", mBuilder, cacheHit, cacheSameFlag, mAdBoard, mPagerAdBoard);
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };
}
