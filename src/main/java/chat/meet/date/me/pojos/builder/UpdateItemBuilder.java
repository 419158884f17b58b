/*
 * Builds an UpdateItem from one JSON object; the UpdateItem constructor, not this builder, reads
 * the fields.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.UpdateItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class UpdateItemBuilder extends ObjectBuilder<UpdateItem> {
    @Override
    public UpdateItem build(JSONObject jsonObject) {
        return new UpdateItem(jsonObject);
    }
}
