/*
 * Reads the purchases of one product type from a BillingClient and hands the response code and
 * purchase list to a listener. When execution fails, the same listener receives only the failure
 * code.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import tr.com.pelmelin.support.iab.QueryPurchasesResponseListener;

public class QueryPurchasesTask implements IBillingClientTask {

    private final String mType;
    private final QueryPurchasesResponseListener mListener;

    public QueryPurchasesTask(String type, QueryPurchasesResponseListener listener) {
        mType = type;
        mListener = listener;
    }

    @Override
    public void execute(BillingClient billingClient) {
        final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(mType);
        mListener.onQueryPurchaseResponse(purchasesResult.getResponseCode(),
                purchasesResult.getPurchasesList());
    }

    @Override
    public void notifyExecutionFailed(BillingResult result) {
        // A failure reports a null purchase list, so the listener must handle null as well as an
        // empty list.
        mListener.onQueryPurchaseResponse(result.getResponseCode(), null);
    }

}
