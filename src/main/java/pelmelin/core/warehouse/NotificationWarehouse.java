/*
 * Fetches notifications as one first page from news/notifications/0 with format=api. The items go
 * into a list shared with a ListAdBoard, and the unread count and an optional hidden-dialog JSON
 * object are taken from the same response. Unlike the feed, it has no load-more request. Clearing
 * empties the list locally at once, posts a clear request, and refreshes when the server answers.
 */
package pelmelin.core.warehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Request;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BaseWarehouse;
import pelmelin.core.warehouse.base.HiddenItemWarehouse;

public class NotificationWarehouse<T> extends BaseWarehouse<T> implements
		HiddenItemWarehouse {

	private final ObjectBuilder<T> mBuilder;
	private List<T> mNotificationList;
	/**
	 * Public and also returned by getUnreadCount. Only refresh responses update it, so it keeps
	 * its old value until the next one arrives, including after a local clear.
	 */
	public int mUnreadCount;
	private JSONObject mHiddenDialogJSON;
    private ListAdBoard<T> mAdBoard;

	public NotificationWarehouse(final ObjectBuilder<T> builder) {
		mBuilder = builder;
		mNotificationList = new ArrayList<>();
        mAdBoard = ListAdBoard.getInstance(mNotificationList, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_NOTIFICATIONS);
	}

    public int getUnreadCount() {
		return mUnreadCount;
	}

	@Override
	protected void loadFirstPage(final boolean fromCache) {
		final Map<String, String> params = new HashMap<>(1);
		params.put("format", "api");
		sendVolleyRequestToServer(Request.Method.GET, "news/notifications/0", params, mRefreshCallback, fromCache); 
	}

	@Override
	public boolean isInitialized() {
		return !mNotificationList.isEmpty();
	}
	
	private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject rootJSON, final boolean cacheHit, final boolean cacheSameFlag) {
			// A response without unread_count sets the count to 0.
			mUnreadCount = rootJSON.optInt("unread_count", 0);
            replaceData(mNotificationList, rootJSON, "notifications", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            mAdBoard.getStrategy().invalidateAll();
			// optJSONObject gives null when the field is missing or not an object, so
			// getHiddenDialogJSON can return null.
			mHiddenDialogJSON = rootJSON.optJSONObject("hiddenDialogJSON");
            onDataRefreshed();
		}
	};

    private CustomJsonRequest.JsonRequestListener<JSONObject> mClearNotificationsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject rootJSON, final boolean cacheHit, final boolean cacheSameFlag) {
            refreshData();
        }
    };
    /**
     * Clears the local list, asks the server to clear the notifications and refreshes once it responds.
     */
    public void clearNotifications() {
        // The size is read before clearing so the range removal covers every former row; an empty
        // list gives a zero-length range.
        final int previousSize = mNotificationList.size();
        mNotificationList.clear();
        notifyRangeRemoved(0, previousSize);
        // The list is emptied before the request is sent, so it stays empty until the refresh
        // triggered by the response.
        sendVolleyRequestToServer(Request.Method.POST, "news/clear_notifications", null, mClearNotificationsCallback, false);
    }

    @Override
    public JSONObject getHiddenDialogJSON() {
        return mHiddenDialogJSON;
    }

    @Override
	public String toString() {
		return super.toString() + ", mNotificationList.size()=" + mNotificationList.size() + ", mUnreadCount=" + mUnreadCount;
	}

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    @Override
	protected void selfDestruct() {
		
	}
}
