/*
 * Loads pending friend requests page by page, skipping server entries that mark native ad slots,
 * and lets the user accept or decline each request. A reply adds the user id to mReplied before
 * the request is sent, so later pages and refreshes leave that user out; a failed reply takes the
 * id back out. On success the item's state is set to 2 and the item is removed, after one second
 * when the success is animated. Insertions after loading are reported through the ad strategy's
 * notifiable, using counts that include ad rows.
 */
package pelmelin.core.warehouse;

import android.os.Handler;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.advertisement.nativead.strategy.ServerNavigatedAdStrategy;
import pelmelin.core.model.IFriendRequestItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;

public class FriendRequestsWarehouse<T extends IFriendRequestItem> extends BasePaginatedWarehouse
{
    private static final String URL_ACCEPT = "friend/confirm/";
    private static final String URL_DECLINE = "friend/ignore/";
    private static final String URL = "friend/friend_request_view/";
    private List<T> mUsers;
    /**
     * Ids of users already replied to; an id is removed only when the reply fails. Each reply adds
     * the id again, so duplicates are possible.
     */
    private List<String> mReplied;
    private ListAdBoard<T> mAdBoard;
    private final ObjectBuilder<T> mBuilder;
    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one.
     */
    private final Handler mAnimationHandler;

    public FriendRequestsWarehouse(ObjectBuilder<T> objectBuilder)
    {
        mBuilder = objectBuilder;
        mUsers = new ArrayList<>();
        mReplied = new ArrayList<>();
        mAnimationHandler = new Handler();
        mAdBoard = ListAdBoard.getInstance(mUsers, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_FRIEND_REQUESTS);
    }

    public List<T> getFriendRequests()
    {
        return mUsers;
    }

    @Override
    public boolean isInitialized()
    {
        return !mUsers.isEmpty();
    }

    @Override
    protected void loadFirstPage(boolean isNotifying)
    {
        // The refresh is always sent with the last flag false, whatever isNotifying holds.
        sendVolleyRequestToServer(Request.Method.GET, URL + "0", null, mRefreshDataCallback, false);
    }

    @Override
    public void performLoadMoreData()
    {
        sendVolleyRequestToServer(Request.Method.GET, URL + getNextPage(), null, mLoadMoreDataCallback);
    }

    /**
     * isAccepted decides two things: whether state 1 is set at once, and whether removal after
     * success waits one second.
     */
    public void acceptFriendRequest(final T item, boolean isAccepted)
    {
        mReplied.add(item.getUserId());
        if (isAccepted) {
            setState(item, 1);
        }
        sendVolleyRequestToServer(Request.Method.GET, URL_ACCEPT + item.getUserId(), null,
                new FriendshipResponseListener(item, isAccepted));
    }

    /**
     * Here isAccepted only decides whether state 1 is set at once; the listener gets false, so a
     * successful decline removes the item immediately.
     */
    public void declineFriendRequest(T item, boolean isAccepted)
    {
        mReplied.add(item.getUserId());
        if (isAccepted) {
            setState(item, 1);
        }
        sendVolleyRequestToServer(Request.Method.GET, URL_DECLINE + item.getUserId(), null,
                new FriendshipResponseListener(item, false));
    }

    /**
     * Matches by user id, not by reference, so an item rebuilt by a refresh is still found; only
     * the first match changes, and nothing is notified when none matches.
     */
    private void setState(T item, int state)
    {
        for (int i = 0; i < mUsers.size(); i++) {
            IFriendRequestItem request = mUsers.get(i);
            if (request.getUserId().equals(item.getUserId())) {
                request.setState(state);
                notifyChanged(i);
                break;
            }
        }
    }

    /**
     * Lookup is by id because the delayed removal can run after the list has shifted or been
     * refreshed; an absent id does nothing.
     */
    public void removeWithId(String userId)
    {
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).getUserId().equals(userId)) {
                mUsers.remove(i);
                notifyRemoved(i);
                break;
            }
        }
    }

    @Override
    public ListAdBoard<T> getAdBoard()
    {
        return mAdBoard;
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Cached pages are ignored entirely: nothing is appended, the next page is not
            // advanced and onMoreDataLoaded is not called.
            if (cacheHit) {
                return;
            }

            setNextPage(response.optInt("next_page", -1));
            JSONArray usersJsonArray = response.optJSONArray("friend_requests");

            AdStrategy<T> strategy = getAdBoard().getStrategy();
            if (usersJsonArray != null) {
                // Taken from the strategy (items plus ad rows) before anything is appended, so the
                // inserted range starts right after the rows already shown.
                int prevCount = strategy.getCount();
                // page_size caps how many entries are read; with page_size 20 and 25 entries, only
                // the first 20 are processed.
                int pageSize = response.optInt("page_size", usersJsonArray.length());
                for (int i = 0; i < pageSize && i < usersJsonArray.length(); i++) {
                    JSONObject object = usersJsonArray.optJSONObject(i);
                    // Entries whose native_ad is absent or null are users. Other entries are ad
                    // slots, placed at prevCount + i, so an ad at index 5 after 30 rows goes to
                    // position 30 + 5 = 35.
                    if (object.isNull("native_ad")) {
                        T user = mBuilder.build(object);
                        // Users already replied to are dropped so they cannot reappear while or
                        // after the reply is handled.
                        if (!mReplied.contains(user.getUserId())) {
                            mUsers.add(user);
                        }
                    } else if (strategy.getType() == StrategyType.SERVER_NAVIGATED) {
                        ((ServerNavigatedAdStrategy) strategy).setPlacementId(prevCount + i,
                                object.optString("ad_unit_id"));
                    }
                }

                // Ad indexes are recomputed before the count is read again, so the inserted count
                // includes new ad rows.
                strategy.computeAdIndexes();
                ISequentialNotifiable notifiable = strategy.getNotifiable();
                // E.g. counts 30 before and 48 after report 18 rows inserted at position 30.
                notifiable.notifyRangeInserted(prevCount, strategy.getCount() - prevCount);
            } else {
                // Without a friend_requests array, the whole list is redrawn instead.
                notifyDataSetChanged();
            }
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Unlike load more, a cached response is applied unless it matches the previous one;
            // when it is skipped, onDataRefreshed is not called.
            if (cacheSameFlag) {
                return;
            }

            setNextPage(response.optInt("next_page", -1));
            JSONArray usersJsonArray = response.optJSONArray("friend_requests");

            AdStrategy<T> strategy = getAdBoard().getStrategy();
            if (usersJsonArray != null) {
                // Captured before clearing, so the notifications below can compare old and new row
                // counts.
                int oldItemCount = strategy.getCount();

                mUsers.clear();
                strategy.refreshAds();

                int pageSize = response.optInt("page_size", usersJsonArray.length());
                for (int i = 0; i < usersJsonArray.length() && i < pageSize; i++) {
                    JSONObject object = usersJsonArray.optJSONObject(i);
                    // Ad placement here uses i directly because the list was just cleared and ads
                    // refreshed.
                    if (object.isNull("native_ad")) {
                        T user = mBuilder.build(object);
                        if (!mReplied.contains(user.getUserId())) {
                            mUsers.add(user);
                        }
                    } else if (strategy.getType() == StrategyType.SERVER_NAVIGATED) {
                        ((ServerNavigatedAdStrategy) strategy).setPlacementId(i, object.optString("ad_unit_id"));
                    }
                }

                strategy.computeAdIndexes();
                ISequentialNotifiable notifiable = strategy.getNotifiable();
                int newItemCount = strategy.getCount();

                // Rows up to the shorter count are reported changed and the surplus is removed or
                // inserted, e.g. old 30 and new 20 report changes at 0..19 and 10 rows removed at
                // 20.
                if (oldItemCount > newItemCount) {
                    notifiable.startNotify();
                    notifiable.notifyRangeChanged(0, newItemCount);
                    notifiable.notifyRangeRemoved(newItemCount, oldItemCount - newItemCount);
                    notifiable.endNotify();
                } else if (newItemCount > oldItemCount) {
                    notifiable.startNotify();
                    notifiable.notifyRangeChanged(0, oldItemCount);
                    notifiable.notifyRangeInserted(oldItemCount, newItemCount - oldItemCount);
                    notifiable.endNotify();
                } else {
                    notifiable.notifyRangeChanged(0, newItemCount);
                }
            }
            // Called even when friend_requests was missing and the list was left untouched.
            onDataRefreshed();
        }
    };

    @Override
    public String toString()
    {
        return super.toString() + ", mUsers.size()=" + mUsers.size() + ", mReplied.size()=" + mReplied.size();
    }

    @Override
    protected void selfDestruct()
    {

    }

    /**
     * Handles the server result of one accept or decline request for mFriendRequest.
     */
    private class FriendshipResponseListener implements CustomJsonRequest.JsonRequestListener<JSONObject>
    {
        private T mFriendRequest;
        private boolean mAnimateSuccess;

        private FriendshipResponseListener(T friendRequest, boolean animateSuccess) {
            mFriendRequest = friendRequest;
            mAnimateSuccess = animateSuccess;
        }

        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Success requires the string "1"; optString gives "" when the key is missing, which
            // counts as failure.
            if (response.optString("success").equals("1")) {
                setState(mFriendRequest, 2);
                if (mAnimateSuccess) {
                    // The item stays in state 2 for 1000 ms before it is removed by id.
                    mAnimationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeWithId(mFriendRequest.getUserId());
                        }
                    }, 1000);
                } else {
                    removeWithId(mFriendRequest.getUserId());
                }
            } else if (!response.isNull("flash")) {
                // A failure with a message un-marks the user and resets the state to 0, so the
                // request can be answered again.
                mReplied.remove(mFriendRequest.getUserId());
                setState(mFriendRequest, 0);
                displayFlash(response.optString("flash"));
            } else {
                // A failure without a message only un-marks the user and redraws the list; the
                // item's state is left as it was.
                mReplied.remove(mFriendRequest.getUserId());
                notifyDataSetChanged();
            }
        }
    }
}
