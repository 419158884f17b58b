/*
 * Sends a GET with no body to the change-email endpoint through the given proxy, and leaves all
 * handling of the response to the caller's listener.
 */
package pelmelin.core.warehouse.helper;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class ChangeEmailHelper {
    private static final String URL_CHANGE_EMAIL = "profile/change_email";

    public static void changeEmail(IVolleyProxy volleyProxy, CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        volleyProxy.sendVolleyRequestToServer(Request.Method.GET, URL_CHANGE_EMAIL, null, listener);
    }
}
