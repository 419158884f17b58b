/*
 * Loads and edits the comments of one photo through the server's photo endpoints, keeping them in
 * one list that is shared with an ad board whose adapter listeners observe. loadFirstPage and
 * performLoadMoreData fetch pages of comments, and their responses replace or extend the list. The
 * send, single-delete and bulk-delete calls post changes and then update the comment counts held
 * by the photo warehouse factories. A separate selection list tracks comments marked for bulk
 * deletion, and each change to it is reported to listeners implementing CommentsWarehouseListener.
 * The target constant picks the ad board address, the analytics screen label and the factory that
 * selfDestruct removes the instance from.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IPhotoComment;
import pelmelin.core.model.IRemovable;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

public class CommentsWarehouse<T extends IPhotoComment & IRemovable> extends BasePaginatedWarehouse<T> {

    /**
     * Target values for the constructor; any other value leaves mAdBoard unset and makes the
     * callbacks send no analytics events.
     */
    public static final int TARGET_PHOTOS = 0;
    public static final int TARGET_POPULAR_PHOTOS = 1;

    private static final String URL_PHOTO_COMMENTS = "photo/get_photo_comments/";

    /**
     * The constructor hands this list to the ad board, and the callbacks edit it in place rather
     * than swapping it.
     */
    private List<T> mComments;
    /**
     * Comments marked for bulk deletion; cleared on each refresh, on cancel and after a successful
     * bulk delete.
     */
    private List<T> mRemovingComments;

    private String mUserId;
    private String mMediaId;
    private String mOrder;

    private String mUrl;

    /**
     * Set by the first page response, even an empty one, and checked by sendComment; isInitialized
     * instead tests whether any comment is loaded.
     */
    private boolean initialized;

    private int mPrivacyStatus;

    private String mPrivacyText;

    private ObjectBuilder<T> mBuilder;

    private int mTarget;

    private ListAdBoard<T> mAdBoard;

    public CommentsWarehouse(String userId, String mediaId, String order, int target, ObjectBuilder<T> builder) {
        mBuilder = builder;
        mUserId = userId;
        mMediaId = mediaId;
        mOrder = order;
        // Page numbers are appended to this base, so for media id 42 the page 3 request goes to
        // photo/get_photo_comments/42/3.
        mUrl = URL_PHOTO_COMMENTS + mediaId + "/";
        mComments = new ArrayList<>();

        mRemovingComments = new ArrayList<>();
        mTarget = target;

        if(mTarget == TARGET_PHOTOS) {
            mAdBoard = ListAdBoard.getInstance(mComments, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_COMMENTS);
        } else if(mTarget == TARGET_POPULAR_PHOTOS) {
            mAdBoard = ListAdBoard.getInstance(mComments, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_PHOTO_STREAM_COMMENTS);
        }
    }

    public int getDeletingCommentsSize() {
        return mRemovingComments.size();
    }

    @Override
    protected void performLoadMoreData() {
        sendVolleyRequestToServer(Request.Method.GET, mUrl + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    public boolean isInitialized() {
        return !(mComments.isEmpty());
    }

    @Override
    protected void loadFirstPage(boolean fromCache) {
        sendVolleyRequestToServer(Request.Method.GET, mUrl + 0, null, mRefreshDataCallback, fromCache);
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    /**
     * Cancels pending requests, then removes this instance by its media id from the factory that
     * made it: the photo stream's for popular photos, else the photos' one.
     */
    @Override
    protected void selfDestruct() {
        cancelVolleyRequests();
        (mTarget == TARGET_POPULAR_PHOTOS ? VLCoreApplication.getInstance().getPhotoStreamCommentWarehouseFactory()
                : VLCoreApplication.getInstance().getCommentWarehouseFactory()).removeInstance(mMediaId);
    }

    /**
     * Marks or unmarks a comment for bulk deletion. The loop finds its row by reference identity,
     * flips its removing flag and refreshes that row, then reports the new selection size. A
     * comment that is not in the list still changes the reported count.
     */
    public void setCommentRemoving(T comment, boolean removing) {
        if(removing) {
            mRemovingComments.add(comment);
        } else {
            mRemovingComments.remove(comment);
        }
        for(int i = 0; i < mComments.size(); i++) {
            if(mComments.get(i) == comment) {
                ((IRemovable)comment).setRemoving(removing);
                notifyChanged(i);
                break;
            }
        }
        forwardOnDeletingCommentNumberChanged(mRemovingComments.size());
    }

    /**
     * Clears the selection and reports zero first, then resets the flag only on rows that are
     * still flagged and refreshes just those rows.
     */
    public void cancelRemovingComments() {
        mRemovingComments.clear();
        forwardOnDeletingCommentNumberChanged(0);

        for(int i = 0; i < mComments.size(); i++) {
            IRemovable commentWrapper = (IRemovable) mComments.get(i);
            if(commentWrapper.isRemoving()) {
                commentWrapper.setRemoving(false);
                notifyChanged(i);
            }
        }
    }

    /**
     * Posts the ids of all selected comments as one JSON array string in the deleteIds parameter;
     * the selection stays in place until the callback sees success.
     */
    public void deleteSelectedComments() {
        JSONArray ids = new JSONArray();
        for(T removingComment: mRemovingComments) {
            ids.put(removingComment.getId());
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("deleteIds", ids.toString());
        sendVolleyRequestToServer(Request.Method.POST, "photo/del_comment_multiple", params, mDeleteCommentsCallback);
    }

    public void deleteComment(final T targetComment) {
        // The callback does not inspect the response body, so any response removes the comment
        // locally.
        sendVolleyRequestToServer(Request.Method.GET, "photo/del_comment/" + targetComment.getId(), null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                if(mTarget == TARGET_PHOTOS) {
                    VLCoreApplication.getInstance().sendGAEvent("Photo_Comment", "Removed", "PhotoScreen", 1l);
                } else if(mTarget == TARGET_POPULAR_PHOTOS) {
                    VLCoreApplication.getInstance().sendGAEvent("Photo_Comment", "Removed", "PopularPhotosScreen", 1l);
                }
                // remove the targetComment
                for(int i = 0; i < mComments.size(); i++) {
                    IPhotoComment comment = mComments.get(i);
                    // Matches by reference, so only the exact instance passed in is removed; the
                    // selection count is re-reported only if that comment was selected.
                    if(comment == targetComment) {
                        mComments.remove(i);
                        notifyRemoved(i);
                        if(mRemovingComments.remove(targetComment)) {
                            forwardOnDeletingCommentNumberChanged(mRemovingComments.size());
                        }

                        // Lowers the stored comment count by one in the photos factory and, when
                        // one exists, in the photo stream factory.
                        VLCoreApplication.getInstance().getPhotosWarehouseFactory().increaseCommentCount(mUserId, mOrder, mMediaId, -1);
                        if(VLCoreApplication.getInstance().getPhotoStreamWarehouseFactory() != null) {
                            VLCoreApplication.getInstance().getPhotoStreamWarehouseFactory().increaseCommentCount(mMediaId, -1);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Posts the text to photo/comment_add/ with the media id; after success the callback reloads
     * the list rather than inserting the comment locally.
     */
    public void sendComment(String comment) {
        if(!initialized) return; // doesn't send comments if not initialized
        Map<String, String> params = new HashMap<>(2);
        params.put("comment", comment);
        params.put("wcomment", "1");
        sendVolleyRequestToServer(Request.Method.POST, "photo/comment_add/" + mMediaId, params, mSendCommentCallback);
    }

    public int getPrivacyStatus() {
        return mPrivacyStatus;
    }

    public String getPrivacyText() {
        return mPrivacyText;
    }

    /**
     * Every listener that also implements CommentsWarehouseListener gets the count; other
     * listeners are skipped.
     */
    private void forwardOnDeletingCommentNumberChanged(int count) {
        for(WarehouseListener listener: mListeners) {
            if(listener instanceof CommentsWarehouseListener) {
                ((CommentsWarehouseListener)listener).onDeletingCommentNumberChanged(count);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", mMediaId=" + mMediaId + ", mUserId=" + mUserId + ", mOrder=" + mOrder + ", mComments.size()=" + mComments.size()
                + ", mRemovingComments.size()=" + mRemovingComments.size();
    }

    // ==================================
    // ========= VOLLEY CALLBACKS =======
    // ==================================
    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Appends the next page read under the comments key, with paging taken from
            // next_page_c and page_size_c, and passes the ad board and the cache flags along.
            appendData(mComments, response, "comments", "next_page_c", "page_size_c", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Set before parsing, so sendComment works even when the first page holds no comments.
            initialized = true;
            // The selection is dropped because the list is about to be replaced, and listeners are
            // told the count is zero further down.
            mRemovingComments.clear();
            replaceData(mComments, response, "comments", "next_page_c", "page_size_c", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            mAdBoard.getStrategy().invalidateAll();
            // optInt and optString give 0 and an empty string when the server omits these keys.
            mPrivacyStatus = response.optInt("privacy_comment");
            mPrivacyText = response.optString("privacy_translation");

            forwardOnDeletingCommentNumberChanged(0);
            onDataRefreshed();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteCommentsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

            if(mTarget == TARGET_PHOTOS) {
                VLCoreApplication.getInstance().sendGAEvent("Photo_Comment", "Removed", "PhotoScreen", 1l);
            } else if(mTarget == TARGET_POPULAR_PHOTOS) {
                VLCoreApplication.getInstance().sendGAEvent("Photo_Comment", "Removed", "PopularPhotosScreen", 1l);
            }

            // The event is logged for every response before any check. A null or missing flash
            // shows the generic error string; otherwise the server message is shown, and success
            // decides whether local state changes.
            if(response.isNull("flash")) {
                displayFlash(R.string.error);
            } else {
                displayFlash(response.optString("flash"));
                if(response.optInt("success") == 1) {
                    // The counts drop by the selection size, so this must run before the selection
                    // is cleared below; with 3 selected, both factories receive -3.
                    VLCoreApplication.getInstance().getPhotosWarehouseFactory().increaseCommentCount(mUserId, mOrder, mMediaId, -mRemovingComments.size());
                    if(VLCoreApplication.getInstance().getPhotoStreamWarehouseFactory() != null) {
                        VLCoreApplication.getInstance().getPhotoStreamWarehouseFactory().increaseCommentCount(mMediaId, -mRemovingComments.size());
                    }
                    mRemovingComments.clear();
                    forwardOnDeletingCommentNumberChanged(0);
                    // Reloads from page 0 so that the list matches the server after the deletion.
                    refreshData();
                }
            }
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mSendCommentCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            if(mTarget == TARGET_PHOTOS) {
                VLCoreApplication.getInstance().sendGAEvent("Photo_Comment", "Given", "PhotoScreen", 1l);
            } else if(mTarget == TARGET_POPULAR_PHOTOS) {
                VLCoreApplication.getInstance().sendGAEvent("Photo_Comment", "Given", "PopularPhotosScreen", 1l);
            }

            if(response.isNull("flash")) {
                displayFlash(R.string.error);
            } else {
                displayFlash(response.optString("flash"));
                // isNull guards a missing success key, which optInt would read as 0 in any case.
                if(!response.isNull("success") && response.optInt("success") == 1) {
                    VLCoreApplication.getInstance().getPhotosWarehouseFactory().increaseCommentCount(mUserId, mOrder, mMediaId, 1);
                    if(VLCoreApplication.getInstance().getPhotoStreamWarehouseFactory() != null) {
                        VLCoreApplication.getInstance().getPhotoStreamWarehouseFactory().increaseCommentCount(mMediaId, 1);
                    }
                    refreshData();
                }
            }
        }
    };
}
