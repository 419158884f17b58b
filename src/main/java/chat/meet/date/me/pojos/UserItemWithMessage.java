package chat.meet.date.me.pojos;

import android.text.TextUtils;

import org.json.JSONObject;

import pelmelin.core.model.IHiddenUserItem;
import pelmelin.core.model.IUserItem;

/**
 * A user row with a chat button (favorites, likes, search, friends). JSON keys: id, username,
 * display_name, age, location, photo_src_350_square, is_online, hidden.
 */
public class UserItemWithMessage implements IUserItem, IHiddenUserItem {

    private String userId;
    private String username;
    private String displayName;
    private int age;
    private String location;
    private String photoUrl;
    private boolean online;
    private boolean hidden;

    public UserItemWithMessage() {
    }

    public UserItemWithMessage(JSONObject jsonObject) {
        userId = jsonObject.optString("id");
        username = jsonObject.optString("username");
        displayName = jsonObject.optString("display_name");
        age = jsonObject.optInt("age");
        location = jsonObject.optString("location");
        photoUrl = jsonObject.optString("photo_src_350_square");
        online = jsonObject.optBoolean("is_online");
        hidden = jsonObject.optBoolean("hidden");
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Falls back to the username when no display name is set.
     */
    @Override
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? username : displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
