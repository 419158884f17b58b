/*
 * Posts a completed Play purchase to the app server. It builds form parameters from the purchase's
 * original JSON, its signature and the session user id, then merges caller extras and appends the
 * stored purchase page value. It sends them as a POST through the shared Volley proxy, and the
 * given listeners receive the outcome.
 */
package chat.meet.date.me.iab.core;

import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class InAppBillingPaymentManager {

    public static void sendPaymentRequest(String path, Purchase purchase, CustomJsonRequest.JsonRequestListener<JSONObject> listener, Response.ErrorListener errorListener, HashMap<String, String> extraParams) {
        Map<String, String> params = new HashMap<>(4);
        String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
        params.put("data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("user_id", userId);

        // Extras are copied after the base fields, so a key such as user_id in extraParams
        // replaces the computed value.
        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // Put last, so it overrides any extra with the same key; an empty string is sent when
        // nothing is stored.
        String paymentPage = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getString("subscription_purchase_page", "");
        params.put("subscription_purchase_page", paymentPage);

        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                Request.Method.POST,
                path,
                params,
                listener,
                false,
                errorListener);
    }
}
