/*
 * Reacts to billing lifecycle callbacks by sending analytics events and, after a confirmed
 * subscription, switching the app into subscribed mode. Failed setup and consume results are only
 * reported. Purchase results report a success by its SKU and a cancellation as an error. A
 * completed purchase whose response data flags both a subscription and success marks the user
 * subscribed, logs the purchase, reinitializes the ad configuration and restarts the app.
 */
package chat.meet.date.me.iab;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.iab.core.IabLifeCycleListener;
import chat.meet.date.me.iab.subscription.SubscriptionManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;

public class DateMeIabLifecycleListener implements IabLifeCycleListener {
    @Override
    public void onIabSetupFinished(int resultCode) {
        if (resultCode != BillingClient.BillingResponseCode.OK) {
            DateMeApplication.getInstance().sendGAEvent("Subscription", "Initialize", "IabSetup_Error: " + resultCode, 0l);
        }
    }

    @Override
    public void onConsumeFinished(int resultCode, Purchase purchase) {
        if (resultCode != BillingClient.BillingResponseCode.OK) {
            DateMeApplication.getInstance().sendGAEvent("Debug", "InAppBilling", "Consume_Error: " + resultCode, 1l);
        }
    }

    @Override
    public void onIabPurchaseFinished(int resultCode, Purchase purchase) {
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            DateMeApplication.getInstance().sendGAEvent("Subscription", "Payment", purchase.getSku(), 1l);
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            DateMeApplication.getInstance().sendGAEvent("Debug", "InAppBilling", "Purchase_Error: " + resultCode, 1l);
            DateMeApplication.getInstance().sendGAEvent("Subscription", "Payment", "Error: " + resultCode, 1l);
        }
    }

    @Override
    public void onPurchased(JSONObject data, Purchase purchase, SkuDetails skuDetails) {
        // optBoolean yields false for a missing key, so both "subs" and "result" must be present
        // and true before anything below runs.
        if (data.optBoolean("subs")) {
            if (data.optBoolean("result")) {
                SubscriptionManager.setUserSubscribed(true);
                VLEventLogger.onPurchase("subs", purchase.getSku(), skuDetails.getOriginalJson());
                // The ad configuration is reinitialized after the subscribed flag is set and
                // before the application restart.
                VLCoreApplication.getInstance().getAdConfig().reInitialize();
                VLCoreApplication.getInstance().restartApplication();
            }
        }
    }
}
