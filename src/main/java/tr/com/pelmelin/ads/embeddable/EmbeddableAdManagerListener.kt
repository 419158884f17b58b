/*
 * Load callback that also receives each ad's impressions and clicks together with its board
 * address.
 */
package tr.com.pelmelin.ads.embeddable

import tr.com.pelmelin.ads.AdLoadCallback

interface EmbeddableAdManagerListener : AdLoadCallback<VLEmbeddableAd?> {
    fun onAdImpression(address: String, ad: VLEmbeddableAd?)
    fun onAdClicked(address: String, ad: VLEmbeddableAd?)
}
