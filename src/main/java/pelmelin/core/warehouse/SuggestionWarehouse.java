/*
 * Shows friend suggestions as pager pages with ads placed between them. loadFirstPage fetches all
 * suggestions in one request, and the callback replaces the list, then notifies the ad strategy
 * and the pager adapters. When a page beyond the furthest one already seen is selected, that
 * user's id is posted to the delete endpoint and mPositionMax advances; a reload resets it. Like
 * and friendship toggles address users by raw list position and forward the helper results to the
 * caller's listener, with the source-registration check described on each callback.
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
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.strategy.IncrementalAdPositionStrategy;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IFriendable;
import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BaseViewPagerWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.helper.FriendshipHelper;
import pelmelin.core.warehouse.helper.ProfileLikeHelper;

public class SuggestionWarehouse<T extends IUserItem & IFriendable & ILikeable> extends BaseViewPagerWarehouse<T> implements MiniProfileWarehouse<T> {
    protected List<T> mUsers;

    protected ListAdBoard<T> mAdBoard;

    /**
     * Static, so it is shared by every instance. Each construction with an incremental strategy
     * takes the current value and adds one: the first instance gets 0, the next 1, and so on.
     * Nothing shown resets it.
     */
    private static int suggestionAdPosition;

    private ObjectBuilder<T> mBuilder;

    // highest page position already reported as seen; lower or equal positions are not reported again
    private int mPositionMax;

    public SuggestionWarehouse(ObjectBuilder<T> builder) {
        mBuilder = builder;

        mUsers = new ArrayList<>();

        // Starting at -1 makes position 0 count as new on the first selection.
        mPositionMax = -1;

        mAdBoard = ListAdBoard.getInstance(mUsers, mPagerAdapterNotifiable, ListAdBoardAddress.PAGER_SUGGESTION);
        if (mAdBoard.getStrategy() instanceof IncrementalAdPositionStrategy) {
            ((IncrementalAdPositionStrategy) mAdBoard.getStrategy()).setAdPosition(suggestionAdPosition);
            suggestionAdPosition++;
        }

    }

    @Override
    protected void loadFirstPage(boolean sendServerRequest) {
        // Resetting on reload lets the pages of the fresh list be reported again from position 0.
        mPositionMax = -1;
        Map<String, String> map = new HashMap<>(1);
        map.put("jsnobj", "1");
        sendVolleyRequestToServer(Method.GET, "friend/get_all_suggestions", map, suggestionRequestCallback);
    }

    @Override
    protected void selfDestruct() {
        cancelVolleyRequests();
        // Requests are cancelled first so no response reaches this instance after the factory has
        // dropped it.
        VLCoreApplication.getInstance().getSuggestionWarehouseFactory().destroy();
    }

    @Override
    public boolean isInitialized() {
        return !mUsers.isEmpty();
    }

    @Override
    public void toggleLike(final WarehouseListener source, boolean isLike, final int rawPosition,
                           final boolean waitServerResponse, final ProfileLikeHelper.OnToggleLikeResponseListener listener) {
        try {
            // rawPosition indexes mUsers directly. With 3 users and rawPosition 5, get throws, the
            // catch triggers a full data-set notification so the pager resyncs, and no request is
            // sent.
            ProfileLikeHelper.toggleLike(this, mUsers.get(rawPosition), waitServerResponse,
                    new ProfileLikeHelper.OnToggleLikeResponseListener() {
                        public void onSuccess (String message){

                            // The page is refreshed before the listener runs, so the view shows
                            // the new like state even when the caller has gone.
                            notifyChanged(rawPosition);
                            // The listener is called only while its source is still registered, so
                            // a screen that has unregistered gets no late callbacks.
                            if (listener != null && mListeners.contains(source)) {
                                listener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onError (String message){
                            if (listener != null && mListeners.contains(source)) {
                                listener.onError(message);
                            }
                        }

                        @Override
                        public void onJsonDialogExist (JSONObject jsonObject){
                            if (listener != null && mListeners.contains(source)) {
                                listener.onJsonDialogExist(jsonObject);
                            }
                        }

                    });

        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
        }

    }

    @Override
    public void toggleFriendship(final WarehouseListener source, boolean isLike, final int rawPosition,
                                 final boolean waitServerResponse, final FriendshipHelper.OnToggleFriendshipResponseListener listener) {
        try {
            FriendshipHelper.toggleFriendshipStatus(this, mUsers.get(rawPosition), waitServerResponse,
                    new FriendshipHelper.OnToggleFriendshipResponseListener() {
                        @Override
                        public void onSuccess(String friendship) {
                            // Same as for likes: the page is redrawn first, then the registered
                            // caller is told.
                            notifyChanged(rawPosition);
                            if (listener != null && mListeners.contains(source)) {
                                listener.onSuccess(friendship);
                            }
                        }

                        @Override
                        public void onPrivacyError(String message) {
                            if (listener != null && mListeners.contains(source)) {
                                listener.onPrivacyError(message);
                            }
                        }

                        @Override
                        public void onError() {
                            // Unlike the other callbacks, this one reaches the listener even after
                            // the source has been unregistered.
                            if (listener != null) {
                                listener.onError();
                            }
                        }

                        @Override
                        public void onJsonDialogExist(JSONObject jsonObject) {
                            if (listener != null && mListeners.contains(source)) {
                                listener.onJsonDialogExist(jsonObject);
                            }
                        }
                    });

        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
        }

    }

    @Override
    public void onPageSelected(boolean isUserRefresh, int position) {
        // The user-refresh flag is not used; selection goes straight to the position-only
        // overload.
        onPageSelected(position);
    }

    @Override
    public void registerAdapter(boolean isUserCard, INativeAdPagerAdapter<T> adapter) {
        // There is a single pager here, so the isUserCard flag is not used when adapters are
        // registered or unregistered.
        registerAdapter(adapter);
    }

    @Override
    public void unregisterAdapter(boolean isUserCard, INativeAdPagerAdapter<T> adapter) {
        unregisterAdapter(adapter);
    }

    @Override
    public ListAdBoard<T> getPagerAdBoard() {
        return mAdBoard;
    }

    @Override
    public void setOffset(boolean isUserCard, int pageOffset) {

    }

    @Override
    public void onPageSelected(int position) {
        // With pages 0 to 2 already seen, mPositionMax is 2: going back to 1 sends nothing, and
        // moving on to 3 sends one request.
        if (position > mPositionMax) {
            try {
                IUserItem item = mUsers.get(position);
                // mPositionMax advances only after get succeeds, so an out-of-range position does
                // not mark later real pages as seen.
                mPositionMax = position;
                Map<String, String> map = new HashMap<>(1);
                map.put("suggested_id", String.valueOf(item.getUserId()));
                sendVolleyRequestToServer(Method.POST, "friend/delete_suggestions", map, mDummyCallback);
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }
    }

    /**
     * The delete request's response is not used.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mDummyCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
        }
    };

    @Override
    public ListAdBoard<T> getPagerAdBoard(boolean isUserCard) {
        // The flag is not used; every caller gets the one ad board.
        return getAdBoard();
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public int getUserCount(boolean isUserCard) {
        return mUsers.size();
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> suggestionRequestCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // The ad strategy is notified before the pager adapters, so the adapters lay out pages
            // with updated ad positions, and refresh listeners run last.
            replaceData(mUsers, response, "suggestions", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            mAdBoard.getStrategy().notifyDataSetChanged();
            SuggestionWarehouse.this.notifyDataSetChanged();
            onDataRefreshed();
        }
    };

    @Override
    public String toString() {
        return super.toString() + ", mUsers.size()=" + mUsers.size() + ", mPositionMax=" + mPositionMax;
    }

    @Override
    public void refreshData() {
        // All ad positions are invalidated before the base refresh starts the new load, so stale
        // placements are not reused for the reloaded list.
        getAdBoard().getStrategy().invalidateAll(true);
        super.refreshData();
    }
}
