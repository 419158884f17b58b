/*
 * Two no-argument callbacks, one signalling an error and one signalling success.
 */
package pelmelin.core.advertisement.interstitial;

public interface InterstitialCallbacks {

    void onError();

    void onSuccess();

}
