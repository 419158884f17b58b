/*
 * Sends a request that reports a user and sets or clears a block on them, optionally tied to one
 * of their photos. The two generic overloads first set the item's blocked flag locally. They then
 * pass the user's id and username on, and the photo overload also passes the photo's id. The
 * three-argument-shorter overload supplies no photo id. Every path ends in the last overload,
 * which builds the form fields, logs an analytics event and POSTs to the report path with the user
 * id appended.
 */
package pelmelin.core.warehouse.helper;

import android.text.TextUtils;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.IBlockable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.IUserPhoto;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class BlockReportHelper {
    private static final String URL_REPORT = "userreport/block_report/";

    public static <T extends IUserItem & IBlockable> void blockReportUser(IVolleyProxy volleyProxy, T userItem, String reason, boolean block, String refParameter, final CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        // The local flag changes before any request is sent, and nothing in this class changes it
        // back if the request later fails.
        userItem.setBlocked(block);
        // The username is passed as the returnUrl argument, so it is what goes out as return_url.
        blockReportUser(volleyProxy, userItem.getUserId(), userItem.getUsername(), reason, block, refParameter, listener);
    }

    public static <T extends IUserPhoto & IBlockable> void blockReportUser(IVolleyProxy volleyProxy, T userPhoto, String reason, boolean block, String refParameter, final CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        userPhoto.setBlocked(block);
        // The photo's own id becomes refId, so this request carries a ref_id field.
        blockReportUser(volleyProxy, userPhoto.getUserId(), userPhoto.getUsername(), reason, block, refParameter, userPhoto.getId(), listener);
    }

    public static void blockReportUser(IVolleyProxy volleyProxy, String userId, String returnUrl, String reason, boolean block, String refParameter, final CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        // A null refId makes the full overload skip the ref_id field.
        blockReportUser(volleyProxy, userId, returnUrl, reason, block, refParameter, null, listener);
    }

    public static void blockReportUser(IVolleyProxy volleyProxy, String userId, String returnUrl, String reason, boolean block, String refParameter, String refId, final CustomJsonRequest.JsonRequestListener<JSONObject> listener) {
        Map<String, String> map = new HashMap<>();
        // The report field is always "1", and block goes out as "true" or "false" through
        // String.valueOf.
        map.put("report", "1");
        map.put("reason", reason);
        map.put("return_url", returnUrl);
        map.put("ref", refParameter);
        map.put("block", String.valueOf(block));

        // TextUtils.isEmpty is true for both null and "", so ref_id is left out in either case.
        if (!TextUtils.isEmpty(refId)) {
            map.put("ref_id", refId);
        }

        // The event is logged before the request is sent, so it is recorded whatever the server
        // answers, with the reason as its label.
        VLCoreApplication.getInstance().sendGAEvent("ReportUser", "Successfull", reason, 1L);

        // The path is the report URL followed by the user id, so user id "42" gives
        // "userreport/block_report/42".
        volleyProxy.sendVolleyRequestToServer(Request.Method.POST, URL_REPORT + userId, map, listener);
    }
}
