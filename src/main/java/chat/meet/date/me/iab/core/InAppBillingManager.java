/*
 * Starts an instant coin purchase during a video call and turns the outcome into UI feedback. The
 * public entry passes no extra request parameters to the private overload. That overload hands the
 * flow to InAppBillingTransactionManager.purchase and reacts to its three callbacks. A server
 * reply notifies the caller only when it carries refreshPanel true, a network error shows a short
 * toast, and a purchase failure code is ignored.
 */
package chat.meet.date.me.iab.core;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import chat.meet.date.me.R;
import chat.meet.date.me.videochat.VideoChatCoinPurchaseInCallSuccessListener;

import java.util.HashMap;

import org.json.JSONObject;

import tr.com.pelmelin.support.iab.IIabInterceptor;

public class InAppBillingManager {
    public static void instantPurchase(final VideoChatCoinPurchaseInCallSuccessListener listener, final Context context, IIabInterceptor iabInterceptor, String productId,
                                       String productType) {
        instantPurchase(listener, context, iabInterceptor, productId, productType, null);
    }

    private static void instantPurchase(final VideoChatCoinPurchaseInCallSuccessListener listener, final Context context, IIabInterceptor iabInterceptor, String productId,
                                        String productType, HashMap<String, String> extraParams) {
        try {
            InAppBillingTransactionManager.purchase(context, iabInterceptor, productId, productType, extraParams, new InAppBillingTransactionManager.OnPurchaseCompletedListener() {
                @Override
                public void onServerResponse(JSONObject response) {
                    Log.d("InAppBillingManager",response.toString());
                    // optBoolean yields false when refreshPanel is missing or not a boolean, so
                    // replies without that flag never reach the listener.
                    boolean refreshPanel = response.optBoolean("refreshPanel");
                    if (refreshPanel) {listener.onCoinPurchaseSuccessful(response);}
                }

                @Override
                public void onNetworkError() {
                    Toast.makeText(context, context.getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPurchaseFailed(int code) {

                }
            });
        } catch (Exception e) {

        }
    }
}
