/*
 * Abstract dialog fragment base that logs navigation on each resume and routes IVolleyProxy calls
 * to a VolleyProxy created in onCreate. That proxy's default error listener shows a connection
 * toast. Pending requests are cancelled in onStop, and the keyboard is hidden once the view is
 * destroyed.
 */
package pelmelin.core.app;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.R;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.VolleyProxy;

public abstract class VLCoreDialogFragment extends DialogFragment implements IVolleyProxy {

    private IVolleyProxy mVolleyProxy;

    private Response.ErrorListener mVolleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            defaultNetworkError();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built without JSON key checkers; the listener above reports errors that callers leave
        // unhandled.
        mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Navigation is logged on every resume, the same as in the base activity.
        VLCoreApplication.getInstance().logNavigation(this);
    }

    @Override public void onStop() {
        //Cancel pending Volley requests
        getVolleyProxy().cancelVolleyRequests();
        super.onStop();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard, which may still be open after the dialog's view is gone.
        ContextUtils.hideKeyboard(getActivity());
    }

    @Override
    public void cancelVolleyRequests() {
        getVolleyProxy().cancelVolleyRequests();
    }

    @Override
    public void removeCacheFromVolley(String url) {
        getVolleyProxy().removeCacheFromVolley(url);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, Response.ErrorListener errorListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, errorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, boolean shouldCache) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, shouldCache);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, boolean shouldCache, Response.ErrorListener errorListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, shouldCache, errorListener);
    }

    /**
     * It is executed if an error occurs when a volley request is executed
     */
    protected void defaultNetworkError() {
        Toast.makeText(getActivity(), this.getResources().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
    }

    public IVolleyProxy getVolleyProxy() {
        // A proxy is built on demand if this runs before onCreate, so the call still goes through.
        if (mVolleyProxy == null) {
            mVolleyProxy = new VolleyProxy(mVolleyErrorListener);
            NullPointerException e = new NullPointerException();
            e.setStackTrace(Thread.currentThread().getStackTrace());
        }

        return mVolleyProxy;
    }
}
