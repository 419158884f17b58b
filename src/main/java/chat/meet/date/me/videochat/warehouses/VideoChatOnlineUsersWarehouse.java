/*
 * Fetches one unpaginated list of users from "videochat/faf_promotion_users". Each element of the
 * response's "itemsList" array is parsed with the injected builder into mOnlineUsers. Every
 * response replaces the list's contents through the base class and then signals onDataRefreshed.
 * The list is shared with a ListAdBoard and exposed directly through getOnlineUsers. userId is
 * only stored for callers and is not sent with the request.
 */
package chat.meet.date.me.videochat.warehouses;

import chat.meet.date.me.videochat.pojos.OnlineUserItem;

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
import pelmelin.core.warehouse.base.BaseWarehouse;

public class VideoChatOnlineUsersWarehouse extends BaseWarehouse<OnlineUserItem> {

    private static String URL_ONLINE_USERS = "videochat/faf_promotion_users";

    private ObjectBuilder<OnlineUserItem> mBuilder;

    private final List<OnlineUserItem> mOnlineUsers;

    private ListAdBoard<OnlineUserItem> mAdBoard;
    private int userId;

    public VideoChatOnlineUsersWarehouse(ObjectBuilder<OnlineUserItem> builder) {
        mBuilder = builder;
        mOnlineUsers = new ArrayList<>();
        // The board is registered under the call-history list address, the same one
        // VideoChatCallHistoryWarehouse uses.
        mAdBoard = ListAdBoard.getInstance(mOnlineUsers, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_VIDEO_CHAT_CALL_HISTORY);
    }

    @Override
    protected void loadFirstPage(boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        // Params are always empty. This class defines no load-more step, so every load fetches the
        // whole list again.
        sendVolleyRequestToServer(Request.Method.GET, URL_ONLINE_USERS, params, mRefreshDataCallback, isRefresh);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
            // The array key here is "itemsList", unlike the "data" key used for call history.
            replaceData(mOnlineUsers, response, "itemsList", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            onDataRefreshed();
        }
    };

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Returns the backing list itself, so a caller who changes it also changes what the ad board
     * and adapter see.
     */
    public List<OnlineUserItem> getOnlineUsers() {
        return mOnlineUsers;
    }


    @Override
    public ListAdBoard<OnlineUserItem> getAdBoard() {
        return mAdBoard;
    }


    @Override
    protected void selfDestruct() {

    }

    @Override
    public boolean isInitialized() {
        return false;
    }
}
