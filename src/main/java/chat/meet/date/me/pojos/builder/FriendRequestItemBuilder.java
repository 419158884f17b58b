/*
 * Builds a FriendRequestItem from one JSON object by handing the object whole to its constructor,
 * which reads the fields.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.FriendRequestItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class FriendRequestItemBuilder extends ObjectBuilder<FriendRequestItem> {
    @Override
    public FriendRequestItem build(JSONObject jsonObject) {
        return new FriendRequestItem(jsonObject);
    }
}
