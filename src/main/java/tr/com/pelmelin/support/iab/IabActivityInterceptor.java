/*
 * Implements the billing interface for one activity by forwarding each call to a
 * BillingClientProxy built from that activity. Calls that open purchase screens also pass the
 * activity from getActivity(). The other calls only pass their arguments through.
 * isFeatureSupported reduces the proxy's result object to its response code. onDestroy destroys
 * the proxy before the base class teardown runs.
 */
package tr.com.pelmelin.support.iab;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import tr.com.pelmelin.support.app.interceptor.BaseActivityInterceptor;

public class IabActivityInterceptor extends BaseActivityInterceptor<Activity> implements IIabInterceptor {

    /**
     * Created once in the constructor and used by every override; nothing else assigns it.
     */
    private BillingClientProxy mProxy;

    /**
     * The proxy is built from the same activity that is handed to the base class, so both refer to
     * one activity.
     */
    public IabActivityInterceptor(Activity activity) {
        super(activity);
        mProxy = new BillingClientProxy(activity);
    }

    @Override
    public void onDestroy() {
        // The proxy is destroyed first, then the base class runs its own teardown.
        mProxy.destroy();
        super.onDestroy();
    }

    @Override
    public void initialize() {
        mProxy.initialize();
    }

    @Override
    public void initialize(InitializationListener listener, String userId) {
        mProxy.initialize(listener, userId);
    }

    @Override
    public void getSkuDetails(List<String> productIdList, String type, SkuDetailsResponseListener listener) {
        mProxy.getSkuDetails(productIdList, type, listener);
    }

    @Override
    public void getSkuDetails(List<String> productIdList, SkuDetailsResponseListener listener) {
        mProxy.getSkuDetails(productIdList, listener);
    }

    @Override
    public void launchBillingFlow(SkuDetails skuDetails, LaunchBillingFlowListener listener) {
        // The activity is read from the base class at call time rather than kept in this class.
        mProxy.launchBillingFlow(getActivity(), skuDetails, listener);
    }

    @Override
    public void queryPurchases(String type, QueryPurchasesResponseListener listener) {
        mProxy.queryPurchases(type, listener);
    }

    @Override
    public void queryPurchases(QueryPurchasesResponseListener listener) {
        mProxy.queryPurchases(listener);
    }

    @Override
    public void consumePurchase(String purchaseToken, ConsumeResponseListener listener) {
        mProxy.consumePurchase(purchaseToken, listener);
    }

    @Override
    public void consumeAll(List<String> purchaseTokens, MultipleConsumeListener listener) {
        mProxy.consumeAll(purchaseTokens, listener);
    }

    @Override
    public void queryPurchaseHistory(String type, PurchaseHistoryResponseListener listener) {
        mProxy.queryPurchaseHistory(type, listener);
    }

    @Override
    public void queryPurchaseHistory(PurchaseHistoryResponseListener listener) {
        mProxy.queryPurchaseHistory(listener);
    }

    @Override
    public void launchExtendedPurchaseFlow(String type, String userId, String productId, ExtendedPurchaseFlowListener listener) {
        // The argument order changes here: the interface takes type, userId, productId, but the
        // proxy receives activity, userId, type, productId.
        mProxy.launchExtendedPurchaseFlow(getActivity(), userId, type, productId, listener);
    }

    @Override
    public void launchExtendedPurchaseFlow(String productId, String userId, ExtendedPurchaseFlowListener listener) {
        // Without a type, the proxy's four-argument overload is used, and the type choice is left
        // to it.
        mProxy.launchExtendedPurchaseFlow(getActivity(), userId, productId, listener);
    }

    @Override
    public boolean isSubscriptionsSupported() {
        return mProxy.isSubscriptionsSupported();
    }

    @Override
    public boolean isSubscriptionsUpdateSupported() {
        return mProxy.isSubscriptionsUpdateSupported();
    }

    @Override
    public boolean isSubscriptionsOnVrSupported() {
        return mProxy.isSubscriptionsOnVrSupported();
    }

    @Override
    public boolean isInAppItemsOnVrSupported() {
        return mProxy.isInAppItemsOnVrSupported();
    }

    @Override
    public int isFeatureSupported(String feature) {
        // The proxy returns a BillingResult, and only its response code is passed back, so its
        // debug message is dropped.
        return mProxy.isFeatureSupported(feature).getResponseCode();
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        mProxy.acknowledgePurchase(purchaseToken, listener);
    }


}
