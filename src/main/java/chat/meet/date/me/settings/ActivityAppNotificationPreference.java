package chat.meet.date.me.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLCorePreferenceFragment;
import pelmelin.core.volley.CustomJsonRequest;

/**
 * Handles notification settings.
 * <b><i>NOTE:</i></b> this relates to In-App notifications. The checkboxes are loaded from
 * and posted to the server; the notification sound setting is only stored locally.
 */
public class ActivityAppNotificationPreference extends ActivityBasePreference {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_app_notification);
        setToolbar();

        // show the preference fragment
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new FragmentAppNotificationPreference())
                .commit();
    }

    /**
     * Handles the actual notification settings. Changes are posted to the server when the
     * fragment is paused; a network error is shown if posting fails.
     */
    public static class FragmentAppNotificationPreference extends VLCorePreferenceFragment {

        /**
         * Holds the last known setting values, as loaded from the server or changed by the user.
         */
        private Bundle mOldValues;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notif);
            loadPrefsFromServer();
        }

        @Override
        public void onPause() {
            // mChanged is set only by non-sound changes, so toggling sound alone posts nothing.
            if (mChanged) {
                postPrefsToServer();
            }
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // The server's values are applied while the screen is disabled; they are no edit.
            if (!isPreferencesEnabled()) return;
            // Sound is written to the session preferences, never to the server, and does not set
            // mChanged.
            if (key.equals("notification_sound_on")) {
                // the sound setting is stored locally; apply it only once values have been loaded
                if (mOldValues != null) {
                    disablePreferences();
                    // mOldValues is updated before updateUsingValues; otherwise that call would
                    // flip the checkbox back to its previous state.
                    mOldValues.putBoolean("notification_sound_on", getCheckBoxCheckedBoolean("notification_sound_on"));
                    VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("notification_sound_on", getCheckBoxCheckedBoolean("notification_sound_on"));
                    updateUsingValues();
                    enablePreferences();
                }
            } else {
                // Any other checkbox marks the screen dirty. The current checkbox states become
                // the new baseline.
                mChanged = true;
                mOldValues = getCurrentValues();
                updateUsingValues();
            }
        }

        /**
         * Fills in the settings from the returned data.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> fillNotificationsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // On error or a missing "options" object, mOldValues stays null and the
                // preferences stay disabled from loadPrefsFromServer. Because of that, nothing is
                // posted on pause.
                if (!cacheSameFlag) {
                    final JSONObject opts = response.optJSONObject("options");
                    if (opts != null) {
                        Bundle currentVal = new Bundle();
                        // optInt gives 0 for a missing key, which shows as unchecked; only 1
                        // counts as checked.
                        currentVal.putInt("message", opts.optInt("message"));
                        currentVal.putInt("visitor", opts.optInt("visitor"));
                        currentVal.putInt("other", opts.optInt("other"));
                        // The server response carries no sound value, so the checkbox's own state
                        // is kept.
                        currentVal.putBoolean("notification_sound_on", getCheckBoxCheckedBoolean("notification_sound_on"));
                        mOldValues = currentVal;
                        updateUsingValues();
                        enablePreferences();
                    } else {
                        DateMeUtils.logUnexpectedServerResponse(response, "ActivityAppNotificationPreference.fillNotificationsCallback");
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
                    "profile/android_notifications",
                    null,
                    fillNotificationsCallback);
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
            res.putInt("message", getCheckBoxCheckedInt("notifications_message"));
            res.putInt("visitor", getCheckBoxCheckedInt("notifications_visitor"));
            res.putInt("other", getCheckBoxCheckedInt("notifications_other"));
            // Sound comes from the session store, not the checkbox. The sound branch above writes
            // both to the same value.
            res.putBoolean("notification_sound_on", DateMeApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("notification_sound_on", false));
            return res;
        }

        /**
         * Takes what's in {@link #mOldValues} and set all the correct checkboxes.
         */
        private void updateUsingValues() {
            // Null until the first successful load, and the checkboxes are left untouched until
            // then.
            if (mOldValues == null) return;

            setCheckBoxChecked("notifications_message", mOldValues.getInt("message") == 1);
            setCheckBoxChecked("notifications_visitor", mOldValues.getInt("visitor") == 1);
            setCheckBoxChecked("notifications_other", mOldValues.getInt("other") == 1);
            setCheckBoxChecked("notification_sound_on", mOldValues.getBoolean("notification_sound_on"));
        }

        /**
         * Posts current values to server if and only if the preferences are enabled.
         */
        private void postPrefsToServer() {
            // Skips posting when loading never completed, so the server values are not overwritten
            // with defaults.
            if (!isPreferencesEnabled()) return;
            Bundle change = getCurrentValues();
            // Only the three server-backed settings are sent; sound stays local.
            final Map<String, String> params = new HashMap<String, String>(3);
            // Checked (1) maps to "on" and anything else to "off". For example, message=1 and
            // visitor=0 send message=on and visitor=off.
            params.put("message", change.getInt("message") == 1 ? "on" : "off");
            params.put("visitor", change.getInt("visitor") == 1 ? "on" : "off");
            params.put("other", change.getInt("other") == 1 ? "on" : "off");
            sendVolleyRequestToServer(
                    Request.Method.POST,
                    "profile/android_notifications",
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
                // mOldValues already holds the user's latest choices from
                // onSharedPreferenceChanged, so the checkboxes are not rolled back here.
                updateUsingValues();
                enablePreferences();
                defaultNetworkError();
            }
        };
    }
}
