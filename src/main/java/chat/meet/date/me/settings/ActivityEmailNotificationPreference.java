package chat.meet.date.me.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCorePreferenceFragment;
import pelmelin.core.volley.CustomJsonRequest;

/**
 * Handles e-mail notification settings. The checkboxes are loaded from and posted to the server.
 */
public class ActivityEmailNotificationPreference extends ActivityBasePreference {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_email_notification);
        setToolbar();

        // show the preference fragment
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new FragmentEmailNotificationPreferences())
                .commit();
    }

    /**
     * Handles the actual notification settings. Changes are posted to the server when the
     * fragment is paused; a network error is shown if posting fails.
     */
    public static class FragmentEmailNotificationPreferences extends VLCorePreferenceFragment {

        /**
         * Holds the last known setting values, as loaded from the server or changed by the user.
         */
        private Bundle mOldValues;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_email);
            loadPrefsFromServer();
        }

        @Override
        public void onPause() {
            // mChanged is set by any checkbox change in onSharedPreferenceChanged.
            if (mChanged) {
                postPrefsToServer();
            }
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // The server's values are applied while the screen is disabled; they are no edit.
            if (!isPreferencesEnabled()) return;
            // update local values according to preferences
            mChanged = true;
            // The snapshot becomes the baseline at once, so updateUsingValues re-applies the same
            // states.
            mOldValues = getCurrentValues();
            updateUsingValues();
        }

        /**
         * Fills in the settings from the returned data.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> fillEmailnotifCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // On error or a missing "valuedlist" object, mOldValues stays null and the
                // preferences stay disabled. As a result, pausing posts nothing.
                if (!cacheSameFlag) {
                    JSONObject opts = response.optJSONObject("valuedlist");
                    if (opts != null) {
                        Bundle currentVal = new Bundle();
                        // optInt gives 0 for a missing key, which shows as unchecked; only 1
                        // counts as checked.
                        currentVal.putInt("friend_request", opts.optInt("friend_request"));
                        currentVal.putInt("message_sent", opts.optInt("message_sent"));
                        currentVal.putInt("written_on_wall", opts.optInt("written_on_wall"));
                        currentVal.putInt("visited_profile", opts.optInt("visited_profile"));
                        currentVal.putInt("liked_profile", opts.optInt("liked_profile"));
                        currentVal.putInt("commented_on_photo", opts.optInt("commented_on_photo"));
                        currentVal.putInt("friend_accept", opts.optInt("friend_accept"));
                        currentVal.putInt("other", opts.optInt("other"));
                        mOldValues = currentVal;
                        updateUsingValues();
                        enablePreferences();
                    } else {
                        DateMeUtils.logUnexpectedServerResponse(response, "ActivityEmailNotificationPreference.fillEmailnotifCallback");
                    }
                }
            }
        };

        /**
         * Initiates network call to fill in the settings when Activity starts.
         */
        private void loadPrefsFromServer() {
            // Disabled until the server values arrive, so the user cannot edit placeholder states.
            disablePreferences();
            sendVolleyRequestToServer(
                    Request.Method.GET,
                    "profile/edit_notifications",
                    null,
                    fillEmailnotifCallback);
        }

        /**
         * Fetch a bundle of the current values of the checkboxes (user may or may not have changed
         * those).
         *
         * @return A bundle containing the current values of the checkboxes.
         * @see #mOldValues
         */
        private Bundle getCurrentValues() {
            Bundle res = new Bundle();
            // Server field names differ from checkbox keys; for example, "message_sent" belongs to
            // "notifications_email_message". This mapping is repeated in updateUsingValues and
            // postPrefsToServer, and all three must stay in step.
            res.putInt("friend_request", getCheckBoxCheckedInt("notifications_email_friend_request"));
            res.putInt("message_sent", getCheckBoxCheckedInt("notifications_email_message"));
            res.putInt("written_on_wall", getCheckBoxCheckedInt("notifications_email_wall_post"));
            res.putInt("visited_profile", getCheckBoxCheckedInt("notifications_email_profile_visit"));
            res.putInt("liked_profile", getCheckBoxCheckedInt("notifications_email_profile_like"));
            res.putInt("commented_on_photo", getCheckBoxCheckedInt("notifications_email_photo_comment"));
            res.putInt("friend_accept", getCheckBoxCheckedInt("notifications_email_friend_accept"));
            res.putInt("other", getCheckBoxCheckedInt("notifications_email_other"));
            return res;
        }

        /**
         * Takes what's in {@link #mOldValues} and set all the correct checkboxes.
         */
        private void updateUsingValues() {
            // Null until the first successful load, and the checkboxes are left untouched until
            // then.
            if (mOldValues == null) return;

            setCheckBoxChecked("notifications_email_friend_request", mOldValues.getInt("friend_request") == 1);
            setCheckBoxChecked("notifications_email_message", mOldValues.getInt("message_sent") == 1);
            setCheckBoxChecked("notifications_email_wall_post", mOldValues.getInt("written_on_wall") == 1);
            setCheckBoxChecked("notifications_email_profile_visit", mOldValues.getInt("visited_profile") == 1);
            setCheckBoxChecked("notifications_email_profile_like", mOldValues.getInt("liked_profile") == 1);
            setCheckBoxChecked("notifications_email_photo_comment", mOldValues.getInt("commented_on_photo") == 1);
            setCheckBoxChecked("notifications_email_friend_accept", mOldValues.getInt("friend_accept") == 1);
            setCheckBoxChecked("notifications_email_other", mOldValues.getInt("other") == 1);
        }

        /**
         * Posts current values to server if and only if the preferences are enabled.
         */
        private void postPrefsToServer() {
            // Skips posting when loading never completed, so the server values are not overwritten
            // with defaults.
            if (!isPreferencesEnabled()) return;
            Bundle change = getCurrentValues();
            final Map<String, String> params = new HashMap<String, String>(7);
            // Checked (1) maps to "on" and anything else to "off". For example, friend_request=1
            // and other=0 send friend_request=on and other=off.
            params.put("friend_request", change.getInt("friend_request") == 1 ? "on" : "off");
            params.put("message_sent", change.getInt("message_sent") == 1 ? "on" : "off");
            params.put("written_on_wall", change.getInt("written_on_wall") == 1 ? "on" : "off");
            params.put("visited_profile", change.getInt("visited_profile") == 1 ? "on" : "off");
            params.put("liked_profile", change.getInt("liked_profile") == 1 ? "on" : "off");
            params.put("commented_on_photo", change.getInt("commented_on_photo") == 1 ? "on" : "off");
            params.put("friend_accept", change.getInt("friend_accept") == 1 ? "on" : "off");
            params.put("other", change.getInt("other") == 1 ? "on" : "off");
            sendVolleyRequestToServer(
                    Request.Method.POST,
                    "profile/edit_notifications",
                    params,
                    postPrefsCallback, postPrefsErrorCallback);
        }

        /**
         * Callback for prefs posting. On success, reflect the change in {@link #mOldValues} and {@link #updateUsingValues()}
         * the UI.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> postPrefsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // The baseline is taken from the checkboxes as they are now. The response body and
                // cacheSameFlag are not inspected.
                mOldValues = getCurrentValues();
                updateUsingValues();
                enablePreferences();
            }
        };

        /**
         * Callback for prefs posting error; refreshes the checkboxes and shows a network error.
         */
        Response.ErrorListener postPrefsErrorCallback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // mOldValues already holds the user's latest choices, so the checkboxes keep them
                // after a failed post.
                updateUsingValues();
                enablePreferences();
                defaultNetworkError();
            }
        };
    }
}
