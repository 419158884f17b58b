/*
 * Drives a Play Billing purchase from launch to server confirmation, and resends purchases whose
 * confirmation never reached the server. purchase launches the extended flow through the
 * interceptor; each failing billing step reports its response code to OnPurchaseCompletedListener,
 * and a bought product goes to sendPaymentRequest. sendPaymentRequest posts the purchase through
 * InAppBillingPaymentManager. On success it marks the purchase notified in PurchaseTracker before
 * informing the lifecycle listener and the caller. recover takes the tracker's unnotified
 * purchases, fetches their SKU details, consumes their tokens and then resends each one.
 */
package chat.meet.date.me.iab.core;

import android.content.Context;
import android.util.Log;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.iab.DateMeIabLifecycleListener;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tr.com.pelmelin.support.iab.ExtendedPurchaseFlowListener;
import tr.com.pelmelin.support.iab.IIabInterceptor;
import tr.com.pelmelin.support.iab.MultipleConsumeListener;
import tr.com.pelmelin.support.iab.PurchaseTracker;

import pelmelin.core.app.VLEventLogger;
import pelmelin.core.volley.CustomJsonRequest;

public class InAppBillingTransactionManager {
    /**
     * Resends purchases the tracker lists as not yet notified. Failures are silent: a non-OK SKU
     * response or a null detail list ends the recovery with no callback.
     */
    public static void recover(final Context context, final IIabInterceptor iabInterceptor, final IabLifeCycleListener iabLifecycleListener) {
        final List<Purchase> purchases = PurchaseTracker.getInstance(context).getNonNotifiedPurchases();
        if (purchases.isEmpty()) return;
        List<String> productIds = new ArrayList<>();
        final List<String> purchaseTokens = new ArrayList<>();
        for (Purchase purchase : purchases) {
            productIds.add(purchase.getSku());
            purchaseTokens.add(purchase.getPurchaseToken());
        }
        iabInterceptor.getSkuDetails(productIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                Log.d("IabInterceptor", String.valueOf(this));
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    if (skuDetailsList != null) {
                        // Payment requests are sent from inside the consume callback whatever
                        // per-token codes it reports, so they go out only after the consume call
                        // answers.
                        iabInterceptor.consumeAll(purchaseTokens, new MultipleConsumeListener() {
                            @Override
                            public void onMultipleConsumeResponse(int[] responseCodes, final String[] tokens) {
                                // Pairs each returned SKU detail with the first purchase of that
                                // SKU, so if two pending purchases share a SKU only the first is
                                // resent.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    Purchase currentPurchase = null;
                                    for (Purchase purchase : purchases) {
                                        if (purchase.getSku().equals(skuDetails.getSku())) {
                                            currentPurchase = purchase;
                                            break;
                                        }
                                    }
                                    if (currentPurchase != null) {
                                        // Recovery passes no caller listener, so only
                                        // iabLifecycleListener learns of the result.
                                        sendPaymentRequest(context, currentPurchase, skuDetails, iabLifecycleListener, null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Overload without extra request parameters, used by recovery.
     */
    private static void sendPaymentRequest(final Context context, final Purchase currentPurchase, final SkuDetails skuDetails, final IabLifeCycleListener iabLifecycleListener, final OnPurchaseCompletedListener listener) {
        sendPaymentRequest(context, currentPurchase, skuDetails, null, iabLifecycleListener, listener);
    }

    private static void sendPaymentRequest(final Context context, final Purchase currentPurchase, final SkuDetails skuDetails, HashMap<String, String> extraParams, final IabLifeCycleListener iabLifecycleListener, final OnPurchaseCompletedListener listener) {
        InAppBillingPaymentManager.sendPaymentRequest("payment/android_payment_dateme", currentPurchase, new CustomJsonRequest.JsonRequestListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, boolean isFromCache, boolean hasBrandNewData) {
                // Marking the purchase notified comes before the listener calls, so the tracker is
                // updated even if a listener throws.
                PurchaseTracker.getInstance(context).purchaseNotifiedToServer(currentPurchase);
                iabLifecycleListener.onPurchased(response, currentPurchase, skuDetails);
                if (listener != null)
                    listener.onServerResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the purchase is not marked notified in
                // PurchaseTracker and the lifecycle listener is not told; only the caller hears,
                // and only when one was given.
                if (listener != null)
                    listener.onNetworkError();
            }
        }, extraParams);
    }

    /**
     * A new DateMeIabLifecycleListener is created for each call and receives the setup and
     * purchase results. onPurchaseCompletedListener has to be non-null, because the failure
     * branches call it without a check.
     */
    public static void purchase(final Context context, IIabInterceptor iabInterceptor, final String productId, final String productType, final HashMap<String, String> extraParams, final OnPurchaseCompletedListener onPurchaseCompletedListener) {
        final DateMeIabLifecycleListener iabNewLifecycleListener = new DateMeIabLifecycleListener();
        iabInterceptor.launchExtendedPurchaseFlow(productType, DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId(), productId, new ExtendedPurchaseFlowListener() {


            @Override
            public void onInitialized(int response) {
                iabNewLifecycleListener.onIabSetupFinished(response);
            }

            @Override
            public void onProductPurchased(final SkuDetails skuDetails, final Purchase purchase) {
                sendPaymentRequest(context, purchase, skuDetails, extraParams, iabNewLifecycleListener, onPurchaseCompletedListener);
            }

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // A failed consume reports its code; an OK consume does nothing here, since the
                // server request starts from onProductPurchased.
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    onPurchaseCompletedListener.onPurchaseFailed(result.getResponseCode());
                    return;
                }

            }

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // The add-to-cart event is logged from the first detail whenever details arrive,
                // even when the response code is not OK.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    VLEventLogger.onAddedToCart(productType, productId, skuDetails.getPriceCurrencyCode(), skuDetails.getPriceAmountMicros());
                }

                if (result.getResponseCode() != BillingResponseCode.OK) {
                    onPurchaseCompletedListener.onPurchaseFailed(result.getResponseCode());
                    return;
                }

            }

            @Override
            public void onLaunchBillingFlowResponse(int response, List<Purchase> purchaseList) {
                // Only non-OK codes reach the caller; the purchase list is not used here.
                if (response != BillingResponseCode.OK) {
                    onPurchaseCompletedListener.onPurchaseFailed(response);
                }
            }

            @Override
            public void onQueryPurchaseResponse(int response, List<Purchase> purchaseList) {
                if (response != BillingResponseCode.OK) {
                    onPurchaseCompletedListener.onPurchaseFailed(response);
                }
            }
        });
    }

    /**
     * Caller-facing outcome of purchase: the server's JSON reply, a failed payment request, or a
     * billing response code other than OK.
     */
    public interface OnPurchaseCompletedListener {
        void onServerResponse(JSONObject response);

        void onNetworkError();

        void onPurchaseFailed(int code);
    }
}
