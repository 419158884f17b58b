package pelmelin.core.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;

/**
 * Base for JSON requests whose listener learns, with each response, whether it came from the cache
 * and whether a network body matched the cached one.
 */
public abstract class CustomJsonRequest<T> extends Request<T> {
    private final JsonRequestListener<T> mListener;
    private final Map<String, String> mParams;
    protected boolean mCacheSameFlag;
    protected boolean mCacheHit;

    public CustomJsonRequest(
            int method, String url,
            Map<String, String> params,
            JsonRequestListener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
        mCacheSameFlag = false;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response, mCacheHit, mCacheSameFlag);
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes these only for methods that carry a body; null or empty params give
        // no body.
        return mParams;
    }

    @Override
    public void addMarker(String tag) {
        // Volley marks cache-hit first; a later network-http-complete during a refresh resets the
        // flag, so it reflects the latest source.
        if (tag.equals("network-http-complete")) mCacheHit = false;
        else if (tag.equals("cache-hit")) mCacheHit = true;
        super.addMarker(tag);
    }

    /**
     * Checks whether the response indicates that the login error occurred.
     * If so, initiates a logout process.
     *
     * @param response response to check
     * @return true if the login error occured
     */
    protected boolean checkLoginError(final JSONObject response) {
        if(response == null) return false;

        // login requests are not checked
        if(!getUrl().contains("panel/login")) {
            boolean isLoginError = response.optBoolean("login_error");
            // login_error may also come as an int
            int isLogoutError = response.optInt("login_error");
            // Either boolean true or integer 1 forces the logout before returning true.
            if (isLoginError || isLogoutError==1) {
                VLEventLogger.onForceLogout();
                VLCoreApplication.getInstance().logout();
                return true;
            }
        }
        return false;
    }


    public interface JsonRequestListener<T> {
        /**
         * Called when a response is received.
         */
        void onResponse(T response, boolean cacheHit, boolean cacheSameFlag);

    }

}
