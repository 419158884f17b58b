/*
 * Builds signed JSON requests to the API and puts them on the app's request queue. Each send
 * overload fills in defaults and reaches sendSecureRequest, which creates a JsonObjectRequest,
 * sets caching and retry, and queues it under a tag. Each instance has its own tag, so
 * cancelVolleyRequests drops only that instance's pending requests. It also holds an optional
 * error listener and key-checker map that go into every request it builds. DefaultVolleyProxy is a
 * lazily created shared instance that is cancelled by per-call tags instead.
 */
package pelmelin.core.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.app.VLCoreApplication;

public class VolleyProxy implements IVolleyProxy {

    /**
     * Created on the first call to getDefaultVolleyProxy and reused afterwards.
     */
    private static DefaultVolleyProxy sDefaultVolleyProxy;

    /**
     * Tag computed once per instance; every request queued through the tag-less overloads carries
     * it, which is what cancelVolleyRequests matches on.
     */
    private final String mRequestTag = VolleyWrapper.getVolleyTag(this);
    private final Response.ErrorListener mErrorListener;
    private final Map<String, JSONKeyChecker> mKeyCheckers;

    public static DefaultVolleyProxy getDefaultVolleyProxy() {
        if (sDefaultVolleyProxy == null) {
            sDefaultVolleyProxy = new DefaultVolleyProxy();
        }
        return sDefaultVolleyProxy;
    }

    /**
     * Default error listener that ignores failures, used when a caller supplies none.
     */
    public VolleyProxy() {
        this(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // do nothing
            }
        }, null);
    }

    public VolleyProxy(Response.ErrorListener errorListener) {
        this(errorListener, null);
    }

    public VolleyProxy(Response.ErrorListener errorListener, Map<String, JSONKeyChecker> jsonKeyCheckers) {
        mErrorListener = errorListener;
        mKeyCheckers = jsonKeyCheckers;
    }

    @Override
    public void sendVolleyRequestToServer(int method, String path, Map<String, String> params,
                                          CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        // The tag-less overloads default shouldCache to false and the error listener to the
        // instance's own listener, then go through the fullest overload.
        sendVolleyRequestToServer(method, path, params, listener, false, mErrorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String path, Map<String, String> params,
                                          CustomJsonRequest.JsonRequestListener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        sendVolleyRequestToServer(method, path, params, listener, false, errorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String path, Map<String, String> params,
                                          CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache) {
        sendVolleyRequestToServer(method, path, params, listener, shouldCache, mErrorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String path, Map<String, String> params,
                                          CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache,
                                          Response.ErrorListener errorListener) {
        // 10 s initial timeout, up to two retries, with a backoff multiplier of 1.
        sendSecureRequest(method, path, params, listener, errorListener, shouldCache, mRequestTag,
                new DefaultRetryPolicy(10000, 2, 1f));
    }

    public void sendSecureRequestOnce(int method, String path, Map<String, String> params,
                                      CustomJsonRequest.JsonRequestListener<JSONObject> listener,
                                      Response.ErrorListener errorListener, boolean shouldCache) {
        sendSecureRequest(method, path, params, listener, errorListener, shouldCache, mRequestTag,
                new DefaultRetryPolicy(10*1000, -1, 1f)); // -1 means no retry
    }

    protected void sendSecureRequest(int method, String path, Map<String, String> params,
                                     CustomJsonRequest.JsonRequestListener<JSONObject> listener,
                                     Response.ErrorListener errorListener, boolean shouldCache,
                                     String requestTag, RetryPolicy retryPolicy) {
        // Caching and retry policy are set before queueing so that the queue sees them from the
        // first dispatch.
        JsonObjectRequest jsonObjectRequest = newSecureRequest(method, path, params, listener, errorListener);
        jsonObjectRequest.setShouldCache(shouldCache);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        VLCoreApplication.getInstance().addToRequestQueue(jsonObjectRequest, requestTag);
    }

    @Override
    public void removeCacheFromVolley(String cacheKey) {
        VLCoreApplication.getInstance().removeRequestCache(cacheKey);
    }

    @Override
    public void cancelVolleyRequests() {
        VLCoreApplication.getInstance().cancelRequests(mRequestTag);
    }

    private JsonObjectRequest newSecureRequest(int method, String path, Map<String, String> params,
                                               CustomJsonRequest.JsonRequestListener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        // Callers may pass null params; an empty map is used so the POST check and URL building
        // have a map to work with.
        if (params == null) {
            params = new HashMap<>();
        }
        // POST requests always carry at least one parameter
        if (method == Request.Method.POST && params.isEmpty()) {
            params.put("ignore_this_param", "1");
        }
        // The path and parameters go through getSecureUrl, and the result is appended to the SDK's
        // base URL.
        String url = VLCoreSDK.apiBaseUrl + VLCoreApplication.getInstance().getSecureUrl(path, params, method);
        // The plain path, not the full URL, becomes the cache key, so removeCacheFromVolley must
        // be given that path.
        return new JsonObjectRequest(method, url, params, listener, errorListener, path, mKeyCheckers);
    }

    /**
     * Shared proxy whose extra overload takes an explicit tag, letting unrelated callers cancel
     * their own requests by tag.
     */
    public static class DefaultVolleyProxy extends VolleyProxy {
        public void sendVolleyRequestToServer(int method, String path, Map<String, String> params,
                                              CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache,
                                              Response.ErrorListener errorListener, String requestTag) {
            // Same retry policy as the base overloads; only the tag differs.
            sendSecureRequest(method, path, params, listener, errorListener, shouldCache, requestTag, new DefaultRetryPolicy(10000, 2, 1f));
        }

        public void cancelVolleyRequests(String requestTag) {
            VLCoreApplication.getInstance().cancelRequests(requestTag);
        }

        @Override
        public void cancelVolleyRequests() {
            // intentionally does nothing; cancel by tag instead
        }
    }
}
