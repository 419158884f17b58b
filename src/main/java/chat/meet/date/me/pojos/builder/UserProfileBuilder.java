/*
 * Builds a UserProfile from one JSON object, leaving all field reading to the UserProfile
 * constructor.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.UserProfile;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class UserProfileBuilder extends ObjectBuilder<UserProfile> {
    @Override
    public UserProfile build(JSONObject jsonObject) {
        return new UserProfile(jsonObject);
    }
}
