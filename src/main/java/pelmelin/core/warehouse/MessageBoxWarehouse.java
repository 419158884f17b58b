/*
 * Keeps a paginated list of message-box conversations for one of three display modes. Pages are
 * fetched from a path built from the user and the mode, and merged with list ads through a
 * ListAdBoard. Alongside the list it tracks a separate set of conversations flagged for deletion,
 * mirrors that flag onto each item, and reports the set's size to listeners that implement
 * MessageBoxWarehouseListener. Successful server actions (multi delete, single delete,
 * mark-all-read) notify the application's message-box warehouse factory, while the
 * perform...Callback and performMarkAllMessagesAsRead methods update the local list and call
 * refreshData.
 */
package pelmelin.core.warehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;

import pelmelin.core.R;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IMessageBoxItem;
import pelmelin.core.model.IRemovable;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.warehouse.base.BasePaginatedWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

public class MessageBoxWarehouse<T extends IMessageBoxItem & IRemovable> extends BasePaginatedWarehouse<T> {

    /**
     * Mode values go into the request path and also choose the ad board address and how read
     * updates change the list.
     */
    public static final int MODE_SHOW_ALL = 0;
    public static final int MODE_SHOW_UNREAD = 1;
    public static final int MODE_SHOW_ACTIVE = 2;

    private static final String URL = "msg/page/";

    private static final String TAG = "MessageBoxWarehouse";

    /**
     * Backing list handed to the ad board in the constructor; the callbacks change it in place and
     * never reassign it.
     */
    private List<T> mMessages;

    // Messages that are flagged for deletion.
    private List<T> mDeletingMessages;
    private ObjectBuilder<T> mBuilder;
    private String mUrl;
    private int mMode;
    private ListAdBoard<T> mAdBoard;

    /**
     * Each page response adds the conversations array to mMessages through the base class, passing
     * the ad board along, and then signals that more data is loaded.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mLoadMoreDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result, boolean cacheHit, boolean cacheSameFlag) {
            appendData(mMessages, result, "conversations", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            onMoreDataLoaded();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result, boolean cacheHit, boolean cacheSameFlag) {
            // A refresh drops all pending deletion flags and reports zero first, since the set
            // holds items from the list about to be replaced.
            mDeletingMessages.clear();
            forwardOnDeletingMessageNumberChanged(0);
            replaceData(mMessages, result, "conversations", mBuilder, cacheHit, cacheSameFlag, mAdBoard);
            // Ad strategy state is invalidated only when the list is replaced, not when a page is
            // appended.
            mAdBoard.getStrategy().invalidateAll();
            onDataRefreshed();
        }
    };

    public MessageBoxWarehouse(int mode, ObjectBuilder<T> builder) {
        mBuilder = builder;
        final String username = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
        mMode = mode;
        // The path is built once from the session username and the mode and ends in a slash so a
        // page number can be appended; for mode 1 and page 2 the path ends in /1/2.
        mUrl = URL + username + "/" + mMode + "/";
        mMessages = new ArrayList<>();
        mDeletingMessages = new ArrayList<>();

        // Each mode uses its own ad board address, so the three message lists are placed under
        // separate ad configurations.
        switch (mMode) {
            case MODE_SHOW_ACTIVE:
                mAdBoard = ListAdBoard.getInstance(mMessages, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_MESSAGES_ACTIVE);
                break;
            case MODE_SHOW_UNREAD:
                mAdBoard = ListAdBoard.getInstance(mMessages, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_MESSAGES_UNREAD);
                break;
            case MODE_SHOW_ALL:
                mAdBoard = ListAdBoard.getInstance(mMessages, mRecyclerViewAdapterNotifiable, ListAdBoardAddress.LIST_MESSAGES_ALL);
                break;
        }
    }

    public int getDeletingMessagesSize() {
        return mDeletingMessages.size();
    }

    @Override
    protected void performLoadMoreData() {
        sendVolleyRequestToServer(Request.Method.GET, mUrl + getNextPage(), null, mLoadMoreDataCallback);
    }

    @Override
    protected void loadFirstPage(boolean fromCache) {
        sendVolleyRequestToServer(Request.Method.GET, mUrl + 0, null, mRefreshDataCallback, fromCache);
    }

    @Override
    public boolean isInitialized() {
        // An empty list counts as not initialized, so a mailbox whose first page is empty looks
        // the same as one that was never loaded.
        return !mMessages.isEmpty();
    }

    @Override
    protected void selfDestruct() {

    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return mAdBoard;
    }

    /**
     * Adds or removes the item in the deletion set and reports the new count. It then finds the
     * same instance in mMessages by reference, sets its removing flag and redraws only that row.
     * An item missing from the list still changes the count but no row.
     */
    public void setMessageAsDeleting(T item, boolean delete) {
        if (delete) {
            mDeletingMessages.add(item);
        } else {
            mDeletingMessages.remove(item);
        }
        forwardOnDeletingMessageNumberChanged(mDeletingMessages.size());
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i) == item) {
                item.setRemoving(delete);
                notifyChanged(i);
                break;
            }
        }
    }

    /**
     * Acts on the first conversation with this id. In unread mode it is removed with a removal
     * notification; in the other modes it is marked read and its row redrawn. If no item matches,
     * nothing happens.
     */
    public void performSetMessageAsRead(final long conversationId) {
        for (int i = 0; i < mMessages.size(); i++) {
            final IMessageBoxItem message = mMessages.get(i);
            if (message != null && message.getConversationId() == conversationId) {
                switch (mMode) {
                    case MODE_SHOW_ALL: {
                        message.setMessageRead(true);
                        notifyChanged(i);
                        break;
                    }
                    case MODE_SHOW_UNREAD: {
                        // Only unread messages are listed, so a read message leaves the list.
                        mMessages.remove(i);
                        notifyRemoved(i);
                        break;
                    }
                    case MODE_SHOW_ACTIVE:
                    default: {
                        message.setMessageRead(true);
                        notifyChanged(i);
                        break;
                    }
                }
                break;
            }
        }
    }

    private static final String SERVICE_MARK_ALL_MESSAGES_AS_READ = "msg/mark_all_as_read";

    private CustomJsonRequest.JsonRequestListener<JSONObject> mMarkAllMessagesAsReadListener = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result, boolean cacheHit, boolean cacheSameFlag) {
            // A response without a flash message counts as failure and shows the generic error
            // string. Otherwise the flash is shown and the factory is told that all messages were
            // marked read.
            if (result.isNull("flash")) {
                displayFlash(R.string.error);
            } else {
                displayFlash(result.optString("flash"));
                VLCoreApplication.getInstance().getMessageBoxWarehouseFactory().onMarkAllMessagesAsRead();
            }
        }
    };

    public void markAllMessagesAsRead() {
        sendVolleyRequestToServer(Request.Method.GET, SERVICE_MARK_ALL_MESSAGES_AS_READ, null, mMarkAllMessagesAsReadListener);
    }

    /**
     * Returns false without touching rows when nothing is flagged, so a caller can tell whether a
     * cancel happened. Otherwise it clears the removing flag on each flagged row, empties the set
     * and reports zero.
     */
    public boolean cancelDeletingMessages() {
        if (mDeletingMessages.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < mMessages.size(); i++) {
                final IRemovable item = mMessages.get(i);
                if (item.isRemoving()) {
                    item.setRemoving(false);
                    notifyChanged(i);
                }
            }
            mDeletingMessages.clear();
            forwardOnDeletingMessageNumberChanged(0);
            return true;
        }
    }

    private static final String SERVICE_DELETE_MESSAGE = "msg/delete_multiple";

    CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteMessageCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject rootJson, boolean cacheHit, boolean cacheSameFlag) {
            // Success and the flash text are handled separately, so an unsuccessful response still
            // shows the server's flash.
            if (rootJson.optBoolean("success")) {
                VLCoreApplication.getInstance().getMessageBoxWarehouseFactory().onMessagesRemoved();
            }
            if (!rootJson.isNull("flash")) {
                displayFlash(rootJson.optString("flash"));
            }
        }
    };

    /**
     * Sends the conversation ids of all flagged items as one JSON array string in the deleteIds
     * POST parameter, for example [12,15]. When nothing is flagged, no request is sent.
     */
    public void performDeleteMessages() {
        if (!mDeletingMessages.isEmpty()) {
            final JSONArray deleteIdsArray = new JSONArray();
            for (T message : mDeletingMessages) {
                deleteIdsArray.put(message.getConversationId());
            }
            final HashMap<String, String> params = new HashMap<>();
            params.put("deleteIds", deleteIdsArray.toString());
            sendVolleyRequestToServer(Request.Method.POST, SERVICE_DELETE_MESSAGE, params, mDeleteMessageCallback, false);
        }
    }

    /**
     * Clears the deletion set and reports zero before refreshing, so the count is reset while the
     * refreshed list is still loading.
     */
    public void performMessagesDeletedCallback() {
        mDeletingMessages.clear();
        forwardOnDeletingMessageNumberChanged(0);
        refreshData();
    }

    // Removes the conversation with the given id from the list, refreshes, and notifies listeners.
    public void performSingleMessageDeletedCallback(final String conversationId) {
        // Ids are compared as strings, so a long id of 42 matches "42". Only the first match is
        // removed, and only a match triggers a refresh.
        for (int i = 0; i < mMessages.size(); i++) {
            final T item = mMessages.get(i);
            if (String.valueOf(item.getConversationId()).equals(conversationId)) {
                mMessages.remove(i);
                notifyRemoved(i);
                this.refreshData();
                break;
            }
        }
        // Listeners hear about the removal even when no item in this list matched the id.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof MessageBoxWarehouseListener) {
                ((MessageBoxWarehouseListener) listener).onSingleMessageRemoved(conversationId);
            }
        }
    }

    public void performMarkAllMessagesAsRead() {
        // Unread mode empties the list, because every shown conversation becomes read, and returns
        // early. The all and active modes mark each loaded item read in place before the shared
        // redraw and refresh.
        switch (mMode) {
            case MODE_SHOW_ALL: {
                break;
            }
            case MODE_SHOW_UNREAD: {
                mMessages.clear();
                this.notifyDataSetChanged();
                this.refreshData();
                return; // do not execute the shared code below
            }
            case MODE_SHOW_ACTIVE: {
                break;
            }
            default: {
                // just refresh data from scratch
                this.notifyDataSetChanged();
                this.refreshData();
                return;
            }
        }

        for (T message : mMessages) {
            message.setMessageRead(true);
        }

        this.notifyDataSetChanged();
        this.refreshData();
    }

    public interface MessageBoxWarehouseListener {
        void onDeletingMessageNumberChanged(int newValue);

        void onSingleMessageRemoved(String conversationId);
    }

    public void deleteSingleMessage(String conversationId) {
        sendVolleyRequestToServer(Request.Method.GET, "msg/delete/" + conversationId, null, mDeleteSingleConversationListener);
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mDeleteSingleConversationListener = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject rootJson, boolean cacheHit, boolean cacheSameFlag) {
            // A missing flash is shown as an error, and a flash with success false shows nothing.
            // Only a successful response shows the flash and passes its con_id field to the
            // factory.
            if (rootJson.isNull("flash")) {
                displayFlash(R.string.error);
            } else if (!rootJson.optBoolean("success")) {
                // Nothing done if not successful.
            } else {
                displayFlash(rootJson.optString("flash"));
                VLCoreApplication.getInstance().getMessageBoxWarehouseFactory().onSingleMessageRemoved(rootJson.optString("con_id"));
            }
        }
    };

    /**
     * Only listeners implementing MessageBoxWarehouseListener receive the count; other warehouse
     * listeners are skipped.
     */
    private void forwardOnDeletingMessageNumberChanged(int newValue) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof MessageBoxWarehouseListener) {
                ((MessageBoxWarehouseListener) listener).onDeletingMessageNumberChanged(newValue);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", mMode=" + mMode + ", mMessages.size()=" + mMessages.size() + ", mDeletingMessages.size()=" + mDeletingMessages.size();
    }

}
