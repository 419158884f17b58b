/*
 * Base for platform dialog fragments that logs navigation on each resume, hides the keyboard once
 * the view is destroyed, and exposes a Volley proxy. The proxy is built in onCreate with a shared
 * error listener, and every IVolleyProxy call delegates to it through getVolleyProxy. onStop
 * cancels pending requests.
 */
package pelmelin.core.app;

import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.VolleyProxy;

public class VLCorePreferenceDialogFragment extends DialogFragment implements IVolleyProxy {

	private IVolleyProxy mVolleyProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built without JSON key checkers; request errors that reach the proxy's default listener
		// call defaultNetworkError.
		mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		VLCoreApplication.getInstance().logNavigation(this);
	}

	@Override
	public void onStop() {
		// Requests still pending are cancelled before the dialog stops.
		getVolleyProxy().cancelVolleyRequests();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after super.onDestroyView, so the keyboard is hidden once the dialog's view is
		// gone.
		ContextUtils.hideKeyboard(getActivity());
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
		getVolleyProxy().sendVolleyRequestToServer(method,link, params, listener);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache) {
		getVolleyProxy().sendVolleyRequestToServer(method,link, params, listener, shouldCache);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, Response.ErrorListener errorListener) {
		getVolleyProxy().sendVolleyRequestToServer(method,link, params, listener, errorListener);
	}

	@Override
	public void sendVolleyRequestToServer(int method, String link, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache, Response.ErrorListener errorListener) {
		getVolleyProxy().sendVolleyRequestToServer(method,link, params, listener, shouldCache, errorListener);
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
		// Shows the toast through getActivity and getResources.
		Toast.makeText(getActivity(), getResources().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Default error listener shared with the proxy; subclasses change the reaction by overriding
	 * defaultNetworkError.
	 */
	private Response.ErrorListener mVolleyErrorListener = new Response.ErrorListener()
	{
		@Override public void onErrorResponse(VolleyError error) {
			defaultNetworkError();
		}
	};
}
