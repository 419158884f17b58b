/*
 * Base for platform preference screens that listens for shared-preference changes while resumed
 * and sends Volley requests through a proxy created in onCreate. Protected helpers read and write
 * list, checkbox and edit-text preferences by key, and each of them casts findPreference's result,
 * so the key must name a preference of that type. The proxy's default error listener re-enables
 * the whole screen and then shows a network toast, which pairs with disablePreferences during a
 * request.
 */
package pelmelin.core.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.VolleyProxy;

public class VLCorePreferenceFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, IVolleyProxy {

	/**
	 * Flag for subclasses; it starts false and is not changed here.
	 */
	protected boolean						mChanged	 = false;

	private IVolleyProxy mVolleyProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The list view is looked up by the platform list id, and its scrollbar is hidden only
		// when the layout has that list.
		View lv = view.findViewById(android.R.id.list);
		if (lv != null) {
			lv.setVerticalScrollBarEnabled(false);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so change callbacks arrive only while the
		// screen is resumed.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		VLCoreApplication.getInstance().logNavigation(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		getVolleyProxy().cancelVolleyRequests();
		super.onStop();
	}

	/**
	 * No-op default; subclasses override it to react to changes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {

	}

	/**
	 * Entries double as entry values, so the stored value equals the shown text; for entries
	 * {"A","B"} and selectedValue "B", both the value and the summary become "B".
	 */
	protected void setListPref(String pref_key, String[] entries,
							   String selectedValue) {
		ListPreference p = ((ListPreference) findPreference(pref_key));
		p.setEntries(entries);
		p.setEntryValues(entries);
		p.setValue(selectedValue);
		p.setSummary(selectedValue);
	}

	protected void setListPref(String pref_key, int index) {
		ListPreference p = ((ListPreference) findPreference(pref_key));
		// The summary is taken from entryValues at index, so index must lie within that array or
		// the lookup throws.
		p.setSummary(p.getEntryValues()[index]);
		p.setValueIndex(index);
	}

	/**
	 * Returns the selected value's position as a string, with -1 (value not in the list) mapped to
	 * "0".
	 */
	protected String getListPrefIndex(String pref_key) {
		int index = ((ListPreference) findPreference(pref_key))
				.findIndexOfValue(((ListPreference) findPreference(pref_key))
						.getValue());
		return String.valueOf(index < 0 ? 0 : index);
	}

	protected String getListPrefValue(String pref_key) {
		return ((ListPreference) findPreference(pref_key))
				.getValue();
	}

	/**
	 * Copies the display entries, not the entry values, into a new String array of the same
	 * length.
	 */
	protected String[] getListPrefValues(String key) {
		CharSequence[] seq = ((ListPreference) findPreference(key)).getEntries();
		String[] result = new String[seq.length];
		int i = 0;
		for (CharSequence s : seq) {
			result[i++] = s.toString();
		}
		return result;
	}

	protected int getCheckBoxChecked(String key) {
		// Returns 1 when checked and 0 otherwise, the same result as getCheckBoxCheckedInt.
		return ((CheckBoxPreference) findPreference(key)).isChecked() ? 1 : 0;
	}

	protected void setCheckBoxChecked(String key, boolean isChecked) {
		((CheckBoxPreference) findPreference(key)).setChecked(isChecked);
	}

	protected boolean getCheckBoxCheckedBoolean(String key) {
		return ((CheckBoxPreference) findPreference(key)).isChecked();
	}

	protected int getCheckBoxCheckedInt(String key) {
		return ((CheckBoxPreference) findPreference(key)).isChecked() ? 1 : 0;
	}

	/**
	 * Disables the whole preference screen at once.
	 */
	protected void disablePreferences() {
		getPreferenceScreen().setEnabled(false);
	}

	protected void enablePreferences() {
		getPreferenceScreen().setEnabled(true);
	}

	protected boolean isPreferencesEnabled() {
		return getPreferenceScreen().isEnabled();
	}

	protected void setEdittextPref(String key, String text) {
		EditTextPreference p = ((EditTextPreference) findPreference(key));
		// The summary mirrors the text so the new value shows without opening the dialog.
		p.setSummary(text);
		p.setText(text);
	}

	protected String getTextPrefValue(String key) {
		return ((EditTextPreference) findPreference(key)).getText();
	}

	@Override
	public void cancelVolleyRequests() {
		getVolleyProxy().cancelVolleyRequests();
	}

	@Override
	public void removeCacheFromVolley(String postUri) {
		getVolleyProxy().removeCacheFromVolley(postUri);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
		getVolleyProxy().sendVolleyRequestToServer(method, link, params, listener);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache) {
		getVolleyProxy().sendVolleyRequestToServer(method, link, params, listener, shouldCache);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, Response.ErrorListener errorListener) {
		getVolleyProxy().sendVolleyRequestToServer(method, link, params, listener, errorListener);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache, Response.ErrorListener errorListener) {
		getVolleyProxy().sendVolleyRequestToServer(method, link, params, listener, shouldCache, errorListener);
	}

	/**
	 * Lazily builds a proxy when called before onCreate, so the delegate methods never receive
	 * null.
	 */
	public IVolleyProxy getVolleyProxy() {
		if (mVolleyProxy == null) {
			mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
			NullPointerException e = new NullPointerException();
			e.setStackTrace(Thread.currentThread().getStackTrace());
		}
		return mVolleyProxy;
	}

	protected void defaultNetworkError() {
		// The toast is skipped when there is no host activity.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
		}
	}

	private Response.ErrorListener	mVolleyErrorListener = new Response.ErrorListener() {
		@Override public void onErrorResponse(VolleyError error) {
			// The screen is enabled before the toast, so preferences disabled with
			// disablePreferences become usable again after a failed request.
			enablePreferences();
			defaultNetworkError();
		}
	};
}
