package chat.meet.date.me.pojos;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A notification row. JSON keys: user_id, username, display_name, user_photo, passed_time,
 * activity (the text), is_online, hidden, view (what a tap opens), view_param, view_param2.
 */
public class UpdateItem {

    private String mUserId;
    private String mUsername;
    private String mDisplayName;
    private String mProfilePicture;
    private String mDate;
    private String mActivity;
    private boolean mOnline;
    private boolean mHidden;
    private String mView;
    private String mViewParam;
    private String mViewParam2;

    public UpdateItem(JSONObject jsonObject) {
        mUserId = jsonObject.optString("user_id");
        mUsername = jsonObject.optString("username");
        mDisplayName = jsonObject.optString("display_name");
        mProfilePicture = jsonObject.optString("user_photo");
        mDate = jsonObject.optString("passed_time");
        mActivity = jsonObject.optString("activity");
        mOnline = jsonObject.optBoolean("is_online");
        mHidden = jsonObject.optBoolean("hidden");
        mView = jsonObject.optString("view");
        mViewParam = jsonObject.optString("view_param");
        mViewParam2 = jsonObject.optString("view_param2");
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Falls back to the username when no display name is set.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(mDisplayName) ? mUsername : mDisplayName;
    }

    public String getProfilePicture() {
        return mProfilePicture;
    }

    public String getDate() {
        return mDate;
    }

    public String getActivity() {
        return mActivity;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public String getView() {
        return mView;
    }

    public String getViewParam() {
        return mViewParam;
    }

    public String getViewParam2() {
        return mViewParam2;
    }
}
