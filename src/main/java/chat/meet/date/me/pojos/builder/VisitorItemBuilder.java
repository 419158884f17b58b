/*
 * Builds a VisitorItem from one JSON object, leaving all field reading to the VisitorItem
 * constructor.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.VisitorItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class VisitorItemBuilder extends ObjectBuilder<VisitorItem> {
    @Override
    public VisitorItem build(JSONObject jsonObject) {
        return new VisitorItem(jsonObject);
    }
}
