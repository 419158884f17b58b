/*
 * Loads the user's regional settings from the server, shows them as country and city list
 * preferences, and posts each change back. The activity only sets the title and toolbar and hosts
 * the fragment. The fragment disables its preferences, sends a GET, and on a usable reply stores
 * sorted country and city names plus the current picks in mOldValues, fills the lists and
 * re-enables them. A user change fires a POST with the new country and city. Success triggers a
 * fresh GET. Failure restores the lists from mOldValues and shows a network error.
 */
package chat.meet.date.me.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.app.VLCorePreferenceFragment;
import pelmelin.core.volley.CustomJsonRequest;

public class ActivityRegionalPreferences extends ActivityBasePreference
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_regional_preferences);
        setToolbar();
        // The fragment replaces whatever is in content_frame, so the screen holds a single copy of
        // it.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new FragmentRegionalPreferences())
                .commit();
    }

    public static class FragmentRegionalPreferences extends VLCorePreferenceFragment
    {
        /**
         * Turns the GET reply into a Bundle, keeps it as mOldValues and fills the list preferences
         * from it; any reply without both name maps re-enables the screen and reports a network
         * error instead.
         */
        CustomJsonRequest.JsonRequestListener<JSONObject> fillRegionalPrefsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
            {
                // When cacheSameFlag is set the callback returns at once and leaves the
                // preferences as they are, disabled included.
                if (cacheSameFlag) return;

                Bundle map = new Bundle();

                if(response == null)
                {
                    DateMeUtils.logUnexpectedServerResponse(response, "ActivityRegionalPreferences.fillRegionalPrefsCallback");
                    return;
                }

                JSONObject countryList = response.optJSONObject("country_list");
                JSONObject cityList = response.optJSONObject("city_list");

                // Both maps must be present; if either is missing the reply is treated as a
                // failure below rather than showing half-filled lists.
                if (countryList != null && cityList != null)
                {
                    map.putString("country", response.optString("user_country"));
                    // A city sent as JSON null is read by optString as the text "null", so it is
                    // stored as an empty string to show no city.
                    map.putString("city", response.optString("user_city").equals("null")?"":response.optString("user_city"));
                    map.putString("language", response.optString("user_language"));

                    // Only the keys of each map become list entries; their values are not read,
                    // and a map with no keys gives an empty list.
                    JSONArray countryNames = countryList.names() != null ? countryList.names() : new JSONArray();
                    JSONArray cityNames = cityList.names() != null ? cityList.names() : new JSONArray();
                    ArrayList<String> countries = new ArrayList<>(countryNames.length());
                    ArrayList<String> cities = new ArrayList<>(cityNames.length());
                    for (int i = 0; i < countryNames.length(); i++)
                    {
                        countries.add(countryNames.optString(i));
                    }

                    for (int i = 0; i < cityNames.length(); i++)
                    {
                        cities.add(cityNames.optString(i));
                    }

                    // Entries are sorted alphabetically, so for example keys Spain, Chile, Peru
                    // become Chile, Peru, Spain.
                    Collections.sort(cities);
                    Collections.sort(countries);

                    String[] cityArray = new String[cities.size()];
                    cities.toArray(cityArray);

                    String[] regionArray = new String[countries.size()];
                    countries.toArray(regionArray);

                    map.putStringArray("countries", regionArray);
                    map.putStringArray("cities", cityArray);

                    // The snapshot is kept so a failed POST can put the lists back as the server
                    // last reported them.
                    mOldValues = map;

                    updateUsingValues();
                    enablePreferences();

                    return;
                }
                enablePreferences();
                defaultNetworkError();
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_regional);
            // The screen starts disabled and stays so until the first reply arrives.
            loadPrefsFromServer();
        }

        private void loadPrefsFromServer()
        {
            // Disabling first also blocks postRegionalPrefsToServer, which returns early while
            // preferences are disabled.
            disablePreferences();
            sendVolleyRequestToServer(Request.Method.GET, "profile/change_regional_settings",
                    null, fillRegionalPrefsCallback);
        }

        private CustomJsonRequest.JsonRequestListener<JSONObject> postPrefsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag)
            {
                // After a save the settings are fetched again, so the lists and picks show what
                // the server now holds.
                loadPrefsFromServer();
            }
        };

        Response.ErrorListener postPrefsErrorCallback = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Rolls the lists back to the last loaded snapshot before re-enabling them, so a
                // failed save does not leave the unsaved pick on screen.
                updateUsingValues();
                enablePreferences();
                defaultNetworkError();
            }
        };

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            super.onSharedPreferenceChanged(sharedPreferences, key);
            // Each change the user makes is sent straight away; there is no separate save step.
            postRegionalPrefsToServer();
        }

        /**
         * Last settings received from the server, with keys country, city, language, countries and
         * cities; null until the first good GET reply.
         */
        private Bundle mOldValues;

        private void updateUsingValues()
        {
            // Before any successful load there is nothing to restore, so the lists are left
            // untouched.
            if(mOldValues == null) return;

            setListPref("country", mOldValues.getStringArray("countries"), mOldValues.getString("country"));
            setListPref("city", mOldValues.getStringArray("cities"), mOldValues.getString("city"));
        }

        private void postRegionalPrefsToServer()
        {
            // Changes raised while the screen is disabled, such as during a load or a pending
            // save, are not posted, which also keeps overlapping requests from starting.
            if(!isPreferencesEnabled()) return;
            disablePreferences();
            Bundle newValues = getCurrentValues();

            // With no loaded snapshot nothing is sent and the screen is simply re-enabled.
            if(mOldValues == null || newValues == null)
            {
                enablePreferences();
                return;
            }
            // Only country, city and the save marker are sent; the countries and cities arrays
            // from getCurrentValues are not posted.
            Map<String, String> pairs = new HashMap<>(4);
            pairs.put("country", newValues.getString("country"));
            pairs.put("city", newValues.getString("city"));
            pairs.put("save", "1");
            sendVolleyRequestToServer(Request.Method.POST, "profile/change_regional_settings",
                    pairs, postPrefsCallback, postPrefsErrorCallback);
        }

        /**
         * Reads the list preferences' current selections and entries into a Bundle using the same
         * keys as mOldValues.
         */
        private Bundle getCurrentValues()
        {
            Bundle map = new Bundle();
            map.putString("country", getListPrefValue("country"));
            map.putString("city", getListPrefValue("city"));
            map.putStringArray("countries", getListPrefValues("country"));
            map.putStringArray("cities", getListPrefValues("city"));
            return map;
        }
    }
}
