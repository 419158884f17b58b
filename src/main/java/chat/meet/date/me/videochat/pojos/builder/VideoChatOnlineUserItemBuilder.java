/*
 * Builds an OnlineUserItem from one JSON element of the online-users list. Each field is copied
 * with the org.json opt getters, so absent keys fall back to "", 0 or false. It then works out the
 * online icon. When the server sends "online_icon_filled", that value is used and
 * "online_icon_color" is converted through OnlineIconUtils. Otherwise the icon is filled only if
 * "online" is true.
 */
package chat.meet.date.me.videochat.pojos.builder;

import chat.meet.date.me.utils.OnlineIconUtils;
import chat.meet.date.me.videochat.pojos.OnlineUserItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class VideoChatOnlineUserItemBuilder extends ObjectBuilder<OnlineUserItem> {
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_DISPLAYNAME = "displayName";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_AGE = "age";
    private static final String KEY_IS_VERIFIED = "verified";
    private static final String KEY_IS_VIP = "premium";
    private static final String KEY_IS_ONLINE = "online";
    private static final String KEY_IS_ICON_FILLED = "online_icon_filled";
    private static final String KEY_ICON_COLOR = "online_icon_color";
    private static final String KEY_PHOTO_URL = "photoUrl";

    @Override
    public OnlineUserItem build(JSONObject jsonObject) {
        OnlineUserItem user = new OnlineUserItem();

        user.setUserId(jsonObject.optString(KEY_USER_ID));
        user.setDisplayName(jsonObject.optString(KEY_DISPLAYNAME));
        user.setUserName(jsonObject.optString(KEY_USERNAME));
        user.setAge(jsonObject.optInt(KEY_AGE));
        user.setVip(jsonObject.optBoolean(KEY_IS_VIP));
        user.setVerified(jsonObject.optBoolean(KEY_IS_VERIFIED));
        user.setOnline(jsonObject.optBoolean(KEY_IS_ONLINE));
        user.setLocation(jsonObject.optString(KEY_LOCATION));
        user.setPhotoUrl(jsonObject.optString(KEY_PHOTO_URL));

        // These defaults are what the item gets when the server sends no icon fields: unfilled,
        // and color -1.
        int isFilled = 0;
        int iconColor = -1;

        // has() checks only presence. The color string is always passed to getIconColor in this
        // branch, even when "online_icon_color" is absent and optString gives "".
        if (jsonObject.has(KEY_IS_ICON_FILLED)) {
            isFilled = jsonObject.optInt(KEY_IS_ICON_FILLED);
            iconColor = OnlineIconUtils.getIconColor(jsonObject.optString(KEY_ICON_COLOR));
        } else {
            // Example: {"online": true} with no icon key gives isFilled 1 and iconColor -1, while
            // {"online": false} leaves 0 and -1.
            if (jsonObject.optBoolean(KEY_IS_ONLINE)) {
                isFilled = 1;
            }
        }

        user.setOnlineIcon(isFilled);
        user.setOnlineIconColor(iconColor);
        return user;
    }
}
