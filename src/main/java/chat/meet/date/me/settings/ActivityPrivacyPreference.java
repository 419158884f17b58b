/*
 * Loads six privacy list settings and an ads switch from the server, and posts them back when they
 * change. mOldValues keeps the last set of values known to the server or accepted by the user, and
 * updateUsingValues writes it into the lists. The screen is disabled while server values are
 * applied, which makes onSharedPreferenceChanged ignore those writes. A change to the ads switch
 * is posted at once. Other edits set mChanged and are posted in onPause.
 */
package chat.meet.date.me.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceCategory;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.settings.fragment.FragmentCompatBasePreferences;
import chat.meet.date.me.utils.view.NdSwitchPreference;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.volley.CustomJsonRequest;

/**
 * Hosts FragmentPrivacyPreferences in the content frame and sets the toolbar and title.
 */
public class ActivityPrivacyPreference extends ActivityBasePreference {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_privacy_preference);
        setToolbar();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                new FragmentPrivacyPreferences()).commit();
    }

    /**
     * The lists are filled by fillPrivacyCallback after loadPrefsFromServer runs from onCreate.
     */
    public static class FragmentPrivacyPreferences extends FragmentCompatBasePreferences {

        /**
         * Holds the six values under the server's field names. It stays null until a response
         * fills it, and updateUsingValues does nothing while it is null.
         */
        private Bundle mOldValues;
        private NdSwitchPreference adsPreference;

        /**
         * Set from the server's privacy_ads value and used to check the ads switch.
         */
        private boolean currentAdsChanged = false;

        /**
         * The screen is disabled during this callback, so the switch and list writes it makes do
         * not count as user edits.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> fillPrivacyCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse, boolean cacheHit, boolean cacheSameFlag) {
                // When cacheSameFlag is set, the reply is ignored and the screen keeps its current
                // state.
                if (cacheSameFlag) return;

                // Only a value of 1 checks the switch; a missing key reads as 0 and leaves it
                // unchecked.
                currentAdsChanged = jsonResponse.optInt("privacy_ads") == 1;
                adsPreference.setChecked(currentAdsChanged);

                // Only a reply that contains userdata_array fills the lists and re-enables the
                // screen.
                JSONObject userData = jsonResponse.optJSONObject("userdata_array");
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("privacy", userData.optInt("privacy"));
                    bundle.putInt("privacy_wall", userData.optInt("privacy_wall"));
                    bundle.putInt("privacy_comment", userData.optInt("privacy_comment"));
                    bundle.putInt("privacy_photo", userData.optInt("privacy_photo"));
                    bundle.putInt("privacy_friends", userData.optInt("privacy_friends"));
                    bundle.putInt("privacy_requests", userData.optInt("privacy_requests"));
                    mOldValues = bundle;
                    updateUsingValues();
                    enablePreferences();
                } else {
                    DateMeUtils.logUnexpectedServerResponse(jsonResponse, "ActivityPrivacyPreference.fillPrivacyCallback");
                }
            }
        };

        CustomJsonRequest.JsonRequestListener<JSONObject> postPrefsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse, boolean cacheHit, boolean cacheSameFlag) {
                // After a successful post the values just sent become the new baseline.
                mOldValues = getCurrentValues();
                updateUsingValues();
                enablePreferences();
            }
        };

        /**
         * On failure the lists go back to mOldValues, the last accepted values, and an error is
         * shown.
         */
        Response.ErrorListener postPrefsErrorCallback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateUsingValues();
                enablePreferences();
                displayInternetError();
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_privacy);
            // Looked up before the ads category may be removed, so the field keeps a reference
            // either way.
            adsPreference = (NdSwitchPreference) findPreference("privacy_preferences_ads");
            //Check for the ads setting display
            if (!ServerConfiguredSwitch.isAdsSettingsEnabled()) {
                try {
                    // Expects the second entry of the screen to be the ads category. The try lets
                    // the screen load even if that entry cannot be removed.
                    PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().getPreference(1);
                    getPreferenceScreen().removePreference(preferenceCategory);
                } catch (Exception ignored) {
                }
            }

            loadPrefsFromServer();
        }

        /**
         * A listener to the preferences changing event.
         * Marks the preferences as changed and takes the current values as mOldValues.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The server's values are applied while the screen is disabled; they are no edit.
            if (!isPreferencesEnabled()) return;
            // The advertisement setting is sent to the server directly.
            if (ServerConfiguredSwitch.isAdsSettingsEnabled() && key.equals("privacy_preferences_ads")) {
                postPrefsToServer();
                return;
            }

            // The flag makes onPause send the edit; nothing is posted at this point.
            mChanged = true;

            // The edited values become the baseline, so a failed post later falls back to them and
            // not to the server's values.
            mOldValues = getCurrentValues();
            updateUsingValues();
        }

        /**
         * Fills the preferences with the values from the server.
         */
        private void loadPrefsFromServer() {
            // Get the current preference values from the server.
            disablePreferences();

            // Queue the request with Volley.
            sendVolleyRequestToServer(Request.Method.GET, "profile/change_privacy", null, fillPrivacyCallback);
        }

        /**
         * Gets current values from the preferences.
         */
        private Bundle getCurrentValues() {
            // Each list value must be a numeric string, since Integer.parseInt throws on anything
            // else. The bundle keys match those read from userdata_array.
            Bundle bundle = new Bundle();
            bundle.putInt("privacy",
                    Integer.parseInt(getListPrefIndex("privacy_preferences_pm")));
            bundle.putInt("privacy_wall",
                    Integer.parseInt(getListPrefIndex("privacy_preferences_post_on_wall")));
            bundle.putInt("privacy_comment",
                    Integer.parseInt(getListPrefIndex("privacy_preferences_comments")));
            bundle.putInt("privacy_photo",
                    Integer.parseInt(getListPrefIndex("privacy_preferences_photos")));
            bundle.putInt("privacy_friends",
                    Integer.parseInt(getListPrefIndex("privacy_preferences_friend_list")));
            bundle.putInt("privacy_requests",
                    Integer.parseInt(getListPrefIndex("privacy_preferences_friend_request")));

            return bundle;
        }

        /**
         * Sets preferences to mOldValues
         */
        private void updateUsingValues() {
            if (mOldValues == null)
                return;

            // Each server value is written back into the list with its matching key.
            setListPref("privacy_preferences_pm", mOldValues.getInt("privacy"));
            setListPref("privacy_preferences_post_on_wall", mOldValues.getInt("privacy_wall"));
            setListPref("privacy_preferences_comments", mOldValues.getInt("privacy_comment"));
            setListPref("privacy_preferences_photos", mOldValues.getInt("privacy_photo"));
            setListPref("privacy_preferences_friend_list", mOldValues.getInt("privacy_friends"));
            setListPref("privacy_preferences_friend_request", mOldValues.getInt("privacy_requests"));
        }

        private void postPrefsToServer() {
            // This blocks posts while server values are loading.
            if (!isPreferencesEnabled()) return;

            Bundle bundle = getCurrentValues();

            Map<String, String> mapPost = new HashMap<>();
            // The server receives the "privacy" value under the field name privacy_pm; the other
            // five keys keep their names.
            mapPost.put("privacy_pm", String.valueOf(bundle.getInt("privacy")));
            mapPost.put("privacy_wall", String.valueOf(bundle.getInt("privacy_wall")));
            mapPost.put("privacy_comment", String.valueOf(bundle.getInt("privacy_comment")));
            mapPost.put("privacy_photo", String.valueOf(bundle.getInt("privacy_photo")));
            mapPost.put("privacy_friends", String.valueOf(bundle.getInt("privacy_friends")));
            mapPost.put("privacy_requests", String.valueOf(bundle.getInt("privacy_requests")));

            if (ServerConfiguredSwitch.isAdsSettingsEnabled()) {
                // The switch state is stored locally as well as sent. For example, a checked
                // switch is saved as true and posted as "1".
                ServerConfiguredSwitch.saveRelatedAdsStatus(adsPreference.isChecked());
                mapPost.put("privacy_ads", adsPreference.isChecked() ? "1" : "0");
            }
            sendVolleyRequestToServer(Request.Method.POST, "profile/change_privacy", mapPost, postPrefsCallback, postPrefsErrorCallback);
        }

        @Override
        public void onPause() {
            // Unsent list edits are posted before the fragment pauses.
            if (mChanged) {
                postPrefsToServer();
            }

            super.onPause();
        }
    }
}
