/*
 * Reports an ad load's outcome: the loaded ad, or a failure without a reason.
 */
package tr.com.pelmelin.ads

interface AdLoadCallback<in T> {

    fun onAdLoaded(ad: T)
    fun onAdFailedToLoad()
}
