/*
 * Consumes a list of purchase tokens in one batch and reports all results in a single callback
 * once each request has answered.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import java.util.List;

import tr.com.pelmelin.support.iab.BillingClientProxy;
import tr.com.pelmelin.support.iab.MultipleConsumeListener;

public class MultipleConsumeFlow {

    private final BillingClientProxy mBillingClientProxy;

    private final String[] mPurchaseTokens;

    private final MultipleConsumeListener mMultipleConsumeListener;

    /**
     * Counts the answers received; the batch callback fires when this reaches the number of
     * tokens.
     */
    private int mResponseCount;

    /**
     * Index-aligned with mPurchaseTokens; an entry that no answer matches keeps its default of 0.
     */
    private final int[] mResponseCodes;

    private ConsumeResponseListener mSingleConsumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String purchaseToken) {
            // The lock keeps each code write and count update together if answers arrive
            // concurrently.
            synchronized (mResponseCodes) {
                // Answers are matched by token, so with duplicate tokens only the first index is
                // written, though each answer still raises the count.
                for (int i = 0; i < mPurchaseTokens.length; i++) {
                    if (mPurchaseTokens[i].equals(purchaseToken)) {
                        mResponseCodes[i] = result.getResponseCode();
                        break;
                    }
                }
                ++mResponseCount;
                // With an empty token list no consume is issued, so this point is never reached
                // and the batch callback is never made.
                if (mResponseCount == mResponseCodes.length) {
                    mMultipleConsumeListener
                            .onMultipleConsumeResponse(mResponseCodes, mPurchaseTokens);
                }
            }
        }
    };

    public MultipleConsumeFlow(BillingClientProxy billingClientProxy,
                               List<String> purchaseTokens,
                               MultipleConsumeListener multipleConsumeListener) {
        mBillingClientProxy = billingClientProxy;
        mPurchaseTokens = new String[purchaseTokens.size()];
        purchaseTokens.toArray(mPurchaseTokens);
        mMultipleConsumeListener = multipleConsumeListener;
        mResponseCount = 0;
        mResponseCodes = new int[mPurchaseTokens.length];
    }

    public void consumeAll() {
        // Issues every consume at once without waiting; the shared listener collects the answers
        // in whatever order they arrive.
        for (String purchaseToken : mPurchaseTokens) {
            mBillingClientProxy.consumePurchase(purchaseToken, mSingleConsumeListener);
        }
    }

}
