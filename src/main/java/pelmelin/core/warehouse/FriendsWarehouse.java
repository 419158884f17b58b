/*
 * Loads one user's friend list page by page and supports bulk removal. Marked friends go into
 * mDeletingFriendList and get a removing flag; performDeletingFriends posts all marked ids in one
 * request, and on success those friends are dropped from the list. Listeners that implement
 * FriendsWarehouseListener are told the marked count each time it changes. Both page callbacks
 * also record a privacy message and the pending friend request count. selfDestruct removes this
 * instance from the application's factory, keyed by username.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IRemovable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

public class FriendsWarehouse<T extends IUserItem & IRemovable> extends BasePaginatedWarehouse<T>
{
    private static final String URL = "friend/view_friends/";
    private List<T> mFriendList;
    /**
     * Holds items taken from mFriendList; setDeletingMessage finds rows by reference, while
     * removals go through List.remove, which compares with equals.
     */
    private List<T> mDeletingFriendList;
    private ObjectBuilder<T> mBuilder;
    private final String mUsername;
    /**
     * Set only when a response has privacy false; later responses do not clear it.
     */
    private String mPrivacyError;
    private int mFriendRequestCount;
    private String url;
    private ListAdBoard<T> mAdBoard;

    public FriendsWarehouse(String username, ObjectBuilder<T> builder)
    {
        mBuilder = builder;
        mUsername = username;
        mFriendList = new ArrayList<>();
        mDeletingFriendList = new ArrayList<>();
        // E.g. "friend/view_friends/" + username + "/" with a page number appended per request.
        url = URL + username + "/";
        mAdBoard = ListAdBoard.getInstance(mFriendList, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_FRIENDS);
    }

    public List<T> getFriends()
    {
        return mFriendList;
    }

    @Override
    public ListAdBoard<T> getAdBoard()
    {
        return mAdBoard;
    }

    public int getDeletingFriendsSize()
    {
        return mDeletingFriendList.size();
    }

    @Override
    public boolean isInitialized()
    {
        return !mFriendList.isEmpty();
    }

    @Override
    protected void loadFirstPage(boolean isNotifying)
    {
        sendVolleyRequestToServer(Request.Method.GET, url + "0", null, mRefreshDataCallback, isNotifying);
    }

    @Override
    protected void selfDestruct()
    {
        VLCoreApplication.getInstance().getFriendWarehouseFactory().destruct(mUsername);
    }

    @Override
    public void performLoadMoreData()
    {
        sendVolleyRequestToServer(Request.Method.GET, url + getNextPage(), null, mLoadMoreDataCallback);
    }

    /**
     * Does nothing when no friend is marked; otherwise the ids are sent as one JSON array string
     * in the "user_ids" form field, e.g. ["12","34"].
     */
    public void performDeletingFriends()
    {
        if (mDeletingFriendList.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (T user : mDeletingFriendList) {
            array.put(user.getUserId());
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_ids", array.toString());
        sendVolleyRequestToServer(Request.Method.POST, "friend/del_friends", params, mDeleteFriendsCallback, false);
    }

    /**
     * add is unconditional, so marking the same user twice stores it twice and one unmark removes
     * only one copy.
     */
    public void setDeletingMessage(T user, boolean isDeleting)
    {

        if (isDeleting) {
            mDeletingFriendList.add(user);
        } else {
            mDeletingFriendList.remove(user);
        }
        // Listeners learn the new count before the row itself is updated.
        notifyDeletingFriendsNumberChanged(mDeletingFriendList.size());
        for (int i = 0; i < mFriendList.size(); i++) {
            IUserItem friend = mFriendList.get(i);
            // Compared by reference, so an object from before a refresh matches no row and only
            // the count changes.
            if (friend == user) {
                ((IRemovable)friend).setRemoving(isDeleting);
                notifyChanged(i);
                break;
            }
        }
    }

    /**
     * Scans every row rather than the marked list, so every removing flag is cleared even for rows
     * no longer in mDeletingFriendList.
     */
    public void cancelDeleting()
    {
        mDeletingFriendList.clear();
        notifyDeletingFriendsNumberChanged(0);
        for (int i = 0; i < mFriendList.size(); i++) {
            IRemovable friend = (IRemovable) mFriendList.get(i);
            if (friend.isRemoving()) {
                friend.setRemoving(false);
                notifyChanged(i);
            }
        }
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Both branches append the page the same way; a privacy value of false only adds
            // storing the flash text as mPrivacyError.
            if (response.isNull("privacy") || response.optBoolean("privacy")) {
                appendData(mFriendList, response, "friends", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            } else {
                mPrivacyError = response.optString("flash");
                appendData(mFriendList, response, "friends", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            }
            // Keeps the previous count when the key is missing.
            mFriendRequestCount = response.optInt("friend_request_count", mFriendRequestCount);
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            if (response.isNull("privacy") || response.optBoolean("privacy")) {
                replaceData(mFriendList, response, "friends", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            } else {
                mPrivacyError = response.optString("flash");
                replaceData(mFriendList, response, "friends", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            }
            mFriendRequestCount = response.optInt("friend_request_count", mFriendRequestCount);
            // Runs after replaceData, so the strategy is invalidated against the new list
            // contents.
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteFriendsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
        {
            // On failure the marks are kept, so the same set can be posted again; a flash message
            // is shown in either case when present.
            if (response.optBoolean("success")) {
                for (IUserItem user : mDeletingFriendList) {
                    mFriendList.remove(user);
                }
                notifyDataSetChanged();
                mDeletingFriendList.clear();
                notifyDeletingFriendsNumberChanged(0);
            }
            if (!response.isNull("flash")) {
                displayFlash(response.optString("flash"));
            }
        }
    };

    public int getFriendRequestCount()
    {
        return mFriendRequestCount;
    }

    @SuppressWarnings("unchecked")
    public void notifyDeletingFriendsNumberChanged(int deletingFriendNumber)
    {
        // Only listeners that implement FriendsWarehouseListener are told; other entries in
        // mListeners are skipped.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof FriendsWarehouseListener) {
                ((FriendsWarehouseListener) listener).onDeletingFriendsNumberChanged(deletingFriendNumber);
            }
        }
    }

    public String getPrivacyError()
    {
        return mPrivacyError;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", mUsername=" + mUsername + ", mFriendList.size()=" + mFriendList.size()
                + ", mDeletingFriendList.size()=" + mDeletingFriendList.size();
    }

    /**
     * Implemented by listeners that want the marked-for-removal count; they are registered through
     * the base class's listener list.
     */
    public interface FriendsWarehouseListener
    {
        void onDeletingFriendsNumberChanged(int deletingFriendNumber);
    }
}
