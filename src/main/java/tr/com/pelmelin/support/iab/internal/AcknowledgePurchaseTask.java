/*
 * Wraps one acknowledge request for a purchase token so it can run later on a BillingClient. The
 * result goes to the same listener whether the request runs or fails before running.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class AcknowledgePurchaseTask implements IBillingClientTask {

    private final String mPurchaseToken;

    private final AcknowledgePurchaseResponseListener mListener;

    public AcknowledgePurchaseTask(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        mPurchaseToken = purchaseToken;
        mListener = listener;
    }

    @Override
    public void execute(BillingClient client) {
        // The stored listener is handed straight to the client, which calls it with the outcome.
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(mPurchaseToken).build(), mListener);
    }

    @Override
    public void notifyExecutionFailed(BillingResult billingResult) {
        // A failure is reported through the same callback as a success, so callers handle both in
        // one place.
        mListener.onAcknowledgePurchaseResponse(billingResult);
    }
}
