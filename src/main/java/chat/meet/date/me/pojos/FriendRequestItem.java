/*
 * Adds a gender string and a mutable request state to the fields UserItemWithMessage parses.
 */
package chat.meet.date.me.pojos;

import org.json.JSONObject;

import pelmelin.core.model.IFriendRequestItem;

/**
 * An incoming friend request. JSON keys: those of UserItemWithMessage plus gender ("0" male).
 */
public class FriendRequestItem extends UserItemWithMessage implements IFriendRequestItem {

    private String gender;
    /**
     * Not read from JSON; it starts at STATE_DEFAULT and changes only through setState.
     */
    private int state = STATE_DEFAULT;

    public FriendRequestItem(JSONObject jsonObject) {
        super(jsonObject);
        // The superclass parses its keys first, then gender is read from the same object.
        gender = jsonObject.optString("gender");
    }

    public String getGender() {
        return gender;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }
}
