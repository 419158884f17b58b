/*
 * Builds one blocked-user row model from a JSON object, reading every field once in the init
 * block. Missing keys fall back to the defaults of optString, optInt and optBoolean (empty string,
 * 0, false), so construction does not throw on absent fields. The interfaces are served by
 * explicit getter and setter pairs over private fields. The other values are plain public
 * properties that the list adapter reads when binding a row.
 */
package chat.meet.date.me.blockedusers

import android.text.TextUtils
import chat.meet.date.me.utils.OnlineIconUtils
import org.json.JSONObject
import pelmelin.core.model.IBlockable
import pelmelin.core.model.IUserItem
import pelmelin.core.model.IVerifiable

class BlockedUserItem(jsonObject: JSONObject) : IUserItem, IBlockable, IVerifiable {
    // Kotlin can't override the Java interfaces' getters with properties: they are implemented below.
    private var userId: String = ""
    private var username: String = ""
    var nameSurname: String = ""
    var gender: Int = 0
    var age: Int = 0
    var country: String = ""
    var city: String = ""
    var photoSrc350square: String = ""
    var isSubscribed: Boolean = false
    private var isVerified: Boolean = false
    /**
     * Either the raw online_icon_filled value, or 1 or 0 derived from is_online.
     */
    var onlineIcon: Int = 0
    /**
     * Set to -1 when the JSON has no online_icon_filled key, otherwise taken from
     * OnlineIconUtils.getIconColor.
     */
    var onlineIconColor: Int = 0
    private var isBlocked: Boolean = true
    private var displayName: String = ""

    override fun getUserId() = userId
    override fun setUserId(userId: String) { this.userId = userId }
    override fun getUsername() = username
    override fun setUsername(username: String) { this.username = username }
    override fun isVerified() = isVerified
    override fun setVerified(isVerified: Boolean) { this.isVerified = isVerified }
    override fun isBlocked() = isBlocked
    override fun setBlocked(isBlocked: Boolean) { this.isBlocked = isBlocked }
    // Falls back to the username when no display name is set
    override fun getDisplayName(): String = if (TextUtils.isEmpty(displayName)) username else displayName
    override fun setDisplayName(displayName: String) { this.displayName = displayName }

    init {
        userId = jsonObject.optString("id")
        username = jsonObject.optString("username")
        nameSurname = jsonObject.optString("namesurname")
        gender = jsonObject.optInt("gender")
        age = jsonObject.optInt("age")
        country = jsonObject.optString("country")
        city = jsonObject.optString("city")
        photoSrc350square = jsonObject.optString("photo_src_350_square")
        // The square photo wins. photo_src is used only when photo_src_350_square is absent or
        // empty.
        if (TextUtils.isEmpty(photoSrc350square)) {
            photoSrc350square = jsonObject.optString("photo_src")
        }
        isSubscribed = jsonObject.optBoolean("subscribed")
        isVerified = jsonObject.optBoolean("verified")
        // The presence of this key picks the format. For example, {"is_online": true} without it
        // gives onlineIcon 1 and onlineIconColor -1.
        if (jsonObject.has("online_icon_filled")) {
            onlineIcon = jsonObject.optInt("online_icon_filled")
            onlineIconColor = OnlineIconUtils.getIconColor(jsonObject.optString("online_icon_color"))
        } else {
            onlineIcon = if (jsonObject.optBoolean("is_online")) 1 else 0
            onlineIconColor = -1
        }
        // Forced to true whatever the JSON holds, so every item starts out blocked.
        isBlocked = true
        displayName = jsonObject.optString("display_name")
    }
}
