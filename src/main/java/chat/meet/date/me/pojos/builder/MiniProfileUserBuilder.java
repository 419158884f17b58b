/*
 * Builds a MiniProfileUser from one JSON object by handing the object whole to its constructor,
 * which reads the fields.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.MiniProfileUser;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class MiniProfileUserBuilder extends ObjectBuilder<MiniProfileUser> {
    @Override
    public MiniProfileUser build(JSONObject jsonObject) {
        return new MiniProfileUser(jsonObject);
    }
}
