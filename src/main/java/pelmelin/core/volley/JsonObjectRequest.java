/*
 * Parses server replies as JSON, checks them for a forced logout and hands selected nested objects
 * to per-key callbacks before the listener sees them. On a network parse it compares the new body
 * with any stored cache entry, so the listener learns whether the data changed. It builds its own
 * cache entry for GET replies. It reports failures to analytics before passing them on.
 */
package pelmelin.core.volley;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;

public class JsonObjectRequest extends CustomJsonRequest<JSONObject> {

    private String mCacheKey;
    private Map<String, JSONKeyChecker> mKeyCheckers;
    public JsonObjectRequest(int method, String url, Map<String, String> params,
                             JsonRequestListener<JSONObject> jsonRequestListener,
                             Response.ErrorListener errorListener,
                             String cacheKey, Map<String, JSONKeyChecker> keyCheckers) {
        super(method, url, params, jsonRequestListener, errorListener);
        mCacheKey = cacheKey;
        mKeyCheckers = keyCheckers;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Responses served from the cache skip the logout check and the key callbacks; both run
        // only for fresh network data.
        if (mCacheHit) {
            super.deliverResponse(response);
        } else {
            if (checkLoginError(response)) {
                // Cancelling here means the success listener is not called for a response that
                // triggered a logout.
                cancel();
            } else {
                if (mKeyCheckers != null) {
                    for (String key : mKeyCheckers.keySet()) {
                        JSONObject contentObject = response.optJSONObject(key);
                        if (contentObject != null) {
                            mKeyCheckers.get(key).onKeyExists(key, contentObject);
                        }
                        // This key carries a boolean, not an object, so its callback gets an empty
                        // object when the value is true. If the value is an object instead, the
                        // callback already ran above.
                        if (key.equals("have_call_waiting") && response.optBoolean(key, false)) {
                            mKeyCheckers.get(key).onKeyExists(key, new JSONObject());
                        }
                    }
                }
                super.deliverResponse(response);
            }
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // On the network path the "network-http-complete" marker has already cleared
            // mCacheHit, so the comparison runs only there; a cache-path parse resets the flag to
            // false.
            if (shouldCache() && !mCacheHit) {
                Cache.Entry cachedItem = VLCoreApplication.getInstance().getRequestCache(getCacheKey());
                if (cachedItem != null) {
                    String cachedData = new String(cachedItem.data, HttpHeaderParser.parseCharset(cachedItem.responseHeaders));
                    mCacheSameFlag = jsonString.equals(cachedData);
                }
            } else {
                mCacheSameFlag = false;
            }

            Cache.Entry cacheEntry = null;
            // Only GET replies are stored. ttl is now plus 3600000 ms, one hour. With softTtl at
            // 0, Volley treats a cached entry as needing refresh, so it delivers the cached reply
            // and then fetches from the network.
            if(getMethod() == Request.Method.GET) {
                cacheEntry = new Cache.Entry();
                cacheEntry.data = response.data;
                cacheEntry.etag = "dummyETag";
                cacheEntry.softTtl = 0;
                cacheEntry.ttl = System.currentTimeMillis() + 3600000L;
                cacheEntry.serverDate = 0L;
                cacheEntry.responseHeaders = response.headers;
            }

            return Response.success(new JSONObject(jsonString),
                    cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public String getCacheKey() {
        // Falls back to the URL when no key was given; VolleyProxy always passes the request path
        // as the key.
        if (TextUtils.isEmpty(mCacheKey)) {
            return getUrl();
        }
        return mCacheKey;
    }

    @Override
    public void deliverError(VolleyError error) {
        // The error message is sent as an analytics event before normal error delivery, so every
        // failure is recorded even if the caller's listener ignores it.
        VLCoreApplication.getInstance().sendGAEvent("Error", "ConnectionError", error.getMessage(), 1L);
        super.deliverError(error);
    }
}
