// Stand-in for Google Play Billing's PurchaseHistoryRecord (com.android.billingclient:billing): no member is called; the stand-in has no history.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private PurchaseHistoryRecord() {
    }
}
