/*
 * Source of reusable ads: hands one out by callback and takes back unused ones.
 */
package tr.com.pelmelin.ads

interface AdStorage<T> {

    fun loadAd(callback: AdLoadCallback<T>)

    fun returnAd(ad: T)
}
