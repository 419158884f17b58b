/*
 * A base preference screen for subclasses to extend, which also serves as their network client.
 * onCreate builds a VolleyProxy around one shared error callback, and every IVolleyProxy method
 * forwards to that proxy through getVolleyProxy. When any request fails, that callback re-enables
 * the whole screen and shows a connectivity toast. Between onResume and onPause the fragment
 * listens for shared-preference changes through a hook that subclasses override. The remaining
 * helpers read and write preference widgets by key, casting whatever findPreference returns.
 */
package chat.meet.date.me.settings.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.VolleyProxy;

public class FragmentCompatBasePreferences extends PreferenceFragmentCompat implements IVolleyProxy, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Normally set in onCreate, and getVolleyProxy rebuilds it if it is still null, so code here
     * always reaches it through the getter.
     */
    private IVolleyProxy mVolleyProxy;

    /**
     * Protected and never touched in this class, so subclasses can record that a setting was
     * edited.
     */
    protected boolean mChanged = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVolleyProxy = new VolleyProxy(errorCallback);
    }

    /**
     * A field initializer runs when the fragment is constructed, before onCreate, so this listener
     * already exists when it is handed to the proxy.
     */
    Response.ErrorListener errorCallback = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Undoes a disablePreferences call made before a request, so a failed request does not
            // leave the screen locked.
            enablePreferences();
            displayInternetError();

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes arrive only while the screen is in
        // front; the two calls must stay paired.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Empty hook; subclasses override it to react to a changed key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Each IVolleyProxy method goes through getVolleyProxy rather than the field, so none of them
     * meets a null proxy.
     */
    @Override
    public void cancelVolleyRequests() {
        getVolleyProxy().cancelVolleyRequests();
    }

    @Override
    public void removeCacheFromVolley(String urlPrefix) {
        getVolleyProxy().removeCacheFromVolley(urlPrefix);
    }

    @Override
    public void sendVolleyRequestToServer(int requestMethod, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        getVolleyProxy().sendVolleyRequestToServer(requestMethod, url, params, listener);
    }

    @Override
    public void sendVolleyRequestToServer(int requestMethod, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache) {
        getVolleyProxy().sendVolleyRequestToServer(requestMethod, url, params, listener, shouldCache);
    }

    @Override
    public void sendVolleyRequestToServer(int requestMethod, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache, Response.ErrorListener errorCallback) {
        getVolleyProxy().sendVolleyRequestToServer(requestMethod, url, params, listener, shouldCache, errorCallback);
    }

    @Override
    public void sendVolleyRequestToServer(int requestMethod, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, Response.ErrorListener errorCallback) {
        getVolleyProxy().sendVolleyRequestToServer(requestMethod, url, params, listener, errorCallback);
    }

    protected IVolleyProxy getVolleyProxy() {
        if (mVolleyProxy == null) {
            mVolleyProxy = new VolleyProxy(errorCallback);
            // The exception only captures the current stack trace; it is never thrown
            new NullPointerException("Volley Proxy is null").setStackTrace(Thread.currentThread().getStackTrace());
        }

        return mVolleyProxy;
    }

    protected void displayInternetError() {
        // getActivity is null once the fragment is detached, for example when an error arrives
        // after the user has left; the toast is then skipped.
        if (getActivity() != null) {

            DateMeUtils.showToast(getActivity(), getResources()
                    .getString(R.string.error_check_internet_connection));
        }
    }

    protected void disablePreferences() {
        getPreferenceScreen().setEnabled(false);
    }

    protected void enablePreferences() {
        getPreferenceScreen().setEnabled(true);
    }


    protected boolean isPreferencesEnabled() {
        return getPreferenceScreen().isEnabled();
    }

    /**
     * The summary and the stored text get the same value, so the row shows what is saved; a key of
     * another preference type fails the cast with ClassCastException.
     */
    protected void setEdittextPref(String pref, String value) {
        EditTextPreference vEditTextPref = (EditTextPreference) findPreference(pref);
        vEditTextPref.setSummary(value);
        vEditTextPref.setText(value);

    }

    /**
     * The summary shows the entry value at index, not its label; an index outside the entry values
     * throws ArrayIndexOutOfBoundsException.
     */
    protected void setListPref(String pref, int index) {
        ListPreference vListPref = (ListPreference) findPreference(pref);
        vListPref.setSummary(vListPref.getEntryValues()[index]);
        vListPref.setValueIndex(index);

    }

    /**
     * The same array serves as labels and values, so the stored value equals the visible text.
     */
    protected void setListPref(String pref, String[] arr, String selectedValue) {
        ListPreference vListPref = (ListPreference) findPreference(pref);
        vListPref.setEntries(arr);
        vListPref.setEntryValues(arr);
        vListPref.setValue(selectedValue);
        vListPref.setSummary(selectedValue);
    }

    /**
     * Copies the labels (entries), not the stored values, into plain strings; after the
     * three-argument setListPref the two are the same.
     */
    protected String[] getListPrefValues(String pref) {
        ListPreference vListPref = (ListPreference) findPreference(pref);
        CharSequence[] entries = vListPref.getEntries();

        String[] items = new String[entries.length];
        int index = 0;
        for (CharSequence item : entries) {
            items[index++] = item.toString();
        }
        return items;
    }


    protected String getTextPrefValue(String pref) {
        EditTextPreference vEditTextPref = (EditTextPreference) findPreference(pref);
        return vEditTextPref.getText();
    }

    /**
     * Returns the position of the stored value as text; for values ["a","b"] holding "b" it gives
     * "1", and a value not in the list (index -1) gives "0".
     */
    protected String getListPrefIndex(String pref) {
        ListPreference vListPref = (ListPreference) findPreference(pref);

        int index = vListPref.findIndexOfValue(
                ((ListPreference) findPreference(pref)).getValue()
        );
        if (index < 0) {
            index = 0;
        }
        return String.valueOf(index);
    }

    protected String getListPrefValue(String pref) {
        ListPreference vListPref = (ListPreference) findPreference(pref);

        return vListPref.getValue();
    }

    protected void setCheckBoxChecked(String key, boolean isChecked) {
        CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(key);
        cbPref.setChecked(isChecked);
    }

    /**
     * The 1/0 form of the checked state, for callers that need a number rather than a boolean.
     */
    protected int getCheckBoxChecked(String key) {
        CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(key);
        return cbPref.isChecked() ? 1 : 0;
    }

    protected boolean getCheckBoxCheckedBoolean(String key) {
        CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(key);
        return cbPref.isChecked();
    }
}
