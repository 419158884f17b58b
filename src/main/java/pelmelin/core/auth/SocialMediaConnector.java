package pelmelin.core.auth;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The user a social-connect response logs in; empty when the response names no user_id.
 */
public class SocialMediaConnector {

    private final String mUserId;

    public SocialMediaConnector(JSONObject response) {
        mUserId = response.optString("user_id");
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mUserId);
    }
}
