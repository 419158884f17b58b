/*
 * Posts the body map supplied by the caller to the profile deletion endpoint, using the default
 * shared proxy. The response and any error go to the two listeners given.
 */
package pelmelin.core.warehouse.helper;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class ProfileDeleteHelper{
    public static void deleteUser(Map<String, String> body, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, Response.ErrorListener errorListener) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "deleteprofile/waplog_request", body, jsonRequestListener, errorListener);
    }
}
