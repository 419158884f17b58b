/*
 * Loads one user's photos from the photo/page endpoint in one of two ways, fixed by the order
 * given to the constructor. With an empty order, the list is paged, using the refresh and
 * load-more callbacks. With a non-empty order, a single photo is fetched through the initialize
 * callback. When a response has privacy set to false, its flash text is stored as a privacy error
 * and the page counter is set to -1 in place of adding photos. The paged callbacks also keep the
 * latest hiddenDialogJSON for HiddenItemWarehouse.
 */
package pelmelin.core.warehouse;

import android.text.TextUtils;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.HiddenItemWarehouse;

public class PhotosWarehouse<T extends IUserPhoto> extends APhotosWarehouse<T> implements HiddenItemWarehouse {
    private final ObjectBuilder<T> mBuilder;

    private static final String URL = "photo/page/";

    private String mUrl;

    private String mUserId;

    private String mOrder;

    private boolean mSinglePhoto;

    private JSONObject mHiddenDialogJSON;

    public PhotosWarehouse(String userId, String order, ObjectBuilder<T> builder) {
        super(ListAdBoardAddress.LIST_PHOTOS, ListAdBoardAddress.PAGER_PHOTOS);

        mBuilder = builder;
        mUserId = userId;
        mOrder = order;
        // For user "42", an empty order gives "photo/page/42/-1/" and pages are added after it, so
        // the first page is ".../-1/0". Order "3" gives "photo/page/42/3", with no trailing slash.
        mUrl = URL + userId + "/";

        if (TextUtils.isEmpty(order)) {
            mUrl += "-1/";
            mSinglePhoto = false;
        } else {
            mUrl += order;
            mSinglePhoto = true;
        }
    }

    @Override
    protected void performLoadMoreData() {
        sendVolleyRequestToServer(Request.Method.GET, mUrl + getNextPage(), null, mLoadMoreDataCallback);
    }

    /**
     * Stays null until a response has privacy set to false, and nothing in this class clears it
     * afterwards.
     */
    private String mPrivacyError;

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Only an explicit false blocks the photos. A missing or null privacy key counts as
            // allowed.
            if(!response.isNull("privacy") && !response.optBoolean("privacy")) {
                mPrivacyError = response.optString("flash");
                setNextPage(-1);
            } else
                appendData(mPhotos, response, "photo_array", mBuilder, cacheHit, cacheSameFlag,mAdBoard,mPagerAdBoard);

            // Replaced on every page, and it becomes null when the key is missing, because
            // optJSONObject returns null.
            mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");

            onMoreDataLoaded();
        }
    };

    @Override
    protected void loadFirstPage(boolean cacheRetreived) {
        if (mSinglePhoto)
            sendVolleyRequestToServer(Request.Method.GET, mUrl, null, mInitializeCallback,cacheRetreived);
        else
            sendVolleyRequestToServer(Request.Method.GET, mUrl + "0", null, mRefreshDataCallback,cacheRetreived);
    }

    @Override
    protected void selfDestruct() {
        // Passes the same userId and order that the instance was built with, so the factory can
        // find the entry to remove.
        VLCoreApplication.getInstance().getPhotosWarehouseFactory().destruct(this, mUserId, mOrder);
    }

    @Override
    protected void performInitialize() {
        // Single-photo mode skips the base paging start and fetches its one photo straight away.
        if (mSinglePhoto)
            sendVolleyRequestToServer(Request.Method.GET, mUrl, null, mInitializeCallback);
        else
            super.performInitialize();
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(final JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            if(!response.isNull("privacy") && !response.optBoolean("privacy")) {
                mPrivacyError = response.optString("flash");
                setNextPage(-1);
            } else {
                replaceData(mPhotos, response, "photo_array", mBuilder, cacheHit, cacheSameFlag,mAdBoard,mPagerAdBoard);
                mAdBoard.getStrategy().invalidateAll();
            }

            mHiddenDialogJSON = response.optJSONObject("hiddenDialogJSON");

            onDataRefreshed();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mInitializeCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            if(!response.isNull("privacy") && !response.optBoolean("privacy")) {
                mPrivacyError = response.optString("flash");
                setNextPage(-1);
                onDataRefreshed();
                return;
            }

            // The photo object sits under photo_array, but its like count, comment count and liked
            // flag come from the top level of the response. Liked is true only for the integer 1.
            T photo = mBuilder.build(response.optJSONObject("photo_array"));

            photo.setLikeCount(response.optInt("like_count"));
            photo.setCommentCount(response.optInt("comment_count"));
            photo.setLiked(response.optInt("liked") == 1);

            // Clearing first means the list holds exactly this one photo after each response.
            mPhotos.clear();
            mPhotos.add(photo);
            notifyDataSetChanged();

            onDataRefreshed();
        }
    };

    @Override
    public boolean isInitialized() {
        // A privacy error also counts as initialized, so a blocked response is treated as loaded
        // even though the list is empty.
        return mPrivacyError != null || !mPhotos.isEmpty();
    }

    public String getPrivacyError() {
        return mPrivacyError;
    }

    @Override
    public JSONObject getHiddenDialogJSON() {
        return mHiddenDialogJSON;
    }

    @Override
    public String toString() {
        return super.toString() + ", mUrl=" + mUrl + ", mOrder=" + mOrder + ", mUserId=" + mUserId + ", mSinglePhoto=" + mSinglePhoto+",mPhotos.size()"+mPhotos.size();
    }
}
