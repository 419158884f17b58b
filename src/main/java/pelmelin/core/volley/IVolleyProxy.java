/*
 * Declares the request operations a caller uses to send JSON requests to the server, drop a cached
 * response and cancel pending requests. The four send overloads differ only in which of the
 * optional values they take, the caching flag and the error listener; an implementation supplies
 * its own defaults for whichever is left out.
 */
package pelmelin.core.volley;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public interface IVolleyProxy {

    void sendVolleyRequestToServer(int method, String path, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener);

    void sendVolleyRequestToServer(int method, String path, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, Response.ErrorListener errorListener);

    void sendVolleyRequestToServer(int method, String path, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache);

    /**
     * Fullest overload, to which an implementation can route the other three after filling in its
     * defaults.
     */
    void sendVolleyRequestToServer(int method, String path, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> listener, boolean shouldCache, Response.ErrorListener errorListener);

    void removeCacheFromVolley(String cacheKey);

    void cancelVolleyRequests();

}
