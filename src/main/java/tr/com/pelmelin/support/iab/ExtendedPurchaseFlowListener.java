/*
 * Gathers every callback of the extended purchase flow into one listener: sku details, purchase
 * query, launch, consume and initialization responses, plus a final report of the purchased
 * product.
 */
package tr.com.pelmelin.support.iab;

import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

public interface ExtendedPurchaseFlowListener extends SkuDetailsResponseListener, QueryPurchasesResponseListener,
                LaunchBillingFlowListener, ConsumeResponseListener, InitializationListener {

    void onProductPurchased(SkuDetails skuDetails, Purchase purchase);
}
