/*
 * Keeps two user lists built from a paginated friend-search endpoint: regular results under
 * "users" and a separate "premium_list". Each list backs both a list ad board and a pager ad
 * board. Requests add the page number from getNextPage() to the path, with 0 for a refresh. Every
 * response updates the search criteria from "options", passes "users" to the base class's
 * replaceData or appendData, and then replaces the premium list when one is present. Like and
 * friendship toggles look up a user by raw position in the list the premium flag selects. They
 * forward success only while the calling listener is still registered, and fall back to a full
 * redraw when the position is stale.
 */
package pelmelin.core.warehouse;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.strategy.FrequencyAdStrategy;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IFriendable;
import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.model.SearchCriteria;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedViewPagerWarehouse;
import pelmelin.core.warehouse.base.NativeAdPagerAdapterNotifiable;
import pelmelin.core.warehouse.base.VLRecyclerViewAdapterNotifiable;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.helper.FriendshipHelper;
import pelmelin.core.warehouse.helper.ProfileLikeHelper;

public class MeetNewFriendsWarehouse<T extends IUserItem & IFriendable & ILikeable> extends BasePaginatedViewPagerWarehouse<T>
        implements MiniProfileWarehouse<T> {

    private static final String TAG = MeetNewFriendsWarehouse.class.getSimpleName();

    private static final String URL = "profile/search_friends/";

    /**
     * Turns each JSON user object into T, for both the regular and premium lists.
     */
    private final ObjectBuilder<T> mBuilder;

    private List<T> mUsers;

    private List<T> mPremiumUsers;

    private SearchCriteria mSearchCriteria;

    /**
     * Recycler adapters for the premium list. The premium list board notifies this set, so
     * adapters registered later still get updates.
     */
    protected Set<VLRecyclerViewAdapter> mPremiumAdapters;

    private Set<INativeAdPagerAdapter<T>> mPremiumPagerAdapters;
    
    private ListAdBoard<T> mAdBoard;

    private ListAdBoard<T> mPremiumAdBoard;
    
    private ListAdBoard<T> mPagerAdBoard;

    private ListAdBoard<T> mPremiumPagerAdBoard;

    /**
     * Each list backs two boards. The premium boards get notifiables that wrap this class's
     * adapter sets, so those sets must exist before the boards are built.
     */
    public MeetNewFriendsWarehouse(ObjectBuilder<T> builder) {
        mBuilder = builder;
        mUsers = new ArrayList<>();
        mPremiumUsers = new ArrayList<>();
        mSearchCriteria = new SearchCriteria();

        mPremiumAdapters = new HashSet<>();
        mPremiumPagerAdapters = new HashSet<>();

        mPremiumAdBoard = ListAdBoard.getInstance(mPremiumUsers, new VLRecyclerViewAdapterNotifiable(mPremiumAdapters), ListAdBoardAddress.LIST_MEET_NEW_FRIENDS_PREMIUM);
        mPremiumPagerAdBoard = ListAdBoard.getInstance(mPremiumUsers, new NativeAdPagerAdapterNotifiable<>(mPremiumPagerAdapters, mListeners), ListAdBoardAddress.PAGER_MINI_PROFILE_PREMIUM);

        mAdBoard = ListAdBoard.getInstance(mUsers, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_MEET_NEW_FRIENDS);
        mPagerAdBoard = ListAdBoard.getInstance(mUsers, mPagerAdapterNotifiable, ListAdBoardAddress.PAGER_MINI_PROFILE);
    }

    public SearchCriteria getSearchCriteria() {
        return mSearchCriteria;
    }

    @Override
    protected void selfDestruct() {
        // Do nothing
    }

    @Override
    public void toggleLike(final WarehouseListener source,
                           final boolean premium,
                           final int rawPosition,
                           boolean value,
                           final ProfileLikeHelper.OnToggleLikeResponseListener listener) {
        try {
            // The lookup runs before the helper call. A position past the list end, such as 7
            // after a refresh shrank the list to 5, throws and lands in the catch block.
            ProfileLikeHelper.toggleLike(this, premium ? mPremiumUsers.get(rawPosition) : mUsers.get(rawPosition), value, new ProfileLikeHelper.OnToggleLikeResponseListener() {
                @Override
                public void onSuccess(String message) {
                    notifyChanged(rawPosition);
                    // Skips the caller's callback if that listener has unregistered while the
                    // request was in flight.
                    if (listener != null && mListeners.contains(source)) {
                        listener.onSuccess(message);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (listener != null && mListeners.contains(source)) {
                        listener.onError(errorMessage);
                    }
                }

                @Override
                public void onJsonDialogExist(JSONObject jsonDialog) {
                    if (listener != null && mListeners.contains(source)) {
                        listener.onJsonDialogExist(jsonDialog);
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // Position is no longer valid for the list
            if (premium) {
                // A stale premium position redraws both premium boards. A stale regular position
                // redraws through the base class.
                getPremiumAdBoard().getStrategy().notifyDataSetChanged();
                getPremiumPagerAdBoard().getStrategy().notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void toggleFriendship(final WarehouseListener source, final boolean premium, final int rawPosition, boolean add, final FriendshipHelper.OnToggleFriendshipResponseListener listener) {
        try {
            FriendshipHelper.toggleFriendshipStatus(this, premium ? mPremiumUsers.get(rawPosition) : mUsers.get(rawPosition), add, new FriendshipHelper.OnToggleFriendshipResponseListener() {
                @Override
                public void onSuccess(String message) {
                    notifyChanged(rawPosition);
                    if (listener != null && mListeners.contains(source)) {
                        listener.onSuccess(message);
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
                    // Unlike the success and privacy paths, errors and dialogs reach the listener
                    // without a registration check.
                    if (listener != null) {
                        listener.onError();
                    }
                }

                @Override
                public void onJsonDialogExist(JSONObject jsonDialog) {
                    if (listener != null) {
                        listener.onJsonDialogExist(jsonDialog);
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // Position is no longer valid for the list
            if (premium) {
                getPremiumAdBoard().getStrategy().notifyDataSetChanged();
                getPremiumPagerAdBoard().getStrategy().notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isInitialized() {
        // Only the regular list decides this. Premium users alone do not count as initialized.
        return !mUsers.isEmpty();
    }

    @Override
    public void performLoadMoreData() {
        // The page number is part of the path, for example "profile/search_friends/3".
        sendVolleyRequestToServer(Request.Method.GET, URL + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    protected void loadFirstPage(boolean displayErrors) {
        sendVolleyRequestToServer(Request.Method.GET, URL + 0, null, mRefreshDataCallback, displayErrors);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // Runs on every response, cache hits included, before the lists are touched.
            mSearchCriteria.update(response.optJSONObject("options"));

            appendData(mUsers, response, "users", mBuilder, cacheHit, cacheSameFlag, mAdBoard, mPagerAdBoard);
            // On load-more the premium list is replaced, not appended.
            extractPremiumUsers(response);
            onMoreDataLoaded();
        }  
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            mSearchCriteria.update(response.optJSONObject("options"));
            
            replaceData(mUsers, response, "users", mBuilder, cacheHit, cacheSameFlag, mAdBoard, mPagerAdBoard);
            extractPremiumUsers(response);
            
            // Sends an analytics event when a refresh yields no regular users.
            if (mUsers.isEmpty()) {
                VLCoreApplication.getInstance().sendGAEvent("FindAFriend", "List", "Empty", 1L);
            }
            
            // Only the list boards are invalidated here. The pager boards are invalidated through
            // invalidatePagerNativeAds.
            mAdBoard.getStrategy().invalidateAll();
            mPremiumAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };

    /**
     * A missing "premium_list" keeps the previous premium users. An empty array clears them.
     */
    private void extractPremiumUsers(JSONObject response) {
        JSONArray premiumArr = response.optJSONArray("premium_list");
        if (premiumArr != null) {
            mPremiumUsers.clear();
            for (int i = 0; i < premiumArr.length(); i++) {
                JSONObject premiumObj = premiumArr.optJSONObject(i);
                mPremiumUsers.add(mBuilder.build(premiumObj));
            }
            getPremiumAdBoard().getStrategy().notifyDataSetChanged();
            getPremiumPagerAdBoard().getStrategy().notifyDataSetChanged();
        }
    }

    @Override
    public ListAdBoard<T> getPagerAdBoard(boolean premium) {
        return premium ? getPremiumPagerAdBoard() : getPagerAdBoard();
    }

    @Override
    public void setOffset(boolean premium, int offset) {
        if (premium) {
            setPremiumOffset(offset);
        } else {
            setOffset(offset);
        }
    }

    @Override
    public int getUserCount(boolean premium) {
        return premium ? mPremiumUsers.size() : mUsers.size();
    }

    @Override
    public void onPageSelected(boolean premium, int position) {
        // Page selection in the premium pager is ignored.
        if (!premium) {
            onPageSelected(position);
        }
    }

    public void registerPremiumAdapter(VLRecyclerViewAdapter adapter) {
        mPremiumAdapters.add(adapter);
    }

    public void unregisterPremiumAdapter(VLRecyclerViewAdapter adapter) {
        mPremiumAdapters.remove(adapter);
    }

    /**
     * Premium pager adapters go into the set that the premium pager board notifies. Regular ones
     * go to the base class.
     */
    @Override
    public void registerAdapter(boolean premium, INativeAdPagerAdapter<T> adapter) {
        if (premium) {
            mPremiumPagerAdapters.add(adapter);
        } else {
            registerAdapter(adapter);
        }
    }

    @Override
    public void unregisterAdapter(boolean premium, INativeAdPagerAdapter<T> adapter) {
        if (premium) {
            mPremiumPagerAdapters.remove(adapter);
        } else {
            unregisterAdapter(adapter);
        }
    }

    public void invalidatePagerNativeAds() {
        mPagerAdBoard.getStrategy().invalidateAll();
        mPremiumPagerAdBoard.getStrategy().invalidateAll();
    }

    public void setPremiumOffset(int offset) {
        // The offset only takes effect under a frequency strategy. Otherwise the call does
        // nothing.
        if (mPremiumPagerAdBoard.getStrategy() instanceof FrequencyAdStrategy) {
            ((FrequencyAdStrategy) mPremiumPagerAdBoard.getStrategy()).setOffset(offset);
        }
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    public ListAdBoard<T> getPremiumAdBoard() {
        return mPremiumAdBoard;
    }

    @Override
    public ListAdBoard<T> getPagerAdBoard() {
        return mPagerAdBoard;
    }

    public ListAdBoard<T> getPremiumPagerAdBoard() {
        return mPremiumPagerAdBoard;
    }

    @Override
    public String toString() {
        return super.toString() + ", mPremiumUsers.size()=" + mPremiumUsers.size();
    }
}
