/*
 * Keeps the backend's record of this device's messaging token in step with the app. register
 * checks the stored id and version code; if either is stale, sendRegistrationId fetches a token on
 * a background thread through InstanceIdGetter. sendRegistrationToServer then posts user id and
 * token, and stores the token with the current version code only on success.
 * clearRegistrationIdInBackend posts a removal of the stored id and blanks it locally. A single
 * lazily created instance holds the in-flight flag.
 */
package chat.meet.date.me.core.fcm;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import chat.meet.date.me.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class VLGCMWrapper {

	private static VLGCMWrapper sInstance;

	/**
	 * Set before a registration POST and cleared in both callbacks. A call made while one is in
	 * flight is dropped, not queued, so its token is neither sent nor stored.
	 */
	private boolean mRegistrationIdSending;

	public static VLGCMWrapper getInstance() {
		if (sInstance == null) {
			sInstance = new VLGCMWrapper();
		}
		return sInstance;
	}

	/**
	 * The next getInstance creates a fresh wrapper whose in-flight flag is false.
	 */
	public static void clearInstance() {
		sInstance = null;
	}


	private VLGCMWrapper() {
		super();
	}

	public void register() {
		SessionSharedPreferencesManager sessionSharedPreferencesManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();

		int appVersion = ContextUtils.getVersionCode();
		// Example: an id stored under version code 41 while the app is now 42 triggers a fresh
		// registration, even though an id exists.
		if (TextUtils.isEmpty(sessionSharedPreferencesManager.getGCMRegistrationId()) ||
				sessionSharedPreferencesManager.getGCMVersionCode() != appVersion)
			sendRegistrationId();
	}

	public void sendRegistrationId() {
		new InstanceIdGetter().execute(VLCoreApplication.getInstance().getString(R.string.gcm_sender_id));
	}

	public void sendRegistrationToServer(final String token) {
		String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
		// With no user id nothing is sent, and the stored id and version stay as they were.
		if (!TextUtils.isEmpty(userId) && !this.mRegistrationIdSending) {
			this.mRegistrationIdSending = true;
			Map<String, String> param = new HashMap<>();
			param.put("user_id", userId);
			param.put("reg_id", token);
			VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,
					VLCoreApplication.getInstance().getString(R.string.gcm_url), param, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
							storeRegistrationId(token);
							mRegistrationIdSending = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mRegistrationIdSending = false;
						}
					});
		}
	}

	private class InstanceIdGetter extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				result = FirebaseInstanceId.getInstance().getToken(params[0], "FCM");
			} catch (IOException e) {
				// If the sender-scoped request throws IOException, the default token is used
				// instead; whatever it returns, even null, is passed on to the server call.
				result = FirebaseInstanceId.getInstance().getToken();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String token) {
			sendRegistrationToServer(token);
		}
	}


	public void clearRegistrationIdInBackend() {
		String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
		String registrationId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getGCMRegistrationId();
		if (!TextUtils.isEmpty(userId)) {
			Map<String, String> param = new HashMap<>();
			param.put("user_id", userId);
			param.put("reg_id", registrationId);
			VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,
					VLCoreApplication.getInstance().getString(R.string.unregister_gcm_url), param, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

						}
					});
			// The local id is blanked right after the request is queued, whatever the server
			// answers. That leaves the next register() call to fetch and send a token again.
			storeRegistrationId("");
		}
	}


	private void storeRegistrationId(String regId) {
		int appVersion = ContextUtils.getVersionCode();
		Log.i(getClass().getSimpleName(), "Saving regId on app version " + appVersion);
		VLCoreApplication.getInstance().getSessionSharedPreferencesManager().setGCMRegistrationId(regId);
		// The version code is stored with the id so that register can detect an app update and
		// register again.
		VLCoreApplication.getInstance().getSessionSharedPreferencesManager().setGCMVersionCode(appVersion);
	}
}
