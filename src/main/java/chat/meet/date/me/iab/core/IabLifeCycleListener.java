/*
 * Callback contract for billing events: the setup result, a purchase the server accepted together
 * with its reply, and consume and purchase-finish results.
 */
package chat.meet.date.me.iab.core;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

public interface IabLifeCycleListener {
    void onIabSetupFinished(int resultCode);

    void onPurchased(JSONObject response, Purchase purchase, SkuDetails skuDetails);

    void onConsumeFinished(int resultCode, Purchase purchase);

    void onIabPurchaseFinished(int resultCode, Purchase purchase);
}
