/*
 * One entry in a photo stream, built once from a server JSON object and then updated through
 * setters. The like and comment counters and the liked flag are reached through IPhotoStreamPhoto,
 * and the verified flag through IVerifiable. Absent keys leave empty strings, zeros and false.
 */
package chat.meet.date.me.pojos;

import org.json.JSONObject;

import pelmelin.core.model.IPhotoStreamPhoto;
import pelmelin.core.model.IVerifiable;

public class PhotoStreamPhoto implements IPhotoStreamPhoto, IVerifiable {

    private String mId;

    private String mUserId;

    private String mUsername;

    private String mTimeAdded;

    private String mPhotoUrl;

    private String mUserPhotoUrl;

    private int mLikeCount;

    private int mCommentCount;

    private boolean mPhotoLiked;

    /**
     * Verification belongs to the photo's owner; IVerifiable's isVerified and setVerified read and
     * write this flag.
     */
    private boolean mUserVerified;

    private boolean mUserSubscribed;

    public PhotoStreamPhoto(JSONObject jsonObject) {
        // The id comes from photo_id, not id. The poster's avatar comes from user_photo,
        // separately from the photo itself in photo_url.
        mId = jsonObject.optString("photo_id");
        mUserId = jsonObject.optString("user_id");
        mUsername = jsonObject.optString("username");
        mTimeAdded = jsonObject.optString("time_added");
        mPhotoUrl = jsonObject.optString("photo_url");
        mUserPhotoUrl = jsonObject.optString("user_photo");
        mLikeCount = jsonObject.optInt("like_count");
        mCommentCount = jsonObject.optInt("comment_count");
        // if_liked is read as a number and only 1 counts as liked, so 0, any other number or a
        // missing key give false. verified and subscribed instead go through optBoolean, which
        // yields false for a missing key or a non-boolean value.
        mPhotoLiked = jsonObject.optInt("if_liked") == 1;
        mUserVerified = jsonObject.optBoolean("verified");
        mUserSubscribed = jsonObject.optBoolean("subscribed");
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getTimeAdded() {
        return mTimeAdded;
    }

    public void setTimeAdded(String timeAdded) {
        mTimeAdded = timeAdded;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public String getUserPhotoUrl() {
        return mUserPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        mUserPhotoUrl = userPhotoUrl;
    }

    @Override
    public int getLikeCount() {
        return mLikeCount;
    }

    /**
     * Counts are taken without checks, and nothing here keeps them in step with the liked flag.
     */
    @Override
    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    @Override
    public int getCommentCount() {
        return mCommentCount;
    }

    @Override
    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    @Override
    public boolean isPhotoLiked() {
        return mPhotoLiked;
    }

    @Override
    public void setPhotoLiked(boolean photoLiked) {
        mPhotoLiked = photoLiked;
    }

    @Override
    public boolean isVerified() {
        return mUserVerified;
    }

    @Override
    public void setVerified(boolean verified) {
        mUserVerified = verified;
    }

    public boolean isSubscribed() {
        return mUserSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        mUserSubscribed = subscribed;
    }
}
