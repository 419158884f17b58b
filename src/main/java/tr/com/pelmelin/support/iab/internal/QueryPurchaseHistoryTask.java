/*
 * Runs a purchase-history query of one type on a BillingClient and passes the records to the
 * caller's listener.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

public class QueryPurchaseHistoryTask implements IBillingClientTask {


    private final String mType;

    private final PurchaseHistoryResponseListener mListener;

    public QueryPurchaseHistoryTask(String type, PurchaseHistoryResponseListener listener) {
        mType = type;
        mListener = listener;
    }

    @Override
    public void execute(BillingClient client) {
        // Results pass through an inner listener that forwards both arguments unchanged to the
        // stored one.
        client.queryPurchaseHistoryAsync(mType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> purchasesList) {
                mListener.onPurchaseHistoryResponse(billingResult, purchasesList);
            }
        });
    }

    @Override
    public void notifyExecutionFailed(BillingResult billingResult) {
        // A failure gives the result with a null record list, so listeners must handle null.
        mListener.onPurchaseHistoryResponse(billingResult, null);
    }
}
