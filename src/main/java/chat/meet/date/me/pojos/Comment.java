/*
 * Reads one comment from a JSON object with optString, so a missing key yields an empty string
 * rather than null or an exception. Only the id and the removing flag can change afterwards.
 */
package chat.meet.date.me.pojos;

import org.json.JSONObject;

import pelmelin.core.model.IPhotoComment;
import pelmelin.core.model.IRemovable;

/**
 * A photo comment. JSON keys: id, user_id, username, user_photo, text, passed_time.
 */
public class Comment implements IPhotoComment, IRemovable {

    private String mId;
    private String mUserId;
    private String mUsername;
    private String mUserImage;
    private String mText;
    private String mDate;
    /**
     * Not read from JSON. It starts false and changes only through setRemoving, which marks a
     * comment whose removal is underway.
     */
    private boolean mRemoving;

    public Comment(JSONObject jsonObject) {
        mId = jsonObject.optString("id");
        mUserId = jsonObject.optString("user_id");
        mUsername = jsonObject.optString("username");
        mUserImage = jsonObject.optString("user_photo");
        mText = jsonObject.optString("text");
        mDate = jsonObject.optString("passed_time");
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    public String getUser_id() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public String getText() {
        return mText;
    }

    public String getDate() {
        return mDate;
    }

    @Override
    public boolean isRemoving() {
        return mRemoving;
    }

    @Override
    public void setRemoving(boolean removing) {
        mRemoving = removing;
    }
}
