/*
 * Builds a UserItemWithMessage from one JSON object by passing the object whole to its
 * constructor, which does any field reading.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.UserItemWithMessage;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class UserItemWithMessageBuilder extends ObjectBuilder<UserItemWithMessage> {
    @Override
    public UserItemWithMessage build(JSONObject jsonObject) {
        return new UserItemWithMessage(jsonObject);
    }
}
