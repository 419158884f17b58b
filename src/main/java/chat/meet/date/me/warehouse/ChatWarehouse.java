/*
 * Keeps one chat warehouse per receiver id in a static map and, for that receiver, loads the
 * conversation, polls it and sends text, sticker and photo messages. Initialization either loads
 * the conversation by its id or first asks the server for an id by receiver username. The
 * full-load callback rebuilds the message list, starts the poll timer and then sends messages
 * queued while loading. A sent message first appears at the end of the list as pending and is
 * moved in front of the other pending ones once the server confirms it. The poll timer runs only
 * while at least one listener is registered, and listeners that implement ChatWarehouseListener
 * also hear of pending and sent messages and of server dialogs.
 */
package chat.meet.date.me.warehouse;

import android.text.TextUtils;
import android.util.Pair;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.pojos.ChatMessage;
import chat.meet.date.me.pojos.GalleryPhotoInfo;
import chat.meet.date.me.pojos.UserProfile;
import chat.meet.date.me.utils.ImageUtils;
import chat.meet.date.me.warehouse.iface.ChatWarehouseListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.MultipartRequest;
import pelmelin.core.warehouse.base.BaseWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

/**
 * @brief A warehouse for handling the chat messages.
 */
public class ChatWarehouse extends BaseWarehouse<ChatMessage> {
    private static final String TAG = "ChatWarehouse";

    /**
     * @brief Defines how often the message list is refreshed with messages from server
     */
    private final static int POLL_EVERY_MS = 10000;

    /**
     * Keyed by receiver id; an entry lives until selfDestruct removes it or destroy clears the
     * map.
     */
    private static final Map<String, ChatWarehouse> sInstanceMap = new HashMap<>();

    /**
     * Zero means the id is not known yet: initialization then asks for it by username, and sends
     * leave out con_id.
     */
    private long mConversationId;
    /**
     * Set once a full load or a compose answer without con_id arrives; until then new messages
     * wait in mWaitingMessages.
     */
    private boolean mConversationLoaded;
    /**
     * Once true it stays true, and every later load and poll asks for showAll=1.
     */
    private boolean mShowAll;
    /**
     * Taken from the conversation data on each load and poll; photos are refused while it is
     * false, including before the first load.
     */
    private boolean mSendPhotoEnabled;
    private String mReceiverId;
    private String mReceiverUsername;
    private String mReceiverProfilePhoto;
    private String mOwnerUsername;
    private String mOwnerId;
    /**
     * The shown list: confirmed messages first, then the pending ones in send order at the end.
     */
    private List<ChatMessage> mMessages;
    /**
     * Own messages sent but not yet confirmed. They are kept as the last entries of mMessages,
     * which the poll merge and setPendingMessageAsSent rely on.
     */
    private List<ChatMessage> mPendingMessages;
    /** Messages typed before the conversation was loaded, with their bodies: sent once it is. */
    private final List<Pair<ChatMessage, String>> mWaitingMessages = new ArrayList<>();
    private String mShowAllText;
    private boolean mBlocked;
    private boolean mCanBeCalled;
    /**
     * Non-null only while polling; startTimer creates it and stopTimer cancels it.
     */
    private Timer mConversationTimer;
    private ListAdBoard<ChatMessage> mAdBoard;

    /**
     * Answer to the request for a conversation id. With con_id, the conversation is loaded and
     * waiting messages go out after that load. Without it, the chat counts as loaded with the id
     * still 0, so waiting messages are sent without con_id and the send answer supplies the id.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mComposeForApiCallback =
            new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    if (response.has("con_id")) {
                        mConversationId = response.optLong("con_id");
                        loadConversation();
                    } else {
                        mConversationLoaded = true;
                        onDataRefreshed();
                        sendWaitingMessages();
                    }
                }
            };

    /**
     * Full load: replaces the whole list with the server's messages, drops the pending ones and
     * refreshes the conversation flags.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mRefreshDataCallback =
            new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    // Opening the conversation marks it read in the message box.
                    DateMeApplication.getInstance().getMessageBoxWarehouseFactory().setMessageAsRead(mConversationId);
                    mPendingMessages.clear();
                    mConversationLoaded = true;

                    // If the response contains a dialog, we forward it to listeners
                    if (response.has("show_json_dialog")) {
                        forwardJsondialogReceived(response.optJSONObject("show_json_dialog"));
                    }

                    // A non-null showAllText is kept for getShowAllText and turns on a header row
                    // in every adapter; without it the header is removed.
                    if (!response.isNull("showAllText")) {
                        mShowAllText = response.optString("showAllText");
                        for (VLRecyclerViewAdapter recyclerViewAdapter : mAdapters) {
                            recyclerViewAdapter.setHasHeader(true);
                        }
                    } else {
                        for (VLRecyclerViewAdapter recyclerViewAdapter : mAdapters) {
                            recyclerViewAdapter.setHasHeader(false);
                        }
                    }

                    JSONObject conversationJSONObject = response.optJSONObject("conversation");
                    // stranger_read defaults to 1 when the conversation object or the field is
                    // absent.
                    int strangerRead = 1;
                    if (conversationJSONObject != null) {
                        mConversationId = conversationJSONObject.optLong("id");
                        mSendPhotoEnabled = conversationJSONObject.optBoolean("send_photo_allowed", false);
                        strangerRead = conversationJSONObject.optInt("stranger_read", 1);
                        mCanBeCalled = conversationJSONObject.optBoolean("can_be_called");
                    }
                    mBlocked = response.optBoolean("blocked_user");
                    mReceiverProfilePhoto = response.optString("user_2_photo");

                    JSONArray messages = response.optJSONArray("msgs");
                    // Pending messages are dropped along with the rest; queued waiting messages
                    // are shown again by sendWaitingMessages at the end.
                    mMessages.clear();
                    mPendingMessages.clear();
                    if (messages != null) {
                        JSONObject messageJsonObject;
                        ChatMessage msg;
                        for (int i = 0; i < messages.length(); ++i) {
                            messageJsonObject = messages.optJSONObject(i);
                            msg = new ChatMessage(messageJsonObject);
                            // The owner's messages start at status 2.
                            msg.setOwnerMessage(msg.getFromId().equals(mOwnerId));
                            if (msg.isOwnerMessage()) {
                                msg.setStatus(2);
                            }
                            mMessages.add(msg);
                        }

                        // The trailing run of own messages takes the strangerRead status unless it
                        // is 2. The run is walked back from the last message down to the second
                        // one, stopping at the first message from the receiver.
                        if (!mMessages.isEmpty()) {
                            int i = mMessages.size() - 1;
                            if (strangerRead != 2) {
                                for (; i > 0; i--) {
                                    if (!mMessages.get(i).isOwnerMessage()) {
                                        break;
                                    }
                                    mMessages.get(i).setStatus(strangerRead);
                                }
                            }

                        }
                    }

                    // setStatuses then applies the same split again and notifies each row it
                    // changes.
                    setStatuses(mMessages, strangerRead);

                    // This only starts the poll timer if it is not already running and a screen
                    // listens: a load that ends after the chat was left starts no poll.
                    if (!mListeners.isEmpty()) {
                        startTimer();
                    }
                    notifyDataSetChanged();
                    onDataRefreshed();
                    // Waiting messages are sent only now that mConversationLoaded is true, so
                    // sendMessage posts them instead of queueing them again.
                    sendWaitingMessages();
                }
            };

    /**
     * Shows the server's flash text, or the generic error string when there is none.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mBlockUserRequestCallback =
            new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    if (response.isNull("flash")) {
                        displayFlash(R.string.error);
                    } else {
                        displayFlash(response.optString("flash"));
                    }
                }
            };

    /**
     * Handled the same way as the block answer.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mReportUserRequestCallback =
            new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    if (response.isNull("flash")) {
                        displayFlash(R.string.error);
                    } else {
                        displayFlash(response.optString("flash"));
                    }
                }
            };

    /**
     * Poll: merges the server's message window into the list without a full rebuild. It updates
     * the rows that overlap and inserts new ones before the pending messages.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mPollConversationCallback =
            new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    // If the response contains a dialog, we forward it to listeners
                    if (response.has("show_json_dialog")) {
                        forwardJsondialogReceived(response.optJSONObject("show_json_dialog"));
                    }
                    // A null msgs, or an empty array, leaves the list untouched.
                    if (response.isNull("msgs")) {
                        return;
                    }

                    JSONArray messages = response.optJSONArray("msgs");
                    if (messages.length() == 0) {
                        return;
                    }

                    int i, j;
                    int startRangeChanged;
                    int changedRangeCount;
                    // Only confirmed messages are compared; the pending ones at the end are
                    // skipped.
                    int previousMessageCount = mMessages.size() - mPendingMessages.size();
                    // Finds where the server's first message sits in the list. If it is not there,
                    // i ends at previousMessageCount and every server message is inserted as new.
                    for (i = 0; i < previousMessageCount; ++i) {
                        String messageId = messages.optJSONObject(0).optString("id");
                        if (messageId.equals(mMessages.get(i).getMessageId())) {
                            break;
                        }
                    }
                    startRangeChanged = i;

                    int strangerRead;
                    boolean messageDateDidChange = false;
                    JSONObject messageJsonObject;
                    ChatMessage msg;
                    // Walks both lists side by side. A row with the same id only takes a new date.
                    // The range start moves past each unchanged row until the first date change,
                    // so the range then runs from there to the end of the overlap. A row whose id
                    // differs is overwritten from the server JSON.
                    for (i = startRangeChanged, j = 0; i < previousMessageCount && j < messages.length(); i++, j++) {
                        messageJsonObject = messages.optJSONObject(j);
                        msg = mMessages.get(i);
                        if (messageJsonObject.optString("id").equals(msg.getMessageId())) {
                            String messageDate = messageJsonObject.optString("date");
                            if (!messageDate.equals(msg.getMessageDate())) {
                                msg.setMessageDate(messageDate);
                                messageDateDidChange = true;
                            } else if (!messageDateDidChange) {
                                startRangeChanged++;
                            }
                        } else {
                            msg.updateByJSON(messageJsonObject);
                            msg.setOwnerMessage(msg.getFromId().equals(mOwnerId));
                        }
                    }
                    // Example: list a, b, c and server b, c, d with the same dates. The search
                    // gives 1, both overlapping rows push the range start to 3, nothing is
                    // reported as changed, and d is inserted at index 3.
                    if ((changedRangeCount = i - startRangeChanged) > 0) {
                        notifyRangeChanged(startRangeChanged, changedRangeCount);
                    }

                    strangerRead = 1;
                    // Server messages past the overlap are inserted from previousMessageCount
                    // onward, that is, in front of the pending messages.
                    for (i = previousMessageCount; j < messages.length(); ++j, ++i) {
                        msg = new ChatMessage(messages.optJSONObject(j));
                        msg.setOwnerMessage(msg.getFromId().equals(mOwnerId));
                        if (msg.isOwnerMessage()) {
                            msg.setStatus(2);
                        }
                        mMessages.add(i, msg);
                    }

                    // Reported even when nothing was inserted, with a count of 0.
                    notifyRangeInserted(previousMessageCount, i - previousMessageCount);

                    // strangerRead stays 1 if the response has no conversation object.
                    JSONObject conversationJSONObject = response.optJSONObject("conversation");
                    if (conversationJSONObject != null) {
                        strangerRead = conversationJSONObject.optInt("stranger_read", 1);
                        mSendPhotoEnabled = conversationJSONObject.optBoolean("send_photo_allowed", false);
                    }

                    setStatuses(mMessages, strangerRead);

                    onDataRefreshed();
                }
            };

    /**
     * The conversation id and username are used only when the receiver has no instance yet; an
     * existing instance is returned as it is.
     */
    public static ChatWarehouse getInstance(long conversationId, String receiverId, String receiverUsername) {
        ChatWarehouse warehouse = sInstanceMap.get(receiverId);

        if (warehouse == null) {
            warehouse = new ChatWarehouse(conversationId, receiverId, receiverUsername);
            sInstanceMap.put(receiverId, warehouse);
        }

        return warehouse;
    }

    /**
     * Drops every instance from the map without cancelling their requests or timers.
     */
    public static void destroy() {
        sInstanceMap.clear();
    }

    private ChatWarehouse(long conversationId, String receiverId, String receiverUsername) {
        mConversationId = conversationId;
        mReceiverId = receiverId;
        mReceiverUsername = receiverUsername;

        // The owner's name and id are read from the session at creation; mOwnerId decides which
        // messages count as the owner's.
        mOwnerUsername = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
        mOwnerId = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId();

        mMessages = new ArrayList<>();
        mPendingMessages = new ArrayList<>();

        // The ad board works on this same mMessages list object, which is only ever changed in
        // place and never reassigned.
        mAdBoard = ListAdBoard.getInstance(mMessages, mRecyclerViewAdapterNotifiable, null);
    }

    public String getShowAllText() {
        return mShowAllText;
    }

    public String getOwnerUsername() {
        return mOwnerUsername;
    }

    public String getOwnerUserId() {
        return mOwnerId;
    }

    /**
     * Read from the profile warehouse on each call, not cached here.
     */
    public String getOwnerProfilePhoto() {
        UserProfile owner = (UserProfile) DateMeApplication
                .getInstance()
                .getProfileWarehouseFactory()
                .getInstance()
                .getUser();

        return owner.getProfilePhotoUrl();
    }

    public String getReceiverProfilePhoto() {
        return mReceiverProfilePhoto;
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    public boolean canBeCalled() {
        return mCanBeCalled;
    }

    @Override
    protected void performRefreshData() {
        // A refresh reruns the same initialization path.
        performInitialize();
    }

    @Override
    protected void performInitialize() {
        // With a known id the conversation is loaded directly; otherwise the id is requested
        // first.
        if (mConversationId != 0) {
            loadConversation();
        } else {
            loadConversationId();
        }
    }

    @Override
    protected void loadFirstPage(boolean initialization) {}

    @Override
    protected void selfDestruct() {
        // Cancels requests and polling and removes this instance from the map, so the next
        // getInstance for this receiver builds a new warehouse.
        cancelVolleyRequests();
        stopTimer();
        sInstanceMap.remove(mReceiverId);
    }

    @Override
    public boolean isInitialized() {
        // True after a full load, or after a compose answer without con_id.
        return mConversationLoaded;
    }

    /**
     * @brief Loads the conversation data from server
     */
    public void loadConversation() {
        Map<String, String> params = null;
        // showAll=1 is added only after loadAllMessages has set mShowAll.
        if (mShowAll) {
            params = new HashMap<>(1);
            params.put("showAll", "1");
        }
        sendVolleyRequestToServer(Request.Method.GET, "msg/msg_read/" + mConversationId, params, mRefreshDataCallback);
    }


    @Override
    public ListAdBoard<ChatMessage> getAdBoard() {
        return mAdBoard;
    }

    private void loadConversationId() {
        // The answer goes to mComposeForApiCallback.
        sendVolleyRequestToServer(Request.Method.GET, "msg/compose_for_api/" + mReceiverUsername, null, mComposeForApiCallback);
    }

    /**
     * Sends the same request as loadConversation, but the answer goes to the merging poll
     * callback; the timer calls this.
     */
    public void pollConversation() {
        Map<String, String> params = null;
        if (mShowAll) {
            params = new HashMap<>(1);
            params.put("showAll", "1");

        }
        sendVolleyRequestToServer(Request.Method.GET, "msg/msg_read/" + mConversationId, params, mPollConversationCallback);
    }

    private void startTimer() {
        // Does nothing if a timer is already running. The first poll comes 10 s after the start
        // and then one every 10 s, on the Timer's own thread.
        if (mConversationTimer == null) {
            mConversationTimer = new Timer();
            mConversationTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    pollConversation();
                }
            }, POLL_EVERY_MS, POLL_EVERY_MS);
        }
    }

    private void stopTimer() {
        // Does nothing when no timer is running.
        if (mConversationTimer != null) {
            mConversationTimer.cancel();
            mConversationTimer = null;
        }
    }

    /**
     * Walks the list from the end with the given status; each message from the receiver switches
     * it to 2 for all own messages before it. Own messages already at that value, or at 3, 4 or 5,
     * are left alone; the others are updated and their row is notified. Example with status 1 and
     * the list own, other, own, own: indexes 3 and 2 get 1, and index 0 gets 2.
     */
    private void setStatuses(List<ChatMessage> messages, int status) {
        int ms;
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (!messages.get(i).isOwnerMessage()) {
                status = 2;
            } else {
                ms = messages.get(i).getStatus();
                // Statuses 3, 4 and 5 belong to messages still being sent or failed
                if (ms == status ||
                        ms == 3 ||
                        ms == 4 ||
                        ms == 5) {
                    continue;
                }
                messages.get(i).setStatus(status);
                notifyChanged(i);
            }
        }
    }

    public void sendMessage(String messageBody) {
        // The message is shown as pending with status 3 before it is sent or queued.
        ChatMessage message = new ChatMessage();
        message.setType("text");
        message.setTextMessage(messageBody);
        message.setStatus(3);
        message.setOwnerMessage(true);
        addToPendingMessages(message);
        sendMessage(message, messageBody);
    }

    private void sendMessage(final ChatMessage message, String messageBody) {
        // Only non-empty messages are sent; one typed before the conversation has been loaded waits for it
        if (TextUtils.isEmpty(messageBody)) {
            return;
        }
        // Before the conversation is loaded, the message is kept with its body and resent later by
        // sendWaitingMessages.
        if (!mConversationLoaded) {
            mWaitingMessages.add(new Pair<>(message, messageBody));
            return;
        }

        CustomJsonRequest.JsonRequestListener<JSONObject> postMessageCallback =
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

                        // A dialog in the response marks the message as failed ...
                        if (response.has("show_json_dialog")) {
                            onSendingMessageError(message);

                            // ... and is forwarded to listeners as well
                            forwardJsondialogReceived(response.optJSONObject("show_json_dialog"));

                        }

                        // With no flash, or a flash without success, the message is marked
                        // failed. A flash with success marks it sent.
                        if (response.isNull("flash")) {
                            VLEventLogger.onMessageFailed();
                            onSendingMessageError(message);
                        } else if (response.isNull("success")) {
                            displayFlash(response.optString("flash"));

                            VLEventLogger.onMessageSent(response.optString("flash"));
                            onSendingMessageError(message);
                        } else {
                            VLEventLogger.onMessageSent();
                            // With a known conversation, the pending message is moved into place;
                            // if its positions no longer fit the list, a full reload rebuilds it.
                            if (mConversationId != 0) {
                                try {
                                    setPendingMessageAsSent(message);
                                } catch (IndexOutOfBoundsException e) {
                                    refreshData();
                                }
                            } else {
                                // Without a conversation id, take it from the result and load the conversation
                                mConversationId = response.optLong("result");
                                loadConversation();
                            }
                        }
                    }
                };
        // Network failure: it is logged, the message is marked failed and the default network
        // error is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VLEventLogger.onMessageFailed(error.getMessage());
                onSendingMessageError(message);
                defaultNetworkError();
            }
        };

        // con_id is left out while the conversation id is still 0.
        Map<String, String> params = new HashMap<>(3);
        params.put("body", messageBody);
        params.put("return_on_error", "msg/msg_read/" + mConversationId);
        if (mConversationId != 0) {
            params.put("con_id", String.valueOf(mConversationId));
        }

        sendVolleyRequestToServer(Request.Method.POST, "msg/send/" + mReceiverUsername, params, postMessageCallback, errorListener);
    }

    public void sendSticker(String stickerPackageName, String stickerName) {
        // The sticker goes to the server as a text body built from the package and sticker names,
        // while the local message keeps its sticker type.
        String stickerMessage = "~~~sticker-" + stickerPackageName + "-" + stickerName + "~~~";
        ChatMessage message = new ChatMessage();
        message.setType("sticker");
        message.setSticker(stickerPackageName, stickerName);
        message.setStatus(3);
        message.setOwnerMessage(true);
        addToPendingMessages(message);
        sendMessage(message, stickerMessage);
    }

    private void sendWaitingMessages() {
        // Copying and clearing the queue before sending lets sendMessage add to mWaitingMessages
        // during the loop without disturbing the iteration.
        List<Pair<ChatMessage, String>> waiting = new ArrayList<>(mWaitingMessages);
        mWaitingMessages.clear();
        for (Pair<ChatMessage, String> message : waiting) {
            // A full load clears both the pending list and mMessages, so a queued message is shown
            // as pending again. After a compose answer it is still listed and is not added twice.
            if (!mPendingMessages.contains(message.first)) {
                addToPendingMessages(message.first);
            }
            sendMessage(message.first, message.second);
        }
    }

    /**
     * Appends to both lists, so pending messages stay at the end, and tells adapters and chat
     * listeners its position.
     */
    private void addToPendingMessages(ChatMessage message) {
        mPendingMessages.add(message);
        int lastPosition = mMessages.size();
        mMessages.add(message);
        notifyInserted(lastPosition);

        forwardOnMessagePending(lastPosition);
    }

    public void sendPhoto(GalleryPhotoInfo galleryPhotoInfo) {
        File photoFile = new File(galleryPhotoInfo.getData());
        // The gallery file's orientation is read before upload; the file itself is kept.
        int orientation = ImageUtils.orientation(photoFile);
        sendImageFile(photoFile, orientation, false);
    }

    /** Sends the camera's temporary file, which is deleted once the server answers. */
    public void sendImageFile(File photoFile, int orientation) {
        sendImageFile(photoFile, orientation, true);
    }

    private void sendImageFile(final File photoFile, final int orientation, final boolean temporary) {
        // Photos need the server's send_photo_allowed flag; without it only a flash is shown and
        // no pending message is added.
        if (!mSendPhotoEnabled) {
            displayFlash(R.string.have_a_conversation_first);
            return;
        }
        final ChatMessage message = new ChatMessage();
        message.setType("photo");
        message.setStatus(3);
        message.setOwnerMessage(true);
        addToPendingMessages(message);


        Response.Listener<JSONObject> postMessagePhotoCallback =
                new Response.Listener<JSONObject> () {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A temporary file is deleted on any server response but kept on a network
                        // error; a gallery photo is the user's and is never deleted.
                        if (temporary && photoFile != null) {
                            photoFile.delete();
                        }

                        if (response.optInt("success") == 1) {
                            try {
                                setPendingMessageAsSent(message);
                            } catch (IndexOutOfBoundsException e) {
                                refreshData();
                            }
                        } else {
                            onSendingMessageError(message);
                        }
                    }
                };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        defaultNetworkError();
                        onSendingMessageError(message);
                    }
                };

        // The conversation id is sent as a string even while it is still 0.
        MultipartRequest.postMessagePhoto(postMessagePhotoCallback, errorListener,
                orientation, photoFile, String.valueOf(mConversationId), mOwnerId, mReceiverId);
    }

    /**
     * Moves a confirmed message in front of the remaining pending ones, sets status 1 and the
     * localized "now" date, and notifies that row and the pending rows after it. Example: a, b,
     * p1, p2, p3 with p2 confirmed becomes a, b, p2, p1, p3, and rows 2 to 4 are notified.
     */
    private void setPendingMessageAsSent(ChatMessage message) {
        if (!mPendingMessages.remove(message)) {
            // A full reload already replaced the list with the server's copy
            forwardMessageSent();
            return;
        }
        mMessages.remove(message);

        int size = mPendingMessages.size();
        int start = mMessages.size() - size;
        mMessages.add(start, message);

        message.setStatus(1);
        String now = DateMeApplication.getInstance().getString(R.string.now);
        message.setMessageDate(now);
        notifyRangeChanged(start, size + 1);

        forwardMessageSent();
    }

    private void onSendingMessageError(ChatMessage message) {
        // Status 5 is set even when the message is no longer in the list; only a listed row is
        // notified.
        message.setStatus(5);
        int position = mMessages.indexOf(message);
        if (position < 0) {
            return;
        }
        notifyChanged(position);
    }

    public void loadAllMessages() {
        // The flag stays set, so all later loads and polls ask for every message.
        mShowAll = true;
        refreshData();
    }

    public void toggleBlock() {
        // Changes only the local flag; the next full load overwrites it from blocked_user.
        mBlocked = !mBlocked;
    }

    @Override
    public synchronized void registerListener(WarehouseListener listener) {
        super.registerListener(listener);
        // Polling starts when the first listener arrives and, in unregisterListener, stops when
        // the last one leaves.
        if (mListeners.size() == 1) {
            startTimer();
        }
    }

    @Override
    public synchronized void unregisterListener(WarehouseListener listener) {
        super.unregisterListener(listener);
        if (mListeners.isEmpty()) {
            stopTimer();
        }
    }

    private void forwardOnMessagePending(int position) {
        // Only listeners that implement ChatWarehouseListener are told; the same holds for the two
        // forwarders below.
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ChatWarehouseListener) {
                ((ChatWarehouseListener) listener).onMessagePending(position);
            }
        }
    }

    private void forwardMessageSent() {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ChatWarehouseListener) {
                ((ChatWarehouseListener) listener).onMessageSent();
            }
        }
    }

    private void forwardJsondialogReceived(JSONObject dialog) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof ChatWarehouseListener) {
                ((ChatWarehouseListener) listener).onJsonDialogExist(dialog);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", receiverId=" + mReceiverId +
                ", mReceiverUsername=" + mReceiverUsername +
                ", mConversationId=" + mConversationId +
                ", mConversationLoaded=" + mConversationLoaded +
                ", mShowAll=" + mShowAll;
    }
}
