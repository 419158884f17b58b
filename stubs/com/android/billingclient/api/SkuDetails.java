// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing). Details come
// from the sku id alone: ids containing "sub" are subscriptions, the title is the id in words, and
// the USD price is 0.99 plus the sum of the id's digits (capped at 99.99).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Unlike the library's SkuDetails, built from the JSON that Play returns, these details are made
 * up from the id: for "gem_pack_25" the digits add 700 cents to 99, giving INAPP, "$7.99", 7990000
 * micros and the title "gem pack 25".
 */
public class SkuDetails {

    private final JSONObject json;

    private SkuDetails(JSONObject json) {
        this.json = json;
    }

    static String typeOf(String sku) {
        return sku.toLowerCase(Locale.ROOT).contains("sub") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    static SkuDetails of(String sku) {
        int cents = 99;
        for (char c : sku.toCharArray()) {
            if (Character.isDigit(c)) {
                cents += 100 * (c - '0');
            }
        }
        cents = Math.min(cents, 9999);
        String title = sku.replaceAll("[._-]+", " ").trim();
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", typeOf(sku));
            json.put("title", title);
            json.put("description", title);
            json.put("price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100));
            json.put("price_amount_micros", cents * 10000L);
            json.put("price_currency_code", "USD");
            return new SkuDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /** No introductory offers. */
    public String getIntroductoryPrice() {
        return json.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return json.optLong("introductoryPriceAmountMicros");
    }

    public String getOriginalJson() {
        return json.toString();
    }
}
