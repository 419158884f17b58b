package tr.com.pelmelin.support.iab;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Simple callback used for queryPurchases action.
 */
public interface QueryPurchasesResponseListener {
    /**
     * Purchases are read only on an OK code; the list may be null.
     */
    void onQueryPurchaseResponse(int responseCode, List<Purchase> purchasesList);
}
