package tr.com.pelmelin.support.iab;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * This helper class is used to save and restore non-notified purchases in android devices.
 * <br/><br/>
 * Purchases, which is got through this flow, must be sent to the server. If the attempt is
 * failed, this purchases should be hold on locally, and try to upload them in the next app
 * opening. Because maybe in the next opening, process is killed by system, or user. So,
 * purchase verification will not function properly.
 */
public class PurchaseTracker {

    /**
     * Preferences file name; changing it orphans purchases already stored.
     */
    private static final String NAME_SHARED_PREFERENCES =
            "tr.com.pelmelin.support.iab.PurchaseTracker";

    /**
     * A single string set holds all pending purchases.
     */
    private static final String KEY_PURCHASES =
            NAME_SHARED_PREFERENCES + ".KEY_PURCHASES";

    private static PurchaseTracker sInstance;

    private final SharedPreferences mSharedPreferences;

    /**
     * Lazily created shared instance; the constructor stays public for separate instances.
     */
    public static PurchaseTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PurchaseTracker(context);
        }
        return sInstance;
    }

    public PurchaseTracker(Context context) {
        // Uses the application context so an Activity passed in is not retained.
        this.mSharedPreferences = context.getApplicationContext().getSharedPreferences(NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Read-modify-write of the whole set; synchronized so concurrent adds and removes don't lose
     * entries.
     */
    public synchronized void onProductPurchased(Purchase purchase) {
        List<Purchase> purchases = getNonNotifiedPurchases();
        purchases.add(purchase);
        setNonNotifiedPurchases(purchases);
    }

    public synchronized List<Purchase> getNonNotifiedPurchases() {
        Set<String> purchasesDataSet = mSharedPreferences.getStringSet(KEY_PURCHASES, null);
        return deserializePurchases(purchasesDataSet);
    }

    private synchronized void setNonNotifiedPurchases(List<Purchase> purchases) {
        Set<String> purchasesDataSet = serializePurchases(purchases);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        mSharedPreferences.edit().putStringSet(KEY_PURCHASES, purchasesDataSet).apply();
    }

    public synchronized void purchaseNotifiedToServer(Purchase purchase) {
        List<Purchase> purchases = getNonNotifiedPurchases();
        // Removal goes through Purchase equality against the deserialized copies.
        purchases.remove(purchase);
        setNonNotifiedPurchases(purchases);
    }

    //region Serialization
    private Set<String> serializePurchases(List<Purchase> purchases) {
        // A set, so identical purchases collapse into a single stored entry.
        Set<String> dataSet = new HashSet<>();
        for (Purchase purchase : purchases) {
            String data = serializePurchase(purchase);
            if (data != null) {
                dataSet.add(data);
            }
        }
        return dataSet;
    }

    private String serializePurchase(Purchase purchase) {
        if (purchase == null) {
            return null;
        }

        // Stored as a two-element array: [originalJson, signature], which is enough to rebuild a
        // Purchase.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(purchase.getOriginalJson());
        jsonArray.put(purchase.getSignature());
        return jsonArray.toString();
    }

    private List<Purchase> deserializePurchases(Set<String> purchasesDataSet) {
        List<Purchase> purchases = new ArrayList<>();
        // With nothing stored yet, an empty list is returned.
        if (purchasesDataSet != null) {
            for (String data : purchasesDataSet) {
                Purchase purchase = deserializePurchase(data);
                if (purchase != null) {
                    purchases.add(purchase);
                }
            }
        }
        return purchases;
    }

    private Purchase deserializePurchase(String data) {
        if (data == null) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(data);
            // optString yields an empty string when an index is missing.
            String originalJson = jsonArray.optString(0);
            String signature = jsonArray.optString(1);
            return new Purchase(originalJson, signature);
        } catch (Exception e) {
            // Unreadable entries are skipped instead of failing the whole load.
            return null;
        }
    }
    //endregion
}
