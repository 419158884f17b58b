package tr.com.pelmelin.support.iab;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Billing operations bound to a host. Every query answers through its listener rather than a
 * return value; only the feature checks are synchronous.
 */
public interface IIabInterceptor {

    /**
     * Releases billing resources held for the host; no further calls are expected afterwards.
     */
    void onDestroy();

    /**
     * Try to connect to billing client to get sku details, and purchases.
     */
    void initialize();

    /**
     * Try to connect and initialize billing client.
     *
     * @param listener    - a listener to get initialization result of iab-service
     * @param obfuscatedUserId - represents user id to bind purchase information.
     */
    void initialize(InitializationListener listener, String obfuscatedUserId);

    /**
     * type is a BillingClient.SkuType value such as "inapp" or "subs".
     */
    void getSkuDetails(List<String> productIdList,
                       String type, SkuDetailsResponseListener listener);

    /**
     * Overload without a type; which type is used is left to the implementation.
     */
    void getSkuDetails(List<String> productIdList, SkuDetailsResponseListener listener);

    void launchBillingFlow(SkuDetails skuDetails, LaunchBillingFlowListener listener);

    void queryPurchases(String type, QueryPurchasesResponseListener listener);

    void queryPurchases(QueryPurchasesResponseListener listener);

    void consumePurchase(String purchaseToken, ConsumeResponseListener listener);

    void consumeAll(List<String> purchaseTokens, MultipleConsumeListener listener);

    void queryPurchaseHistory(String type, PurchaseHistoryResponseListener listener);

    void queryPurchaseHistory(PurchaseHistoryResponseListener listener);

    /**
     * Query sku information with productId, and type ("inapp" or "subs").<br/><br/> After
     * <i>sku-details</i> is got, <i>purchases</i> is queried to check that product is purchased
     * or not. After getting them,
     * <ol> <li>if product not purchased, start purchasing flow</li> <li>if product is purchased,
     * it's type is "inapp" and it's in purchased state, then consume it, and if consume
     * operation is successful, call {@link ExtendedPurchaseFlowListener#onProductPurchased}</li>
     * <li>if product is purchased, it's type is "subs" and it's in purchased state, then call
     * {@link ExtendedPurchaseFlowListener#onProductPurchased}</li>
     * </ol>
     *
     * @param type      Could be "inapp" or "subs"
     * @param productId ProductId which is got from markets
     * @param listener  Callback listener whose methods are called during the execution of the
     *                  flow
     */
    void launchExtendedPurchaseFlow(String type, String userId, String productId,
                                    ExtendedPurchaseFlowListener listener);

    /**
     * Parameter order differs from the four-argument overload: here productId comes first, there
     * type, userId, productId.
     */
    void launchExtendedPurchaseFlow(String productId, String userId, ExtendedPurchaseFlowListener listener);


    /* Functionality */
    boolean isSubscriptionsSupported();

    boolean isSubscriptionsUpdateSupported();

    boolean isSubscriptionsOnVrSupported();

    boolean isInAppItemsOnVrSupported();

    /**
     * Check whether the billing feature requested is supported.
     *
     * @param feature an identifier for billing feature being requested.
     * @return response code
     * <ul>
     * <li>Returns FEATURE_SUPPORTED if billing feature is supported.</li>
     * <li>Returns FEATURE_NOT_SUPPORTED if billing feature is not supported.</li>
     * <li>Returns SERVICE_DISCONNECTED if the service is disconnected.</li>
     * </ul>
     */
    int isFeatureSupported(String feature);

    void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener);


}
