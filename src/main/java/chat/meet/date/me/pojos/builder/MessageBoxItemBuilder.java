/*
 * Builds a MessageBoxItem from one JSON object, leaving all field reading to the MessageBoxItem
 * constructor.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.MessageBoxItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class MessageBoxItemBuilder extends ObjectBuilder<MessageBoxItem> {
    @Override
    public MessageBoxItem build(JSONObject jsonObject) {
        return new MessageBoxItem(jsonObject);
    }
}
