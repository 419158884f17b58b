// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, v3 API shape).
// There is no Play Store here: it connects at once, describes any sku by a fixed rule (SkuDetails),
// owns nothing, and every purchase flow ends unpaid (USER_CANCELED). Only test code may set
// testPurchasesSucceed to get a purchase instead.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /** For tests only: when true, launchBillingFlow ends with a purchase. App code never sets it. */
    public static volatile boolean testPurchasesSucceed;

    /**
     * Holds only some of the real codes; others such as ITEM_ALREADY_OWNED and ITEM_NOT_OWNED are
     * absent, since this stub never returns them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
        String SUBSCRIPTIONS_ON_VR = "subscriptionsOnVr";
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here; the real builder's build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real builder throws when no listener is set; here a null listener is accepted, and
         * purchase updates are then dropped.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        packageName = context.getPackageName();
        purchasesUpdatedListener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * onBillingServiceDisconnected is never called here, while the real client calls it when its
     * link to the Play service drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // A phone, not a VR headset.
        boolean vr = FeatureType.IN_APP_ITEMS_ON_VR.equals(feature) || FeatureType.SUBSCRIPTIONS_ON_VR.equals(feature);
        return result(vr ? BillingResponseCode.FEATURE_NOT_SUPPORTED : BillingResponseCode.OK);
    }

    /** Answers each asked id whose type (SkuDetails.typeOf) is the asked type. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> list = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    if (SkuDetails.typeOf(sku).equals(params.getSkuType())) {
                        list.add(SkuDetails.of(sku));
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike the real client.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final List<Purchase> purchases;
        final int code;
        if (testPurchasesSucceed) {
            purchases = Collections.singletonList(testPurchase(params));
            code = BillingResponseCode.OK;
        } else {
            purchases = null;
            code = BillingResponseCode.USER_CANCELED;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(code), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    private Purchase testPurchase(BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            String token = UUID.randomUUID().toString();
            json.put("orderId", "GPA.TEST-" + token.substring(0, 8));
            json.put("packageName", packageName);
            json.put("productId", params.getSkuDetails().getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("acknowledged", false);
            if (params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nothing is owned: purchases are never kept here. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<Purchase>());
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(connected ? BillingResponseCode.OK
                        : BillingResponseCode.SERVICE_DISCONNECTED), connected ? new ArrayList<PurchaseHistoryRecord>() : null);
            }
        });
    }

    /**
     * Any token, even one never bought, is consumed with OK; the real service answers with an
     * error for a token it does not own.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(connected ? BillingResponseCode.OK
                        : BillingResponseCode.SERVICE_DISCONNECTED), params.getPurchaseToken());
            }
        });
    }

    /**
     * Acknowledges any token with OK in the same way.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(connected ? BillingResponseCode.OK
                        : BillingResponseCode.SERVICE_DISCONNECTED));
            }
        });
    }
}
