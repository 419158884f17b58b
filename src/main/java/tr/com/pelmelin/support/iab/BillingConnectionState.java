package tr.com.pelmelin.support.iab;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents the state of Google play billing client connection.
 */
@IntDef({BillingConnectionState.DISCONNECTED, BillingConnectionState.CONNECTING,
        BillingConnectionState.CONNECTED, BillingConnectionState.CLOSED})
@Retention(RetentionPolicy.SOURCE)
public @interface BillingConnectionState {
    /**
     * Default state of google play client. Also set when the setup fails or the billing service disconnects.
     */
    int DISCONNECTED = 0;
    /**
     * This state exists between {@link BillingClientProxy#initialize()} and
     * {@link com.android.billingclient.api.BillingClientStateListener#onBillingSetupFinished(com.android.billingclient.api.BillingResult)}
     * called.
     */
    int CONNECTING = 1;
    /**
     * This state occurs after the setup has finished successfully.
     */
    int CONNECTED = 2;
    /**
     * No communication can be made with the client in this state.
     */
    int CLOSED = 3;
}
