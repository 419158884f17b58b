/*
 * Wraps a Play Billing BillingClient so callers can request operations without managing the
 * connection. Each request becomes an IBillingClientTask handed to addTask. addTask runs the task
 * at once when connected, queues it and starts connecting when disconnected, and fails it with
 * ERROR when closed. The setup callback drains the queue: it runs the tasks on success or fails
 * each one with the response code, after first answering the queued InitializationListeners.
 * Purchase results arrive through one PurchasesUpdatedListener. It records each purchase in
 * PurchaseTracker and routes the result to the single listener slot filled by the latest
 * launchBillingFlow. Queries without a sku type fetch in-app items first, then subscriptions, and
 * merge the lists.
 */
package tr.com.pelmelin.support.iab;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tr.com.pelmelin.support.iab.internal.AcknowledgePurchaseTask;
import tr.com.pelmelin.support.iab.internal.ConsumePurchaseTask;
import tr.com.pelmelin.support.iab.internal.ExtendedPurchaseFlow;
import tr.com.pelmelin.support.iab.internal.GetSkuDetailsTask;
import tr.com.pelmelin.support.iab.internal.IBillingClientTask;
import tr.com.pelmelin.support.iab.internal.LaunchBillingFlowTask;
import tr.com.pelmelin.support.iab.internal.MultipleConsumeFlow;
import tr.com.pelmelin.support.iab.internal.QueryPurchaseHistoryTask;
import tr.com.pelmelin.support.iab.internal.QueryPurchasesTask;

public class BillingClientProxy {

    /**
     * Built once, from the application context, so the proxy does not hold on to an activity.
     */
    private final BillingClient mBillingClient;

    private final PurchaseTracker mPurchaseTracker;

    /**
     * Holds a BillingConnectionState value. As an int field it starts at 0, which is DISCONNECTED,
     * so the first addTask or initialize starts a connection.
     */
    private int mConnectionState;

    /**
     * Passed to every LaunchBillingFlowTask. It is replaced only by a non-empty id, so a later
     * initialize with null or "" keeps the earlier one.
     */
    private String mAccountId;

    /**
     * Together with mPendingPurchaseListener, this forms one slot for the purchase in progress. A
     * launch task fills it when it executes or fails, and getPurchaseListener empties it when the
     * listener is handed out. A second launch overwrites the first.
     */
    private String mPendingPurchaseSku;

    private LaunchBillingFlowListener mPendingPurchaseListener;

    private final BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            // This is the same lock addTask holds. A task added concurrently therefore waits and
            // then sees the new state, instead of slipping into the queue after it has been
            // drained.
            synchronized (mPendingTasks) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mConnectionState = BillingConnectionState.CONNECTED;
                    notifyInitializationResponse(billingResult.getResponseCode());
                    // Initialization listeners hear OK before the queued tasks run, in queue
                    // order.
                    performPendingTasks();
                } else {
                    mConnectionState = BillingConnectionState.DISCONNECTED;
                    notifyInitializationResponse(billingResult.getResponseCode());
                    // The state goes back to DISCONNECTED, so the next addTask queues its task and
                    // tries to connect again.
                    dispatchErrorToPendingTasks(billingResult.getResponseCode());
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            synchronized (mPendingTasks) {
                mConnectionState = BillingConnectionState.DISCONNECTED;
                notifyInitializationResponse(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
                // Queued tasks fail with SERVICE_DISCONNECTED. Later requests trigger a fresh
                // connection through addTask.
                dispatchErrorToPendingTasks(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        }
    };

    /**
     * Listeners waiting for the outcome of a connection attempt. Each is answered once and then
     * removed.
     */
    private final Queue<InitializationListener> mPendingInitializationListeners = new LinkedList<>();

    /**
     * FIFO queue of tasks waiting for the connection. It also serves as the lock around the
     * connection state in addTask and the callbacks.
     */
    private final Queue<IBillingClientTask> mPendingTasks = new LinkedList<>();

    public BillingClientProxy(Context context) {
        mPurchaseTracker = PurchaseTracker.getInstance(context);
        final BillingClient.Builder builder = BillingClient.newBuilder(context.getApplicationContext());
        // Pending purchases have to be enabled on the builder before build() for the billing
        // library to create the client.
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                LaunchBillingFlowListener launchBillingFlowListener = null;
                // Every purchase is tracked, but only the first purchase whose sku matches the
                // pending one takes the listener, which also empties the slot. For example, with
                // purchases [A, B] and pending sku B, A finds nothing and B gets the listener.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        mPurchaseTracker.onProductPurchased(purchase);
                        if (launchBillingFlowListener == null) {
                            launchBillingFlowListener = getPurchaseListener(purchase.getSku());
                        }
                    }
                } else {
                    // This branch covers errors and also an OK result with a null list. The null
                    // sku matches any pending purchase, so the waiting listener receives the code.
                    launchBillingFlowListener = getPurchaseListener(null);
                }
                // When no launch is pending, the update is only recorded in PurchaseTracker.
                if (launchBillingFlowListener != null) {
                    launchBillingFlowListener.onLaunchBillingFlowResponse(billingResult.getResponseCode(), purchases);
                }
            }
        });
        mBillingClient = builder.build();
    }

    public void initialize() {
        initialize(null, null);
    }

    /**
     * Holds the object's own lock. The listener is queued first and then answered according to the
     * state: DISCONNECTED starts a connection and waits for the callback, CONNECTED answers OK at
     * once, and CLOSED answers ERROR. In CONNECTING, the listener waits in the queue for the setup
     * callback.
     */
    public synchronized void initialize(@Nullable final InitializationListener initializationListener, @Nullable final String accountId) {
        registerInitializationListener(initializationListener);
        if (mConnectionState == BillingConnectionState.DISCONNECTED) {
            mConnectionState = BillingConnectionState.CONNECTING;
            mBillingClient.startConnection(mBillingClientStateListener);
        } else if (mConnectionState == BillingConnectionState.CONNECTED) {
            notifyInitializationResponse(BillingClient.BillingResponseCode.OK);
        } else if (mConnectionState == BillingConnectionState.CLOSED) {
            notifyInitializationResponse(BillingClient.BillingResponseCode.ERROR);
        }

        if (accountId != null && !accountId.equals("")) {
            mAccountId = accountId;
        }
    }

    public void getSkuDetails(@NonNull List<String> skusList,
                              @Nullable String skuType,
                              @NonNull SkuDetailsResponseListener listener) {
        // A null type switches to the overload that combines in-app and subscription details.
        if (skuType == null) {
            getSkuDetails(skusList, listener);
        } else {
            addTask(new GetSkuDetailsTask(skusList, skuType, listener));
        }
    }

    public void getSkuDetails(@NonNull final List<String> skusList,
                              @NonNull final SkuDetailsResponseListener listener) {
        getSkuDetails(skusList, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable final List<SkuDetails> inAppSkuDetails) {
                // Subscription details are requested only after in-app details succeed and the
                // device reports subscription support. Otherwise the in-app result is forwarded
                // with its code alone. For example, on a device without subscriptions, the caller
                // gets the in-app list with OK.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        inAppSkuDetails != null && isSubscriptionsSupported()) {
                    getSkuDetails(skusList, BillingClient.SkuType.SUBS, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> subsSkuDetails) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                    subsSkuDetails != null) {
                                // The merged list puts in-app items first and is reported under a
                                // newly built OK result.
                                List<SkuDetails> subsAndInAppSkuDetails = new ArrayList<>();
                                subsAndInAppSkuDetails.addAll(inAppSkuDetails);
                                subsAndInAppSkuDetails.addAll(subsSkuDetails);
                                listener.onSkuDetailsResponse(BillingResult
                                        .newBuilder()
                                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                                        .build(), subsAndInAppSkuDetails);
                            } else {
                                // If the subscription query fails, the in-app details are dropped.
                                // The caller gets the subscription code and list, and the list may
                                // be null.
                                listener.onSkuDetailsResponse(BillingResult
                                        .newBuilder()
                                        .setResponseCode(billingResult.getResponseCode())
                                        .build(), subsSkuDetails);
                            }
                        }
                    });
                } else {
                    listener.onSkuDetailsResponse(BillingResult
                            .newBuilder()
                            .setResponseCode(billingResult.getResponseCode())
                            .build(), inAppSkuDetails);
                }
            }
        });
    }

    public void launchBillingFlow(@NonNull final Activity activity, @NonNull final SkuDetails skuDetails,
                                  @NonNull final LaunchBillingFlowListener listener) {
        // Hands the task's response to the listener currently registered for this sku.
        final LaunchBillingFlowListener skuListener = new LaunchBillingFlowListener() {
            @Override
            public void onLaunchBillingFlowResponse(int responseCode, List<Purchase> purchases) {
                // Looks up the slot when the task reports back, which empties it. If
                // PurchasesUpdatedListener has already taken the listener, nothing is called here.
                LaunchBillingFlowListener pendingListener = getPurchaseListener(skuDetails.getSku());
                if (pendingListener != null) {
                    pendingListener.onLaunchBillingFlowResponse(responseCode, purchases);
                }
            }
        };
        // The caller's listener is not stored when the request is made. The task stores it just
        // before it executes or fails, so a task still waiting in the queue does not replace the
        // pending listener.
        addTask(new LaunchBillingFlowTask(activity, skuDetails, mAccountId, skuListener) {

            @Override
            public void execute(BillingClient billingClient) {
                // The listener is stored before the flow starts, so the purchase update that
                // follows can find it by sku.
                setPurchaseListener(skuDetails.getSku(), listener);
                super.execute(billingClient);
            }

            @Override
            public void notifyExecutionFailed(BillingResult billingResult) {
                // The listener is also stored on failure, so a lookup by this sku while the
                // failure is reported finds the caller's listener and empties the slot.
                setPurchaseListener(skuDetails.getSku(), listener);
                super.notifyExecutionFailed(billingResult);
            }
        });
    }

    public void queryPurchases(@Nullable String skuType, @NonNull QueryPurchasesResponseListener listener) {
        if (skuType == null) {
            queryPurchases(listener);
        } else {
            addTask(new QueryPurchasesTask(skuType, listener));
        }
    }

    public void queryPurchases(@NonNull final QueryPurchasesResponseListener listener) {
        // Unlike getSkuDetails, this asks for subscriptions without checking support. A failure at
        // either step gives the caller that step's code and a null list.
        queryPurchases(BillingClient.SkuType.INAPP, new QueryPurchasesResponseListener() {
            @Override
            public void onQueryPurchaseResponse(int responseCode, @Nullable final List<Purchase> inAppPurchases) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases(BillingClient.SkuType.SUBS, new QueryPurchasesResponseListener() {
                        @Override
                        public void onQueryPurchaseResponse(int responseCode, @Nullable List<Purchase> subsPurchases) {
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                // Null lists count as empty. In-app purchases come first in the
                                // merged list.
                                List<Purchase> subsAndInAppPurchases = new ArrayList<>();
                                if (inAppPurchases != null) {
                                    subsAndInAppPurchases.addAll(inAppPurchases);
                                }
                                if (subsPurchases != null) {
                                    subsAndInAppPurchases.addAll(subsPurchases);
                                }
                                listener.onQueryPurchaseResponse(
                                        BillingClient.BillingResponseCode.OK,
                                        subsAndInAppPurchases);
                            } else {
                                listener.onQueryPurchaseResponse(
                                        responseCode,
                                        null);
                            }

                        }
                    });
                } else {
                    listener.onQueryPurchaseResponse(responseCode, null);
                }
            }
        });
    }

    public void consumePurchase(@NonNull String purchaseToken, @NonNull ConsumeResponseListener listener) {
        // Queued or run like every other request, depending on the connection state.
        addTask(new ConsumePurchaseTask(purchaseToken, listener));
    }

    public void acknowledgePurchase(@NonNull String purchaseToken, @NonNull AcknowledgePurchaseResponseListener listener) {
        addTask(new AcknowledgePurchaseTask(purchaseToken, listener));
    }

    public void consumeAll(List<String> products, MultipleConsumeListener listener) {
        // Delegates to MultipleConsumeFlow, giving it this proxy for its requests.
        new MultipleConsumeFlow(this, products, listener).consumeAll();
    }

    public void queryPurchaseHistory(@Nullable String skuType, @NonNull PurchaseHistoryResponseListener listener) {
        if (skuType == null) {
            queryPurchaseHistory(listener);
        } else {
            addTask(new QueryPurchaseHistoryTask(skuType, listener));
        }
    }

    public void queryPurchaseHistory(@NonNull final PurchaseHistoryResponseListener listener) {
        // Follows the same pattern as queryPurchases: in-app history first, then subscriptions,
        // with either failure reported with a null list.
        queryPurchaseHistory(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(final BillingResult billingResult, @Nullable final List<PurchaseHistoryRecord> inAppPurchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchaseHistory(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> subsPurchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<PurchaseHistoryRecord> subsAndInAppPurchases = new ArrayList<>();
                                if (inAppPurchases != null) {
                                    subsAndInAppPurchases.addAll(inAppPurchases);
                                }
                                if (subsPurchases != null) {
                                    subsAndInAppPurchases.addAll(subsPurchases);
                                }
                                listener.onPurchaseHistoryResponse(BillingResult
                                        .newBuilder()
                                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                                        .build(), subsAndInAppPurchases);
                            } else {
                                listener.onPurchaseHistoryResponse(BillingResult
                                        .newBuilder()
                                        .setResponseCode(billingResult.getResponseCode())
                                        .build(), null);
                            }
                        }
                    });
                } else {
                    listener.onPurchaseHistoryResponse(BillingResult
                            .newBuilder()
                            .setResponseCode(billingResult.getResponseCode())
                            .build(), null);
                }
            }
        });
    }

    public void launchExtendedPurchaseFlow(Activity activity, String skuType, String oldSku,
                                           String emailAddress, ExtendedPurchaseFlowListener
                                                   extendedPurchaseFlowListener) {
        // A new ExtendedPurchaseFlow is created for each call and issues its requests through this
        // proxy.
        new ExtendedPurchaseFlow(this).launchExtendedPurchaseFlow(activity, skuType, oldSku,
                emailAddress, extendedPurchaseFlowListener);
    }

    public void launchExtendedPurchaseFlow(Activity activity, String skuType, String oldSku,
                                           ExtendedPurchaseFlowListener extendedPurchaseFlowListener) {
        new ExtendedPurchaseFlow(this).launchExtendedPurchaseFlow(activity, skuType,
                oldSku, extendedPurchaseFlowListener);
    }

    public boolean isSubscriptionsSupported() {
        // Feature checks call the client directly, bypassing addTask. They therefore neither wait
        // for nor start a connection.
        return isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public boolean isSubscriptionsUpdateSupported() {
        return isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public boolean isSubscriptionsOnVrSupported() {
        return isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_ON_VR).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public boolean isInAppItemsOnVrSupported() {
        return isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public BillingResult isFeatureSupported(String feature) {
        return mBillingClient.isFeatureSupported(feature);
    }

    public void destroy() {
        // Ends the underlying client connection.
        mBillingClient.endConnection();
    }

    private void addTask(IBillingClientTask task) {
        synchronized (mPendingTasks) {
            // Example: with the state at CONNECTING, a new task only joins the queue and runs once
            // onBillingSetupFinished reports OK.
            switch (mConnectionState) {
                case BillingConnectionState.DISCONNECTED:
                    mPendingTasks.add(task);
                    // initialize moves the state to CONNECTING, so tasks added before setup
                    // finishes are queued without starting a second connection.
                    initialize();
                    break;
                case BillingConnectionState.CONNECTING:
                    mPendingTasks.add(task);
                    break;
                case BillingConnectionState.CONNECTED:
                    // Runs on the caller's thread while the queue lock is held.
                    task.execute(mBillingClient);
                    break;
                case BillingConnectionState.CLOSED:
                    // In the CLOSED state, nothing is queued and the task fails right away with
                    // ERROR.
                    task.notifyExecutionFailed(BillingResult
                            .newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .build());
                    break;
            }
        }
    }

    private void notifyInitializationResponse(int responseCode) {
        synchronized (mPendingInitializationListeners) {
            // Each listener is removed as it is answered. A caller that wants a later result must
            // register again through initialize.
            while (!mPendingInitializationListeners.isEmpty()) {
                mPendingInitializationListeners.poll().onInitialized(responseCode);
            }
        }
    }

    private void registerInitializationListener(@Nullable InitializationListener initializationListener) {
        if (initializationListener != null) {
            synchronized (mPendingInitializationListeners) {
                mPendingInitializationListeners.add(initializationListener);
            }
        }
    }

    private void performPendingTasks() {
        synchronized (mPendingTasks) {
            while (!mPendingTasks.isEmpty()) {
                // Tasks run in the order they were added.
                mPendingTasks.poll().execute(mBillingClient);
            }
        }
    }

    private void dispatchErrorToPendingTasks(int errorCode) {
        synchronized (mPendingTasks) {
            while (!mPendingTasks.isEmpty()) {
                mPendingTasks.poll().notifyExecutionFailed(BillingResult
                        .newBuilder()
                        .setResponseCode(errorCode)
                        .build());
            }
        }
    }

    private void setPurchaseListener(String sku, LaunchBillingFlowListener listener) {
        mPendingPurchaseSku = sku;
        mPendingPurchaseListener = listener;
    }

    private LaunchBillingFlowListener getPurchaseListener(String sku) {
        // Lookup rules: an empty slot yields null. A null sku, used on the error path, or an equal
        // sku takes the listener and empties the slot. A different sku yields null and leaves the
        // slot alone. For example, with "gold" pending, asking for "silver" leaves "gold" in
        // place.
        if (mPendingPurchaseSku == null) {
            return null;
        } else if (sku == null || sku.equals(mPendingPurchaseSku)) {
            LaunchBillingFlowListener result = mPendingPurchaseListener;
            mPendingPurchaseSku = null;
            mPendingPurchaseListener = null;
            return result;
        } else {
            return null;
        }
    }
}
