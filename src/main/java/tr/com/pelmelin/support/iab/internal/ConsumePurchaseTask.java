/*
 * Holds one consume request for a purchase token and runs it on a BillingClient when execute is
 * called.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

public class ConsumePurchaseTask implements IBillingClientTask {

    private final String mPurchaseToken;
    private final ConsumeResponseListener mListener;

    public ConsumePurchaseTask(String purchaseToken, ConsumeResponseListener listener) {
        mPurchaseToken = purchaseToken;
        mListener = listener;
    }

    @Override
    public void execute(BillingClient client) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(mPurchaseToken).build(), mListener);
    }

    @Override
    public void notifyExecutionFailed(BillingResult billingResult) {
        // Passing the stored token lets listeners that match answers by token, such as
        // MultipleConsumeFlow, count this failure too.
        mListener.onConsumeResponse(billingResult, mPurchaseToken);
    }
}
