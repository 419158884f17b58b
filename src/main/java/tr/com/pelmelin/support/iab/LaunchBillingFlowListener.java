package tr.com.pelmelin.support.iab;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Simple callback used for launching an activity that responds to Google Play Billing.
 *
 */
public interface LaunchBillingFlowListener {
    /**
     * Failures raised before launch come with a null purchase list.
     */
    void onLaunchBillingFlowResponse(int responseCode, List<Purchase> purchases);
}
