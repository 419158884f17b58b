/*
 * Builds a UserPhoto from one JSON object; the UserPhoto constructor, not this builder, reads the
 * fields.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.UserPhoto;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class UserPhotoBuilder extends ObjectBuilder<UserPhoto> {
    @Override
    public UserPhoto build(JSONObject jsonObject) {
        return new UserPhoto(jsonObject);
    }
}
