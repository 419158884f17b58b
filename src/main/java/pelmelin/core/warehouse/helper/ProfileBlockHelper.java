/*
 * Toggles whether a user is blocked. It picks the block or unblock path from the current flag,
 * flips the flag locally at once, and sends a GET with the user id appended.
 */
package pelmelin.core.warehouse.helper;

import com.android.volley.Request;

import org.json.JSONObject;

import pelmelin.core.model.IBlockable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class ProfileBlockHelper {
    private static final String URL_BLOCK = "block/block/";
    private static final String URL_UNBLOCK = "block/unblock/";

    public static <T extends IUserItem & IBlockable> void toggleBlock(IVolleyProxy volleyProxy, T userItem, CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        String url = null;
        if (userItem.isBlocked()) {
            url = URL_UNBLOCK + userItem.getUserId();
            // The flag changes before the request goes out, so by the time the listener sees the
            // response, the local state already shows the new value.
            userItem.setBlocked(false);
        } else {
            url = URL_BLOCK + userItem.getUserId();
            userItem.setBlocked(true);
        }

        volleyProxy.sendVolleyRequestToServer(Request.Method.GET, url, null, listener);
    }

}
