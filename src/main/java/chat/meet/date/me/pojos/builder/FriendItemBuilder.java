/*
 * Builds a FriendItem from one JSON object; the FriendItem constructor, not this builder, reads
 * the fields.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.FriendItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class FriendItemBuilder extends ObjectBuilder<FriendItem> {
    @Override
    public FriendItem build(JSONObject jsonObject) {
        return new FriendItem(jsonObject);
    }
}
