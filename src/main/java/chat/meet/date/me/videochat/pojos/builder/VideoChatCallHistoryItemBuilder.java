/*
 * Turns one call-history JSON object into a VideoChatCallHistoryItem by filling two independent
 * groups of fields. A "title" key fills the title, description and photo URL. A non-null "user_id"
 * fills the other user's id, profile, online-icon and call fields. Both groups can apply to the
 * same object, and when neither matches, the item is returned with no setter called.
 */
package chat.meet.date.me.videochat.pojos.builder;

import chat.meet.date.me.videochat.pojos.VideoChatCallHistoryItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class VideoChatCallHistoryItemBuilder extends ObjectBuilder<VideoChatCallHistoryItem> {

    private static final String KEY_AGE = "age";
    private static final String KEY_CALL_DURATION = "duration";
    private static final String KEY_CALL_STATE = "state";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_FORMATTED_DATE = "formatted_date";
    private static final String KEY_ICON_COLOR = "online_icon_color";
    private static final String KEY_ONLINE_ICON_FILLED = "online_icon_filled";
    private static final String KEY_IS_SUBSCRIBED = "is_subscribed";
    private static final String KEY_IS_VERIFIED = "is_verified";
    private static final String KEY_ONLINE_STATUS = "online_status";
    private static final String KEY_PHOTO_350 = "photo_350";
    private static final String KEY_PHOTO_URL = "photoUrl";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_TITLE = "title";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USER_ID = "user_id";

    @Override
    public VideoChatCallHistoryItem build(JSONObject jsonObject) {
        VideoChatCallHistoryItem item = new VideoChatCallHistoryItem();

        // has() only tests that the key is present, so description and photoUrl are copied
        // whenever "title" exists, and optString gives "" for either of them if it is missing.
        if (jsonObject.has(KEY_TITLE)) {
            item.setTitle(jsonObject.optString(KEY_TITLE));
            item.setDescription(jsonObject.optString(KEY_DESCRIPTION));
            item.setPhotoUrl(jsonObject.optString(KEY_PHOTO_URL));
        }

        // isNull() is true both for a missing key and for an explicit JSON null, so either case
        // skips the whole user block.
        if (!jsonObject.isNull(KEY_USER_ID)) {
            // optInt falls back to 0 when the value cannot be read as a number.
            item.setOtherUserId(jsonObject.optInt(KEY_USER_ID));
            item.setPhoto350(jsonObject.optString(KEY_PHOTO_350));
            item.setDisplayName(jsonObject.optString(KEY_DISPLAY_NAME));
            item.setUsername(jsonObject.optString(KEY_USERNAME));
            item.setSubscribed(jsonObject.optBoolean(KEY_IS_SUBSCRIBED));
            item.setVerified(jsonObject.optBoolean(KEY_IS_VERIFIED));
            item.setAge(jsonObject.optInt(KEY_AGE));
            // The timestamp is read with optInt, so it is stored as a Java int.
            item.setCallTimestamp(jsonObject.optInt(KEY_TIMESTAMP));
            item.setOnline(jsonObject.optBoolean(KEY_ONLINE_STATUS));
            // The duration is copied as the server's string, not parsed into a number.
            item.setCallDuration(jsonObject.optString(KEY_CALL_DURATION));
            // The filled flag is an int that defaults to 0. The color is kept as the raw string,
            // with no conversion through OnlineIconUtils as in the online-user builder.
            item.setOnlineIconFilled(jsonObject.optInt(KEY_ONLINE_ICON_FILLED));
            item.setOnlineIconColor(jsonObject.optString(KEY_ICON_COLOR));
            item.setCallState(jsonObject.optString(KEY_CALL_STATE));
        }

        return item;
    }
}
