/*
 * Holds a product-details query for a list of SKUs and a type, and runs it on a BillingClient when
 * executed.
 */
package tr.com.pelmelin.support.iab.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class GetSkuDetailsTask implements IBillingClientTask{

    private final List<String> mSkuList;

    private final String mType;

    private final SkuDetailsResponseListener mListener;

    public GetSkuDetailsTask(
            List<String> skuList,
            String type,
            SkuDetailsResponseListener listener) {
        mSkuList = skuList;
        mType = type;
        mListener = listener;
    }

    @Override
    public void execute(BillingClient client) {
        // The SKU list and type go straight into the params, and the results come back through the
        // stored listener.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(mSkuList)
                        .setType(mType)
                        .build(),
                mListener);
    }

    @Override
    public void notifyExecutionFailed(BillingResult billingResult) {
        // A null details list marks failure, so listeners must check for null before reading
        // entries, as ExtendedPurchaseFlow does.
        mListener.onSkuDetailsResponse(billingResult, null);
    }
}
