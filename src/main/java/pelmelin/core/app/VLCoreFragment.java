/*
 * Base fragment that ties its lifecycle to an embedded ad proxy, two optional host-activity
 * listeners and a Volley request proxy. onCreate builds both proxies, onViewCreated binds the ad
 * board view, onResume and onPause drive the ad proxy and the sensor callbacks, and onStop cancels
 * pending requests. Subclasses customise behaviour through the hooks onExtractArguments,
 * getJSONKeyCheckers, needShadow and getAdBoardAddress. The showDialog and dismissDialog helpers
 * replace dialogs by tag and fall back to state-loss transactions when a normal commit throws.
 */
package pelmelin.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.migration.AdSDKManager;
import pelmelin.core.migration.EmbeddableAdProxy;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.JSONKeyChecker;
import pelmelin.core.volley.VolleyProxy;

public abstract class VLCoreFragment extends Fragment implements IVolleyProxy {
	private static final String TAG = "VLCoreFragment";

	private ToolbarShadowListener	mToolbarShadowListener;
	private SensorStateCommunicator mListener;
	private EmbeddableAdProxy mEmbeddableAdProxy;

	private IVolleyProxy mVolleyProxy;

	/**
	 * Called from onCreate only when the fragment has arguments; the default ignores them.
	 */
	protected void onExtractArguments(Bundle as) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so it exists for every later callback that uses it:
		// onViewCreated, onResume, onPause and onDestroy.
		mEmbeddableAdProxy = new EmbeddableAdProxy();
		super.onCreate(savedInstanceState);
		// The subclass's getJSONKeyCheckers runs here, inside the subclass's super.onCreate call,
		// so it cannot rely on state that the subclass sets later in its own onCreate.
		mVolleyProxy = new VolleyProxy(mVolleyErrorListener, getJSONKeyCheckers());
		// Arguments are handed over only after both proxies exist, so the hook may already send
		// requests.
		if (getArguments() != null) onExtractArguments(getArguments());
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// findViewById gives null when the layout has no view with this id, and that null is
		// passed on to prepare as it is.
		ViewGroup _adBoard = (ViewGroup) rootView.findViewById(VLCoreSDK.id.vg_static_ad_board);
		mEmbeddableAdProxy.prepare(getActivity(), _adBoard, getAdBoardAddress());
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mListener != null) {
			mListener.sensorStart();
		}
		mEmbeddableAdProxy.resume();
		VLCoreApplication.getInstance().logNavigation(this);
		if (mToolbarShadowListener != null) {
			// Reapplied on each resume, so the host toolbar matches whichever fragment is
			// currently in front.
			mToolbarShadowListener.setShadowVisibility(needShadow());
		}

		// Ad navigation is reported only while a user session is logged in.
		if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn()) {
			AdSDKManager.getInstance(getContext()).processNavigation(getActivity(), getAdBoardAddress());
		}
	}

	@Override
	public void onPause() {
		// The ad proxy is paused before super.onPause, the reverse of onResume, where it resumes
		// after super.
		mEmbeddableAdProxy.pause();
		super.onPause();
		if (mListener != null) {
			mListener.sensorFinish();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Each listener is set only when the activity implements its interface; otherwise it
			// stays null.
			if (activity instanceof ToolbarShadowListener) {
				mToolbarShadowListener = (ToolbarShadowListener)activity;
			}
			if (activity instanceof SensorStateCommunicator) {
				mListener = (SensorStateCommunicator)activity;
			}
		}catch(ClassCastException e){
			//Do nothing
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to an activity it has left.
		mToolbarShadowListener = null;
		mListener = null;
	}

	@Override
	public void onDestroy() {
		// Fragment lifecycle runs onPause and onStop before onDestroy, so no later callback here
		// touches the proxy after it is nulled.
		mEmbeddableAdProxy.destroy();
		mEmbeddableAdProxy = null;
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Pending requests are cancelled each time the fragment stops, before super.onStop runs.
		getVolleyProxy().cancelVolleyRequests();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ContextUtils.hideKeyboard(getActivity());
	}

	protected void defaultNetworkError() {
		// getResources throws when there is no host, so the toast is skipped while the fragment is
		// unavailable.
		if (!isUnavailable()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Default error listener handed to the proxy at creation; every error it receives ends in
	 * defaultNetworkError, which subclasses may override.
	 */
	private Response.ErrorListener	mVolleyErrorListener = new Response.ErrorListener() {
		@Override public void onErrorResponse(VolleyError error) {
			defaultNetworkError();
		}
	};

	/**
	 * Implemented by the host activity to receive sensorStart on each resume and sensorFinish on
	 * each pause.
	 */
	interface SensorStateCommunicator {
		void sensorStart();
		void sensorFinish();
	}

	/**
	 * Each IVolleyProxy method goes through getVolleyProxy, so a call made before onCreate still
	 * finds a proxy.
	 */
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
	 * Lazily builds a proxy when it is called before onCreate; that proxy is created without the
	 * subclass's JSON key checkers.
	 */
	public IVolleyProxy getVolleyProxy() {
		if (mVolleyProxy == null) {
			mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
			NullPointerException e = new NullPointerException();
			e.setStackTrace(Thread.currentThread().getStackTrace());
		}
		return mVolleyProxy;
	}

	/**
	 * True when there is no host activity or the fragment is being removed or is detached; callers
	 * check it before doing UI work.
	 */
	public boolean isUnavailable() {
		final boolean unavailable = getActivity() == null || isRemoving() || isDetached();

		if (unavailable) {
			try {
				throw new Exception("Fragment is unavailable on async callback");
			} catch (Exception e) {
			}
		}

		return unavailable;
	}

	protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
		return null;
	}

	public boolean needShadow() {
		return false;
	}
	
	public StaticAdBoardAddress getAdBoardAddress() {
		// Default address, read in onViewCreated for the ad board and in onResume for ad
		// navigation.
		return StaticAdBoardAddress.EXCLUDE;
	}

	/**
	 * Falls back from the fragment's context to its activity, then to the application singleton.
	 */
	public Context getNonNullContext() {
		Context ctx = getContext();
		if (ctx == null) {
			ctx = getActivity();
		}
		if (ctx == null) {
			ctx = VLCoreApplication.getInstance();
		}

		return ctx;
	}

	public void showDialog(DialogFragment dialogFragment) {
		// The tag defaults to the dialog's simple class name, so showing the same dialog class
		// again replaces the earlier instance.
		showDialog(getChildFragmentManager(), dialogFragment, dialogFragment.getClass().getSimpleName());
	}

	public void showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment) {
		showDialog(fragmentManager, dialogFragment, dialogFragment.getClass().getSimpleName());
	}

	public void showDialog(DialogFragment dialogFragment, String tag) {
		showDialog(getChildFragmentManager(), dialogFragment, tag);
	}

	public void showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment, String tag) {
		if(!isUnavailable()) {
			try {
				FragmentTransaction localTransaction = fragmentManager.beginTransaction();
				// Any fragment already holding this tag is removed in the same transaction that
				// adds the new dialog.
				Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
				if (previousFragment != null) {
					localTransaction.remove(previousFragment);
				}
				dialogFragment.show(localTransaction, tag);
			} catch(Exception e) {
				try {
					// If show throws, for example after state has been saved, the dialog is added
					// again with commitAllowingStateLoss; a dialog added this way may be lost if
					// the state is restored.
					FragmentTransaction localTransaction = fragmentManager.beginTransaction();
					localTransaction.add(dialogFragment, tag);
					localTransaction.commitAllowingStateLoss();
				} catch(IllegalStateException e1) {
					// The dialog's added state is logged to Crashlytics before the exception is
					// recorded.
					FirebaseCrashlytics.getInstance().log("isAdded : " + dialogFragment.isAdded());
					FirebaseCrashlytics.getInstance().recordException(e1);
				} catch(Exception e2) {
					FirebaseCrashlytics.getInstance().recordException(e2);
				}
			}
		}
	}

	public void dismissDialog(DialogFragment dialogFragment) {
		// Null or hidden dialogs are ignored; only a visible dialog is dismissed.
		if(dialogFragment != null && dialogFragment.isVisible()) {
			try{
				dialogFragment.dismiss();
			} catch(Exception e) {
				try {
					// Used when a plain dismiss throws; it dismisses even after state has been
					// saved.
					dialogFragment.dismissAllowingStateLoss();
				} catch (Exception e1) {
					FirebaseCrashlytics.getInstance().recordException(e1);
				}
			}
		}
	}
}
