/*
 * One row of a conversation list, parsed from a server JSON object in the constructor and then
 * adjusted through setters. It implements IMessageBoxItem for the conversation id and read flag,
 * and IRemovable for a removing flag that starts false and never comes from JSON.
 */
package chat.meet.date.me.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.model.IMessageBoxItem;
import pelmelin.core.model.IRemovable;

public class MessageBoxItem implements IMessageBoxItem, IRemovable {

    private long mConversationId;

    private String mUserId;

    private String mUsername;

    private String mUserPhoto;

    private String mTimeFromLastMessage;

    private String mLastMessage;

    private boolean mRead;

    private boolean mOnline;

    private boolean mRemoving;

    public MessageBoxItem() {

    }

    /**
     * Missing keys give 0 for the id, false for the flags and empty strings for the text fields.
     */
    public MessageBoxItem(JSONObject jsonObject) {
        mConversationId = jsonObject.optLong("id");
        JSONArray usersArray = jsonObject.optJSONArray("users");
        // Only the first entry of users becomes the user id. If the array is absent or empty,
        // mUserId stays null rather than empty.
        if (null != usersArray && usersArray.length() > 0) {
            mUserId = usersArray.optString(0);
        }
        // Name, photo and online state come from con_user0_ keys at the top level, not from the
        // users array.
        mUsername = jsonObject.optString("con_user0_username");
        mUserPhoto = jsonObject.optString("con_user0_photo_link");
        mTimeFromLastMessage = jsonObject.optString("passed_time");
        mLastMessage = jsonObject.optString("last_message");
        mRead = jsonObject.optBoolean("read");
        mOnline = jsonObject.optBoolean("con_user0_online");
    }

    @Override
    public long getConversationId() {
        return mConversationId;
    }

    /**
     * Writes the same field as setRead; this is the interface's way in to it.
     */
    @Override
    public void setMessageRead(boolean isRead) {
        mRead = isRead;
    }

    public void setConversationId(long conversationId) {
        mConversationId = conversationId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getUserPhoto() {
        return mUserPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.mUserPhoto = userPhoto;
    }

    public String getTimeFromLastMessage() {
        return mTimeFromLastMessage;
    }

    public void setTimeFromLastMessage(String timeFromLastMessage) {
        this.mTimeFromLastMessage = timeFromLastMessage;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.mLastMessage = lastMessage;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    @Override
    public boolean isRemoving() {
        return mRemoving;
    }

    @Override
    public void setRemoving(boolean value) {
        mRemoving = value;
    }
}
