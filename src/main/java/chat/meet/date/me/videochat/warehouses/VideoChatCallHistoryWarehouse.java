/*
 * Loads the paginated recent-calls list for one tab (all, missed or matches) from
 * "videochat/recent_calls". Each element of the "data" array is parsed with the injected builder
 * into mCalls, and the ad board is built over that same list. The first-page load replaces the
 * list and stores the server's "pagination_params" cursor. Load-more sends that cursor back and
 * appends. Deleting a call hits a sibling delete_history path. When the response reports success,
 * the matching entry is removed locally, the ad board and adapter are notified, and the data is
 * refreshed from the server.
 */
package chat.meet.date.me.videochat.warehouses;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import chat.meet.date.me.R;
import chat.meet.date.me.videochat.pojos.VideoChatCallHistoryItem;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;

public class VideoChatCallHistoryWarehouse extends BasePaginatedWarehouse<VideoChatCallHistoryItem> {
    private static final String TAG = "VCCallHistoryWarehouse";
    private static final String ARRAY_KEY = "data";

    /**
     * A relative path. The constructor appends the mode's type parameter to it, and
     * deleteCallFromHistory derives the delete path from it by string replacement.
     */
    private static String URL_HISTORY = "videochat/recent_calls";
    private static String PARAM_TYPE = "type";
    private static String VALUE_ALL = "All";
    private static String VALUE_MISSED = "Missed";
    private static String VALUE_MATCHES = "Matches";

    private ObjectBuilder<VideoChatCallHistoryItem> mBuilder;

    public static final int MODE_ALL = 0;
    public static final int MODE_MISSED = 1;
    public static final int MODE_MATCHES = 2;

    private String mUrl;

    private int mMode;

    /**
     * The server's cursor from the last response. It is null until a first page arrives, and
     * becomes "" if a response omits it.
     */
    private String mPaginationParams;

    /**
     * This same instance is handed to the ad board in the constructor, so every load and delete
     * changes this list rather than replacing it.
     */
    private final List<VideoChatCallHistoryItem> mCalls;

    private ListAdBoard<VideoChatCallHistoryItem> mAdBoard;

    public VideoChatCallHistoryWarehouse(Context context, int mode, ObjectBuilder<VideoChatCallHistoryItem> builder) {
        mBuilder = builder;
        mCalls = new ArrayList<>();

        Uri.Builder uri = new Uri.Builder().path(URL_HISTORY);
        mMode = mode;
        // Any mode other than MISSED or MATCHES, including unknown values, falls through to "All".
        // Example: mode 1 gives "videochat/recent_calls?type=Missed".
        switch (mode) {
            case MODE_MISSED:
                uri.appendQueryParameter(PARAM_TYPE, VALUE_MISSED);
                break;
            case MODE_MATCHES:
                uri.appendQueryParameter(PARAM_TYPE, VALUE_MATCHES);
                break;
            case MODE_ALL:
            default:
                uri.appendQueryParameter(PARAM_TYPE, VALUE_ALL);
                break;
        }
        mUrl = uri.toString();
        Log.d(TAG, "Constructor: mUrl:" + mUrl);

        // The board is created last, after the URL is fixed, and receives mCalls itself, not a
        // copy.
        mAdBoard = ListAdBoard.getInstance(mCalls, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_VIDEO_CHAT_CALL_HISTORY);
    }

    @Override
    protected void loadFirstPage(boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        // No cursor is sent, so this request always starts from the first page. isRefresh is
        // forwarded to the base request helper.
        sendVolleyRequestToServer(Request.Method.GET, mUrl, params, mRefreshDataCallback, isRefresh);
    }

    @Override
    protected void performLoadMoreData() {
        Map<String, String> params = new HashMap<>();
        // If load-more runs before any first-page response, the cursor is still null and is put
        // into the map as null.
        params.put("pagination_params", mPaginationParams);

        sendVolleyRequestToServer(Request.Method.GET, mUrl, params, mLoadMoreDataCallback);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            replaceData(mCalls, response, ARRAY_KEY, mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // Only the refresh path invalidates the ad strategy after replacing the list. Appends
            // leave its state as it was.
            mAdBoard.getStrategy().invalidateAll();
            // The cursor is overwritten on every response. A missing key yields "", not the
            // previous value.
            mPaginationParams = response.optString("pagination_params");
            onDataRefreshed();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            appendData(mCalls, response, ARRAY_KEY, mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            mPaginationParams = response.optString("pagination_params");
            onMoreDataLoaded();
        }
    };

    @Override
    public ListAdBoard<VideoChatCallHistoryItem> getAdBoard() {
        return mAdBoard;
    }

    /********************** Delete Call From History **********************/
    private CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteSingleCallListener =
            new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    // A response with no usable "flash" shows the generic error string. A response
                    // that has "flash" but no true "success" does nothing at all.
                    if (response.isNull("flash")) {
                        displayFlash(R.string.error);
                    } else if (response.optBoolean("success")) {
                        displayFlash(response.optString("flash"));
                        // calleeId is read as an int and turned back into a string to match
                        // otherUserId. A missing calleeId becomes "0".
                        performSingleCallDeletedCallback(String.valueOf(response.optInt("calleeId")));
                    }
                }
            };

    public void deleteCallFromHistory(String userId) {
        // Example: userId "42" gives "videochat/delete_history/42". It is sent as a GET with null
        // params.
        String url = URL_HISTORY.replace("recent_calls", "delete_history") + "/" + userId;
        sendVolleyRequestToServer(Request.Method.GET, url, null, mDeleteSingleCallListener);
    }

    public void performSingleCallDeletedCallback(String deletedMatchId) {
        // Only the first item whose otherUserId matches is removed. Breaking right after remove(i)
        // avoids iterating over shifted indexes. Any further duplicates stay until the refresh
        // reloads the list.
        for (int i = 0; i < mCalls.size(); i++) {
            if (!String.valueOf(mCalls.get(i).getOtherUserId()).equals(deletedMatchId)) {
                continue;
            }

            mCalls.remove(i);
            mAdBoard.getStrategy().notifyDataSetChanged();
            notifyDataSetChanged();
            // After the local removal, the first page is reloaded from the server, which also
            // resets the pagination cursor.
            refreshData();

            break;
        }
    }

    public boolean isCallsEmpty() {
        return mCalls.isEmpty();
    }

    public int getCallsSize() {
        return mCalls.size();
    }

    @Override
    protected void selfDestruct() {

    }

    @Override
    public boolean isInitialized() {
        return false;
    }
}
