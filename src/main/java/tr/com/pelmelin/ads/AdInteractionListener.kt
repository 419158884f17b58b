/*
 * Receives impression and click events for an ad of type T.
 */
package tr.com.pelmelin.ads

interface AdInteractionListener<T> {

    fun onAdImpression(ad: T)

    fun onAdClicked(ad: T)
}
