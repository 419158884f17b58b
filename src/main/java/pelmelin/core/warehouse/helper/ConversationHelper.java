/*
 * Opens a conversation with a user by sending a GET to the compose path plus that user's id. The
 * request goes through one static proxy that all calls share.
 */
package pelmelin.core.warehouse.helper;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import pelmelin.core.model.IUserItem;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class ConversationHelper {
    private static final String URL = "msg/compose/";
    private static final VolleyProxy sVolleyProxy = new VolleyProxy();

    public static void startConversation(IUserItem userItem, CustomJsonRequest.JsonRequestListener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Anything still pending on the shared proxy is cancelled first, so an earlier start
        // request cannot deliver a late response after a newer one.
        cancelConversationRequests();

        sVolleyProxy.sendVolleyRequestToServer(Request.Method.GET, URL + userItem.getUserId(), null, listener, errorListener);
    }

    public static void cancelConversationRequests() {
        sVolleyProxy.cancelVolleyRequests();
    }
}
