/*
 * Loads a server list of store products, fills it with Google Play price data, and runs purchases
 * and free claims, reporting each completed purchase to a payment URL. loadFirstPage starts
 * billing setup once and fetches the list; the reply handler builds models, queries SKU details
 * and then owned purchases, sets prices, and consumes or reports leftover purchases before
 * publishing the models. A purchase starts in purchase(activity, position), which either launches
 * the billing flow or calls a claim URL. Three shared flags set the order: mSetupDone gates reply
 * handling, mRefreshWhenIabHelperConnected replays a reply that came before setup finished, and
 * mPostponeRefresh holds the view refresh until the server answers a payment report.
 */
package chat.meet.date.me.iab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.iab.coin.CoinInAppBillingWarehouse;
import chat.meet.date.me.iab.coin.CoinModel;
import chat.meet.date.me.iab.core.IabLifeCycleListener;
import chat.meet.date.me.iab.core.InAppBillingModel;
import chat.meet.date.me.iab.core.InAppBillingPaymentManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.support.iab.IIabInterceptor;
import tr.com.pelmelin.support.iab.InitializationListener;
import tr.com.pelmelin.support.iab.LaunchBillingFlowListener;
import tr.com.pelmelin.support.iab.MultipleConsumeListener;
import tr.com.pelmelin.support.iab.PurchaseTracker;
import tr.com.pelmelin.support.iab.QueryPurchasesResponseListener;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.volley.CustomJsonRequest.JsonRequestListener;
import pelmelin.core.warehouse.base.BaseWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;

/**
 * Generic over the product model so that a subclass such as the coin warehouse can reuse the
 * billing flow with its own model type and reply parser.
 */
public class InAppBillingWarehouse<T extends InAppBillingModel> extends BaseWarehouse<T> {

    /**
     * Models currently shown, refilled in place after each successful refresh; it is the list
     * handed to ListAdBoard in the constructor, and isInitialized reads its size.
     */
    protected final List<T> billingModels;
    /**
     * Receives raw billing lifecycle events (setup, purchase, consume, server payment result),
     * separate from the Listener events sent through mListeners.
     */
    private final IabLifeCycleListener listener;
    private final String mFetchUrl;
    /**
     * Endpoint that each purchase is reported to; the constructor fills it from its refreshUrl
     * argument.
     */
    private final String mPaymentUrl;
    private ObjectBuilder<T> builder;
    private IIabInterceptor mIabInterceptor;
    private ListAdBoard<T> adBoard;

    /**
     * Details from the latest product query only; getSkuDetails searches this list, so a purchase
     * whose SKU was not in the last query finds no details.
     */
    private List<SkuDetails> mSkuDetails;
    /**
     * Set once the billing client reports OK, and never reset here; reply handlers only process
     * products while it is true.
     */
    private boolean mSetupDone;
    /**
     * Remembers that a server reply arrived before setup finished, so the setup callback can run
     * refreshData again.
     */
    private boolean mRefreshWhenIabHelperConnected;
    /**
     * True only until the first loadFirstPage, so billing initialization is requested once per
     * instance.
     */
    private boolean mShouldStartSetup;
    /**
     * While true, a payment report or consume is in flight and view refresh is deferred; new
     * server replies are dropped. Cleared by handlePaymentResponse or by a consume round in which
     * nothing succeeded.
     */
    private boolean mPostponeRefresh;
    private String subscriptonInfoText;

    /**
     * Previous product ids gathered from the coin reply, used for a second price query that fills
     * each model's old price.
     */
    private List<String> oldSkuIds;

    /**
     * Extra parameters sent with every payment report; null until setPaymentParams is called.
     */
    private HashMap<String, String> paymentParams;

    /**
     * Handles the result of billing setup, which loadFirstPage starts.
     */
    private InitializationListener mInitializationListener = new InitializationListener() {
        @Override
        public void onInitialized(int responseCode) {
            // On success, a server reply that was skipped while setup was running is handled now
            // by calling refreshData.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                mSetupDone = true;
                if (mRefreshWhenIabHelperConnected) {
                    mRefreshWhenIabHelperConnected = false;
                    refreshData();
                }
            } else {
                // On failure the user gets the generic error text, and onDataRefreshed ends the
                // loading state, since no model list will come.
                forwardErrorEvent(null);
                onDataRefreshed();
            }
            // The lifecycle listener hears the setup code whether setup succeeded or failed.
            listener.onIabSetupFinished(responseCode);
        }
    };
    /**
     * Handles the outcome of a billing flow started by buy.
     */
    private LaunchBillingFlowListener mLaunchPurchaseFlowListener = new LaunchBillingFlowListener() {
        @Override
        public void onLaunchBillingFlowResponse(int resultCode, final List<Purchase> purchases) {
            if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                // Only the first purchase in the list is handled.
                final Purchase purchase = purchases.get(0);
                // The product type comes from the last SKU query; without matching details the
                // purchase can't be classed as one-time or subscription, so an error is shown.
                SkuDetails sd = getSkuDetails(purchase.getSku());
                if (sd == null) {
                    forwardErrorEvent(null);
                    onDataRefreshed();
                } else {
                    if (sd.getType().equals(BillingClient.SkuType.INAPP)) {
                        // One-time products are consumed first, and reported to the server only if
                        // consumption returns OK, so the item can be bought again.
                        mIabInterceptor.consumePurchase(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    sendPaymentRequest(purchase);
                                } else {
                                    forwardErrorEvent(null);
                                    onDataRefreshed();
                                }
                                // Runs for every consume outcome, after the payment request (if
                                // any) has been started.
                                listener.onConsumeFinished(result.getResponseCode(), purchase);
                            }
                        });
                    } else {
                        // Subscriptions are not consumed; they go straight to the payment report.
                        sendPaymentRequest(purchase);
                    }
                }
                // Called once the consume or report request has been issued; it does not wait for
                // their results.
                listener.onIabPurchaseFinished(resultCode, purchase);
            } else {
                // Any non-OK code, or an OK code with no purchases, counts as a failed purchase;
                // the listener gets a null purchase.
                forwardErrorEvent(null);
                onDataRefreshed();
                listener.onIabPurchaseFinished(resultCode, null);
            }
        }
    };
    /**
     * Handles the product list reply for the standard (non-coin) warehouse.
     */
    private JsonRequestListener<JSONObject> mRefreshDataCallback = new JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean haveBeenCached, boolean parsingError) {
            // Read before the postponement check, so the info text updates even for a reply that
            // is then dropped.
            subscriptonInfoText = response.optString("subscriptionInfo");
            // we are already waiting for the update process
            if (mPostponeRefresh)
                return;

            // Without a finished setup, no SKU query can run; the reply is dropped and replayed
            // through mRefreshWhenIabHelperConnected.
            if (mSetupDone) {
                mRefreshWhenIabHelperConnected = false;
                // Models are built into a local list and copied into billingModels only after both
                // store queries succeed, so a failure leaves the shown list unchanged.
                final List<T> models = new ArrayList<>();

                JSONArray ids = response.optJSONArray("ids");
                final List<String> skuIds = new ArrayList<>();
                if (ids != null) {
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject obj = ids.optJSONObject(i);
                        // Every entry in ids becomes a model, and its id is sent to the SKU query.
                        final T product = builder.build(obj);
                        skuIds.add(product.getId());
                        models.add(product);
                    }
                }

                // Only this reply handler stores the feedback dialog; the coin handler leaves it
                // unchanged.
                mFeedbackJSONDialog = response.optJSONObject("feedbackJSONDialog");

                // Query skuDetails first, then purchases.
                try {
                    // The SKU query runs before the purchase query because getPurchase matching
                    // and sendPaymentRequest both need mSkuDetails filled.
                    mIabInterceptor.getSkuDetails(skuIds, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull final BillingResult skuBillingResult, @Nullable final List<SkuDetails> skuDetailsList) {
                            // Stored before the code check, so even a failed query replaces the
                            // previous details.
                            mSkuDetails = skuDetailsList;
                            if (skuBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mIabInterceptor.queryPurchases(new QueryPurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchaseResponse(int responseCode, List<Purchase> purchases) {
                                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                                            // Owned in-app purchases to consume, then report; each once.
                                            final List<Purchase> toConsume = new ArrayList<>();
                                            // Models whose id has no store details keep their
                                            // server values and are not checked for owned
                                            // purchases.
                                            for (T model : models) {
                                                SkuDetails sd = getSkuDetails(model.getId());
                                                if (sd != null) {
                                                    model.setSkuDetails(sd);
                                                    model.setPlayStoreTitle(sd.getTitle());
                                                    model.setDescription(sd.getDescription());

                                                    model.setPrice(sd.getPrice());
                                                    model.setType(sd.getType());

                                                    // Remove digits and punctuations, and left just currency icon. It works for most of cases.
                                                    model.setPriceCurrencyIcon(model.getPrice().replaceAll("[0-9]+((\\.|,)[0-9]+)*", ""));

                                                    // Store prices come in micros, so 2990000 becomes
                                                    // 2.99.
                                                    model.setPriceAmount(sd.getPriceAmountMicros() / 1000000.0);
                                                    // Intro price fields are filled only when the model
                                                    // is flagged as introductory; others keep their
                                                    // defaults.
                                                    if (model.isIntroductory()) {
                                                        model.setIntroPriceAmount(sd.getIntroductoryPriceAmountMicros() / 1000000.0);
                                                        model.setIntroPrice(sd.getIntroductoryPrice());
                                                    }
                                                    // Only EUR and TRY are replaced with a symbol; any
                                                    // other code, such as USD, is stored as is.
                                                    String code = sd.getPriceCurrencyCode();
                                                    if (code.equals("EUR"))
                                                        code = "€";
                                                    if (code.equals("TRY"))
                                                        code = "₺";
                                                    model.setPriceCurrency(code);

                                                    // An owned purchase of this SKU means an earlier
                                                    // purchase was not finished; it is completed here.
                                                    Purchase purchase = getPurchase(purchases, sd.getSku());
                                                    if (purchase != null) {
                                                        if (sd.getType().equals(BillingClient.SkuType.INAPP)) {
                                                            // INAPP, better to consume after initialization.
                                                            toConsume.add(purchase);
                                                        } else {
                                                            // SUBS, better to notify immediately after initialization.
                                                            mPostponeRefresh = true;
                                                            // Flag is raised before the report so
                                                            // handlePaymentResponse clears it and refreshes the
                                                            // views once the server answers.
                                                            sendPaymentRequest(purchase);
                                                        }
                                                    }
                                                }
                                            }
                                            // Consume all purchases which has not been consumed yet,
                                            // And notify after it.
                                            if (!toConsume.isEmpty()) {
                                                // Raised before consumeAll so the model notify at
                                                // the end of this callback is held back until the
                                                // consumes and reports finish.
                                                mPostponeRefresh = true;
                                                List<String> purchaseTokens = new ArrayList<>();
                                                for (Purchase purchase : toConsume) {
                                                    purchaseTokens.add(purchase.getPurchaseToken());
                                                }
                                                // Consumes every collected token in one batch; its
                                                // callback gets one result code per token.
                                                mIabInterceptor.consumeAll(purchaseTokens, new MultipleConsumeListener() {
                                                    @Override
                                                    public void onMultipleConsumeResponse(int[] consumeCodes, String[] purchaseTokens) {
                                                        // Tracks whether any report went out; if none did,
                                                        // no payment response will arrive to lift the
                                                        // postponement.
                                                        boolean postPurchase = false;
                                                        for (int i = 0; i < consumeCodes.length; i++) {
                                                            if (consumeCodes[i] == BillingClient.BillingResponseCode.OK) {
                                                                // Result index i is paired with toConsume.get(i), so
                                                                // token order must follow toConsume.
                                                                sendPaymentRequest(toConsume.get(i));
                                                                postPurchase = true;
                                                            }
                                                        }
                                                        // notifying all listeners after putting purchases to server.
                                                        for (int i = 0; i < consumeCodes.length; i++) {
                                                            // Each consume result goes to the lifecycle
                                                            // listener, OK or not, after all reports have been
                                                            // started.
                                                            int code = consumeCodes[i];
                                                            listener.onConsumeFinished(code, toConsume.get(i));
                                                        }
                                                        if (mPostponeRefresh) {
                                                            // if there is no postPurchase process, then perform refresh postponed
                                                            // with a notify to views.
                                                            if (!postPurchase) {
                                                                // With no payment report pending, the deferred
                                                                // refresh is done here.
                                                                mPostponeRefresh = false;
                                                                performNotifyDatasetChanged();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                            // Copied into billingModels even while a refresh is
                                            // postponed; only the view notify waits.
                                            billingModels.clear();
                                            billingModels.addAll(models);
                                            // With nothing pending, the views are notified now;
                                            // otherwise the consume callback or
                                            // handlePaymentResponse does it.
                                            if (!mPostponeRefresh) {
                                                performNotifyDatasetChanged();
                                            }

                                        } else {
                                            // A failed purchase query ends loading and shows the
                                            // network error; billingModels keeps its old contents.
                                            onDataRefreshed();
                                            defaultNetworkError();
                                        }
                                    }
                                });
                            } else {
                                // A failed SKU query takes the same path, without querying
                                // purchases.
                                onDataRefreshed();
                                defaultNetworkError();
                            }
                        }
                    });

                } catch (IllegalStateException e) {
                    // can not do more
                    performNotifyDatasetChanged();
                }

            } else {
                // Setup still running: the setup callback will call refreshData once it succeeds.
                mRefreshWhenIabHelperConnected = true;
            }
        }
    };

    /**
     * Handles the product list reply for the coin warehouse, chosen in loadFirstPage when this is
     * a CoinInAppBillingWarehouse.
     */
    private JsonRequestListener<JSONObject> mRefreshCoinDataCallback = new JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean haveBeenCached, boolean parsingError) {
            // Subclass hook; it runs before the postponement check, so every page reply reaches
            // it.
            pageResponseReceived(response);
            // we are already waiting for the update process
            if (mPostponeRefresh)
                return;

            if (mSetupDone) {
                mRefreshWhenIabHelperConnected = false;
                final List<T> models = new ArrayList<>();

                // Reset for each reply, so old product ids never carry over from an earlier list.
                oldSkuIds = new ArrayList<>();
                // The items array is nested under data in this reply, unlike the top-level ids
                // used by the standard handler.
                final JSONArray ids = response.optJSONObject("data").optJSONArray("items");

                final List<String> skuIds = new ArrayList<>();
                if (ids != null) {
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject obj = ids.optJSONObject(i);
                        final T product = builder.build(obj);
                        // Only purchasable items are queried in the store; claimable items are
                        // listed without store details, and items of any other usage type are
                        // dropped.
                        if(product.getUsageType().equals("purchasable")) {
                            skuIds.add(product.getId());
                            models.add(product);
                        }else if(product.getUsageType().equals("claimable")) {
                                models.add(product);
                        }
                        // A non-empty old product id is gathered for the second price query,
                        // whatever the item's usage type.
                        if(!((CoinModel)product).getOldProductId().equals("")) {
                            oldSkuIds.add(((CoinModel)product).getOldProductId());
                        }
                    }
                }

                // Query skuDetails first, then purchases.
                try {
                    // Same two-step order as the standard handler: SKU details first, then owned
                    // purchases.
                    mIabInterceptor.getSkuDetails(skuIds, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull final BillingResult skuBillingResult, @Nullable final List<SkuDetails> skuDetailsList) {
                            mSkuDetails = skuDetailsList;
                            if (skuBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mIabInterceptor.queryPurchases(new QueryPurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchaseResponse(int responseCode, List<Purchase> purchases) {
                                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                                            // Owned in-app purchases to consume, then report; each once.
                                            final List<Purchase> toConsume = new ArrayList<>();
                                            for (T model : models) {
                                                // Claimable items find no details here, so they skip
                                                // price setup and purchase matching.
                                                SkuDetails sd = getSkuDetails(model.getId());
                                                if (sd != null) {
                                                    model.setSkuDetails(sd);
                                                    model.setPlayStoreTitle(sd.getTitle());
                                                    model.setDescription(sd.getDescription());

                                                    model.setPrice(sd.getPrice());
                                                    model.setType(sd.getType());

                                                    // Remove digits and punctuations, and left just currency icon. It works for most of cases.
                                                    model.setPriceCurrencyIcon(model.getPrice().replaceAll("[0-9]+((\\.|,)[0-9]+)*", ""));

                                                    // Micros to units: 990000 becomes 0.99. No intro
                                                    // price is read in this handler.
                                                    model.setPriceAmount(sd.getPriceAmountMicros() / 1000000.0);
                                                    String code = sd.getPriceCurrencyCode();
                                                    if (code.equals("EUR"))
                                                        code = "€";
                                                    if (code.equals("TRY"))
                                                        code = "₺";
                                                    model.setPriceCurrency(code);

                                                    Purchase purchase = getPurchase(purchases, sd.getSku());
                                                    if (purchase != null) {
                                                        if (sd.getType().equals(BillingClient.SkuType.INAPP)) {
                                                            // INAPP, better to consume after initialization.
                                                            // Pending purchases wait for their payment; indices below follow this list.
                                                            if (purchase.getPurchaseState() == 1) {
                                                                toConsume.add(purchase);
                                                            }
                                                        } else {
                                                            // SUBS, better to notify immediately after initialization.
                                                            if(purchase.getPurchaseState() == 1) {
                                                                // Subscriptions are also reported only in state 1,
                                                                // and each report raises the postponement.
                                                                mPostponeRefresh = true;
                                                                sendPaymentRequest(purchase);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Consume all purchases which has not been consumed yet,
                                            // And notify after it.

                                            List<String> purchaseTokens = new ArrayList<>();
                                            // toConsume already holds only state 1 purchases, so
                                            // this filter keeps every entry and token i still
                                            // matches toConsume.get(i) in the callback.
                                            for (Purchase purchase : toConsume) {
                                                //if its pending, don't consume now
                                                //wait for its payment to converge
                                                if(purchase.getPurchaseState() == 1) {
                                                    purchaseTokens.add(purchase.getPurchaseToken());
                                                }
                                            }

                                            // An empty token list skips consumeAll, so the
                                            // postponement is raised only when consumes are really
                                            // requested.
                                            if (!purchaseTokens.isEmpty()) {
                                                mPostponeRefresh = true;
                                                mIabInterceptor.consumeAll(purchaseTokens, new MultipleConsumeListener() {
                                                    @Override
                                                    public void onMultipleConsumeResponse(int[] consumeCodes, String[] purchaseTokens) {
                                                        boolean postPurchase = false;
                                                        for (int i = 0; i < consumeCodes.length; i++) {
                                                            if (consumeCodes[i] == BillingClient.BillingResponseCode.OK) {
                                                                // The report for result i uses toConsume.get(i),
                                                                // which relies on the token list keeping toConsume's
                                                                // order.
                                                                sendPaymentRequest(toConsume.get(i));
                                                                postPurchase = true;
                                                            }
                                                        }
                                                        // notifying all listeners after putting purchases to server.
                                                        for (int i = 0; i < consumeCodes.length; i++) {
                                                            int code = consumeCodes[i];
                                                            // The lifecycle listener hears every consume code
                                                            // once the reports have been started.
                                                            listener.onConsumeFinished(code, toConsume.get(i));
                                                        }
                                                        if (mPostponeRefresh) {
                                                            // if there is no postPurchase process, then perform refresh postponed
                                                            // with a notify to views.
                                                            if (!postPurchase) {
                                                                // Nothing was reported, so the deferred refresh runs
                                                                // here instead of in handlePaymentResponse.
                                                                mPostponeRefresh = false;
                                                                performNotifyDatasetChanged();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                            // Models are published even when a postponement or old
                                            // price query is pending; only the notify waits.
                                            billingModels.clear();
                                            billingModels.addAll(models);

                                            // If response includes old sku ids, query them and set their prices
                                            if(oldSkuIds.size() != 0) {
                                                // The old price query notifies the views itself when
                                                // it returns OK.
                                                queryOldSkuPrices(oldSkuIds);
                                            }

                                            // Notifies now only when nothing is pending and no old
                                            // price query was started.
                                            if (!mPostponeRefresh && oldSkuIds.size() == 0) {
                                                performNotifyDatasetChanged();
                                            }

                                        } else {
                                            // A failed purchase query ends loading with a network
                                            // error and keeps the previous list.
                                            onDataRefreshed();
                                            defaultNetworkError();
                                        }
                                    }
                                });
                            } else {
                                onDataRefreshed();
                                defaultNetworkError();
                            }
                        }
                    });

                } catch (IllegalStateException e) {
                    // can not do more
                    performNotifyDatasetChanged();
                }

            } else {
                mRefreshWhenIabHelperConnected = true;
            }
        }
    };

    /**
     * Looks up store prices for earlier product ids and stores each as the old price on every
     * model whose old product id matches.
     */
    private void queryOldSkuPrices(List<String> oldSkuIds) {
        mIabInterceptor.getSkuDetails(oldSkuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull final BillingResult skuBillingResult, @Nullable final List<SkuDetails> skuDetailsList) {
                if (skuBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Every returned detail is matched against every model; several models may
                    // share one old id and each gets the price.
                    for(int i = 0; i < skuDetailsList.size(); i++) {
                        for(int j = 0; j < billingModels.size();j++) {
                            if(((CoinModel)billingModels.get(j)).getOldProductId().equals(skuDetailsList.get(i).getSku())) {
                                ((CoinModel)billingModels.get(j)).setOldPrice((float) (skuDetailsList.get(i).getPriceAmountMicros() / 1000000.0));
                            }
                        }
                    }
                    // Views are refreshed only when the query returns OK; on any other code
                    // nothing is notified.
                    performNotifyDatasetChanged();
                }

            }
        });
    }

    // Handles the response of a free claim request, no need to consume
    private JsonRequestListener<JSONObject> claimCallback = new JsonRequestListener<JSONObject>() {
        // Sends the server's flash text to either the claim success or claim failure event,
        // depending on the success flag.
        @Override
        public void onResponse(JSONObject response, boolean haveBeenCached, boolean parsingError) {
            if (response.optBoolean("success")) {
                forwardFreeClaimSuccessEvent(response.optString("flash"));
            } else {
                forwardFreeClaimErrorEvent(response.optString("flash"));
            }
        }
    };


    /**
     * Optional dialog settings from the standard product reply; stays null until such a reply has
     * been handled.
     */
    private JSONObject mFeedbackJSONDialog;

    /**
     * Stores the endpoints, listener, billing wrapper and model builder; billing setup is deferred
     * to the first loadFirstPage.
     */
    public InAppBillingWarehouse(String fetchUrl, String refreshUrl,
                                 IabLifeCycleListener listener,
                                 IIabInterceptor iabInterceptor,
                                 ObjectBuilder<T> builder) {
        this.listener = listener;
        this.builder = builder;
        mFetchUrl = fetchUrl;
        mPaymentUrl = refreshUrl;
        billingModels = new ArrayList<>();
        mIabInterceptor = iabInterceptor;
        // The ad board gets billingModels itself, which is why refreshes clear and refill that
        // list instead of replacing it.
        adBoard = ListAdBoard.getInstance(billingModels, mRecyclerViewAdapterNotifiable, null);

        // Arms the one-time billing initialization done in loadFirstPage.
        mShouldStartSetup = true;

    }

    @Override
    protected void selfDestruct() {

    }

    /**
     * Each load fetches the product list; billing setup is started only on the first call, using
     * the session user id.
     */
    @Override
    protected void loadFirstPage(boolean forceRefresh) {
        if (mShouldStartSetup) {
            mShouldStartSetup = false;
            mIabInterceptor.initialize(mInitializationListener, DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId());
        }

        // The runtime type picks the reply handler: the coin subclass reads data.items, all others
        // read ids.
        if(!(this instanceof CoinInAppBillingWarehouse)) {
            sendVolleyRequestToServer(Request.Method.GET, mFetchUrl, null, mRefreshDataCallback, false);
        }else {
            sendVolleyRequestToServer(Request.Method.GET, mFetchUrl, null, mRefreshCoinDataCallback, false);
        }
    }

    /**
     * A reply with an empty product list, or one not yet handled, leaves this false.
     */
    @Override
    public boolean isInitialized() {
        return !billingModels.isEmpty();
    }

    @Override
    public ListAdBoard<T> getAdBoard() {
        return adBoard;
    }


    public JSONObject getFeedbackJSONDialog() {
        return mFeedbackJSONDialog;
    }

    /**
     * Linear search of the last queried details by SKU; returns null when no entry matches.
     */
    @Nullable
    private SkuDetails getSkuDetails(String id) {
        for (SkuDetails sd : mSkuDetails) {
            if (sd.getSku().equals(id)) {
                return sd;
            }
        }
        return null;
    }

    /**
     * Reports a purchase to the payment URL, but only when its SKU is in the last queried details;
     * otherwise only an error event is sent.
     */
    private void sendPaymentRequest(final Purchase purchase) {
        final SkuDetails skuDetails = getSkuDetails(purchase.getSku());
        if (skuDetails != null) {
            InAppBillingPaymentManager.sendPaymentRequest(mPaymentUrl, purchase, new JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean haveBeenCached, boolean parsingError) {
                    handlePaymentResponse(skuDetails, purchase, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure only shows the generic error; handlePaymentResponse is not
                    // called, so onPurchased is not sent for this purchase.
                    forwardErrorEvent(null);
                }
            }, paymentParams);
        } else {
            forwardErrorEvent(null);
        }
    }

    /**
     * Empty hook, called with every coin page reply; subclasses override it to read extra fields.
     */
    protected void pageResponseReceived(JSONObject response) {

    }

    /**
     * Handles the server's answer to a purchase report; protected so subclasses can change it.
     */
    protected void handlePaymentResponse(SkuDetails skuDetails, Purchase purchase, JSONObject response) {

        // The purchase is marked as reported whether the server accepted it or not.
        PurchaseTracker.getInstance(VLCoreApplication.getInstance()).purchaseNotifiedToServer(purchase);
        if (response.optBoolean("result")) {
            forwardSuccessEvent(response.optString("flash"));
            // The purchase is acknowledged only after the server accepts it; the result is only
            // logged to Crashlytics.
            mIabInterceptor.acknowledgePurchase(purchase.getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    FirebaseCrashlytics.getInstance().log(billingResult.getDebugMessage());
                }
            });
        } else {
            forwardErrorEvent(response.optString("flash"));
        }
        // The lifecycle listener hears every server answer, accepted or rejected.
        listener.onPurchased(response, purchase, skuDetails);
        // Lifts a refresh postponed by startup consumes or reports and updates the views once.
        if (mPostponeRefresh) {
            mPostponeRefresh = false;
            performNotifyDatasetChanged();
        }
    }

    /**
     * A null message is replaced with the app's generic error string; only listeners that
     * implement Listener are told.
     */
    private void forwardErrorEvent(String message) {
        if (message == null) {
            message = VLCoreApplication.getInstance().getString(R.string.error);
        }
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof Listener) {
                ((Listener) listener).onError(message);
            }
        }
    }

    /**
     * Only registered listeners that implement Listener get the server's success text.
     */
    private void forwardSuccessEvent(String message) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof Listener) {
                ((Listener) listener).onSuccess(message);
            }
        }
    }

    private void forwardFreeClaimErrorEvent(String message) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof Listener) {
                ((Listener) listener).onFreeClaimFail(message);
            }
        }
    }

    private void forwardFreeClaimSuccessEvent(String message) {
        for (WarehouseListener listener : mListeners) {
            if (listener instanceof Listener) {
                ((Listener) listener).onFreeClaimSuccess(message);
            }
        }
    }

    /**
     * Posted to the main looper so billing and network callbacks on any thread can refresh views;
     * the adapter is notified before onDataRefreshed.
     */
    private void performNotifyDatasetChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                onDataRefreshed();
            }
        });
    }

    /**
     * Returns the first owned purchase whose SKU matches, or null; only one purchase per SKU is
     * ever used.
     */
    @Nullable
    private Purchase getPurchase(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku))
                return purchase;
        }
        return null;
    }

    /**
     * Routes the item at the given position by usage type: purchasable items go to the billing
     * flow, claimable ones to their claim URL, and any other type does nothing.
     */
    public void purchase(Activity activity, int position) {
        try {
            InAppBillingModel billingModel = billingModels.get(position);

            if (billingModel != null) {
                if ("purchasable".equals(billingModel.getUsageType())) {
                    buy((T) billingModel);
                } else if ("claimable".equals(billingModel.getUsageType())) {
                    claim((T) billingModel);
                }
            }

        } catch (Exception e) {
            notifyDataSetChanged();
            onDataRefreshed();
            refreshData();
        }
    }

    /**
     * Starts the store purchase using the details attached during refresh; completion arrives in
     * mLaunchPurchaseFlowListener.
     */
    private void buy(T inAppBillingModel) {
        // A subscription on a device without subscription support is refused with the generic
        // error before any flow starts.
        if (inAppBillingModel.getType().equals(BillingClient.SkuType.SUBS) && !mIabInterceptor.isSubscriptionsSupported()) {
            forwardErrorEvent(null);
            return;
        }

        try {
            mIabInterceptor.launchBillingFlow(inAppBillingModel.getSkuDetails(), mLaunchPurchaseFlowListener);
        } catch (IllegalStateException exception) {
            // The exception is only recorded; no user-facing event is sent.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    // Requests the callback url of a claimable item
    private void claim(T inAppBillingModel) {
        // Claimable items need no store flow; their callback URL is called and claimCallback
        // reports the outcome.
        sendVolleyRequestToServer(Request.Method.GET, inAppBillingModel.getCallbackUrl(), null, claimCallback, false);
    }

    public String getSubscriptonInfoText() {
        return subscriptonInfoText;
    }

    public void setPaymentParams(HashMap<String, String> paymentParams) {
        this.paymentParams = paymentParams;
    }

    public void setSubscriptonInfoText(String subscriptonInfoText) {
        this.subscriptonInfoText = subscriptonInfoText;
    }

    /**
     * Implemented by warehouse listeners that want user-facing purchase and claim messages; other
     * WarehouseListener entries get none of these events.
     */
    public interface Listener {
        void onError(String message);

        void onSuccess(String message);

        void onFreeClaimSuccess(String message);

        void onFreeClaimFail(String message);
    }
}
