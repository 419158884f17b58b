/*
 * Chains billing steps into one purchase flow. It initializes the proxy, fetches details for one
 * product, and looks up existing purchases of that product's type. It then starts a new purchase,
 * consumes an owned in-app item, or reports an active subscription. Each step runs inside the
 * previous step's callback and first forwards the raw result to the listener, so the listener sees
 * every answer, but the chain stops quietly when a step is not OK. All steps go through one
 * BillingClientProxy, and an in-app item is reported as purchased only after it has been consumed.
 */
package tr.com.pelmelin.support.iab.internal;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

import tr.com.pelmelin.support.iab.BillingClientProxy;
import tr.com.pelmelin.support.iab.ExtendedPurchaseFlowListener;
import tr.com.pelmelin.support.iab.InitializationListener;
import tr.com.pelmelin.support.iab.LaunchBillingFlowListener;
import tr.com.pelmelin.support.iab.QueryPurchasesResponseListener;

public class ExtendedPurchaseFlow {

    private final BillingClientProxy mBillingClientProxy;

    private String mAccountId;

    public ExtendedPurchaseFlow(BillingClientProxy billingClientProxy) {
        mBillingClientProxy = billingClientProxy;
    }

    /**
     * Returns the first purchase whose SKU equals skuProductId, or null when the list is null or
     * has no match; skuProductId must not be null because equals is called on it.
     */
    private static Purchase getPurchase(List<Purchase> purchases, String skuProductId) {
        if (purchases == null) {
            return null;
        }

        for (Purchase purchase : purchases) {
            if (skuProductId.equals(purchase.getSku())) {
                return purchase;
            }
        }

        return null;
    }

    public void launchExtendedPurchaseFlow(final Activity activity,
                                           String userId,
                                           final String productId,
                                           final ExtendedPurchaseFlowListener listener) {
        // Forwards a null type to the five-argument overload; the type used later for the purchase
        // query comes from the returned SkuDetails, not from this argument.
        launchExtendedPurchaseFlow(activity, userId, null, productId, listener);
    }

    public void launchExtendedPurchaseFlow(final Activity activity,
                                           String userId,
                                           @BillingClient.SkuType final String type,
                                           final String productId,
                                           final ExtendedPurchaseFlowListener listener) {
        initialize(activity, userId, type, productId, listener);
    }

    private void initialize(
            final Activity activity, String userId, final String type, final String productId,
            final ExtendedPurchaseFlowListener listener) {
        mAccountId = userId;
        // The flow continues only when initialization answers OK; any other code is only reported
        // to the listener.
        mBillingClientProxy.initialize(new InitializationListener() {
            @Override
            public void onInitialized(int responseCode) {
                listener.onInitialized(responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    getSkuDetails(activity, type, productId, listener);
                }
            }
        }, userId);
    }

    private void getSkuDetails(final Activity activity,
                               String type,
                               String productId,
                               final ExtendedPurchaseFlowListener listener) {

        // Only one product id is queried, so at most the first returned details entry is used.
        mBillingClientProxy.getSkuDetails(Collections.singletonList(productId), type,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        // A null or empty list ends the flow after the listener has seen it, even
                        // when the response code is OK.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            queryUnconsumedPurchases(activity, skuDetails, listener);
                        }
                    }
                });

    }

    private void queryUnconsumedPurchases(final Activity activity,
                                          final SkuDetails skuDetails,
                                          final ExtendedPurchaseFlowListener listener) {
        // The purchase query uses the type carried by the returned details, not the caller's type,
        // which may be null.
        mBillingClientProxy.queryPurchases(skuDetails.getType(),
                new QueryPurchasesResponseListener() {
                    @Override
                    public void onQueryPurchaseResponse(int responseCode,
                                                        List<Purchase> purchasesList) {
                        listener.onQueryPurchaseResponse(responseCode, purchasesList);
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Purchase purchase = getPurchase(purchasesList, skuDetails.getSku());

                            // No purchase for this SKU starts a new purchase. An in-app item in
                            // PURCHASED state is consumed first, and a subscription in PURCHASED
                            // state is reported at once. A purchase in any other state, such as
                            // pending, ends the flow with no further callback.
                            if (purchase == null) {
                                // Not purchased before, start purchase flow
                                launchBillingFlow(activity, skuDetails, listener);
                            } else if (BillingClient.SkuType.INAPP.equals(skuDetails.getType())
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Previously purchased inapp product which is not consumed yet.
                                // Consume it, then notify the purchase
                                consumePurchase(skuDetails, purchase, listener);
                            } else if (BillingClient.SkuType.SUBS.equals(skuDetails.getType())
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Subscriptions which is in active state.
                                // No need to subscribe again
                                listener.onProductPurchased(skuDetails, purchase);
                            }
                        }
                    }
                });
    }

    private void launchBillingFlow(Activity activity, final SkuDetails skuDetails,
                                   final ExtendedPurchaseFlowListener listener) {
        // Only the first purchase in the update is used: an in-app item is consumed before
        // onProductPurchased, and any other type is reported directly.
        mBillingClientProxy.launchBillingFlow(activity, skuDetails, new LaunchBillingFlowListener() {
            @Override
            public void onLaunchBillingFlowResponse(int responseCode, List<Purchase> purchases) {
                listener.onLaunchBillingFlowResponse(responseCode, purchases);

                // An OK code with a null or empty purchase list ends the flow here.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null
                        && !purchases.isEmpty()) {
                    if (BillingClient.SkuType.INAPP.equals(skuDetails.getType())) {
                        consumePurchase(skuDetails, purchases.get(0), listener);
                    } else {
                        listener.onProductPurchased(skuDetails, purchases.get(0));
                    }
                }
            }
        });
    }

    private void consumePurchase(final SkuDetails skuDetails,
                                 final Purchase purchase,
                                 final ExtendedPurchaseFlowListener listener) {
        // onProductPurchased is called only after the consume answers OK, so a failed consume
        // reaches the listener only through onConsumeResponse.
        mBillingClientProxy.consumePurchase(purchase.getPurchaseToken(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        listener.onConsumeResponse(result, purchaseToken);
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onProductPurchased(skuDetails, purchase);
                        }
                    }
                });
    }

}
