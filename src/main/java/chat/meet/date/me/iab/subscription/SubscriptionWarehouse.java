/*
 * Supplies the subscription data source. It gives the base warehouse two fixed payment paths, a
 * lifecycle listener, the caller's interceptor and a subscription model builder. After each
 * purchase request it also logs an add-to-cart event for the model at that position.
 */
package chat.meet.date.me.iab.subscription;

import android.app.Activity;

import chat.meet.date.me.iab.DateMeIabLifecycleListener;
import chat.meet.date.me.iab.InAppBillingWarehouse;

import tr.com.pelmelin.support.iab.IIabInterceptor;

import pelmelin.core.app.VLEventLogger;

public class SubscriptionWarehouse extends InAppBillingWarehouse<SubscriptionModel> {

    public SubscriptionWarehouse(IIabInterceptor interceptor) {
        super("payment/android_subscriptions", "payment/android_payment_dateme", new DateMeIabLifecycleListener(), interceptor, new SubscriptionModelBuilder());
    }

    @Override
    public void purchase(Activity activity, int position) {
        super.purchase(activity, position);
        // Any exception from the lookup or the logging is swallowed, so nothing propagates once
        // super.purchase has already run.
        try {
            SubscriptionModel model = billingModels.get(position);
            VLEventLogger.onAddedToCart("subs", model.getId(), model.getPriceCurrency(), model.getPriceAmount());
        } catch (Exception e) {
        }
    }
}
