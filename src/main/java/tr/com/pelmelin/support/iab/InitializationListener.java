package tr.com.pelmelin.support.iab;

/**
 * Simple callback used for Billing Client initialization
 *
 */

public interface InitializationListener {

    /**
     * Callback called when Billing Client initialization has finished.
     *
     * @param responseCode Response code of billing.
     */
    void onInitialized(int responseCode);
}
