/*
 * One deferred billing request: execute runs it on a client, and notifyExecutionFailed reports a
 * failure result to the same listener instead.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public interface IBillingClientTask {
    void execute(BillingClient activeClient);

    void notifyExecutionFailed(BillingResult billingResult);
}
