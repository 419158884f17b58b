/*
 * Builds a PhotoStreamPhoto from one JSON object by handing the object whole to its constructor,
 * which reads the fields.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.PhotoStreamPhoto;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class PhotoStreamPhotoBuilder extends ObjectBuilder<PhotoStreamPhoto> {
    @Override
    public PhotoStreamPhoto build(JSONObject jsonObject) {
        return new PhotoStreamPhoto(jsonObject);
    }
}
