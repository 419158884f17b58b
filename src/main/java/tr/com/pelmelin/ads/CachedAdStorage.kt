/*
 * Keeps a bounded queue of preloaded embeddable ads for one placement. loadAd gives the caller the
 * first unexpired queued ad, or reports failure, and then starts enough delayed background loads
 * to refill the queue up to the configured capacity. Each background load is a child of one shared
 * Job, so the number of active children is the number of pending loads. Loaded ads enter the queue
 * with an expiry time in expireTimeMap, and an ad with no entry there counts as expired and is
 * discarded when polled.
 */
package tr.com.pelmelin.ads

import android.content.Context

import java.util.Date
import java.util.HashMap
import java.util.LinkedList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

class CachedAdStorage(
  internal val context: Context,
  internal val publishingOption: PublishingOption,
  adLoader: AdLoader<out VLEmbeddableAd, *>,
  private val cachedAdStorageConfiguration: CachedAdStorageConfiguration,
  internal val adDefinitionLookup: AdDefinitionLookup<*>,
  coroutineContext: CoroutineContext = Dispatchers.Default
) : AdStorage<VLEmbeddableAd> {
  /**
   * The cast lets the loader accept the AdLoadCallback<VLEmbeddableAd> created in pushAd.
   */
  internal val adLoader = adLoader as AdLoader<VLEmbeddableAd, *>
  
  private val pushAdJob = Job()
  internal val nativeAdQueue = LinkedList<VLEmbeddableAd>()
  internal val expireTimeMap = HashMap<VLEmbeddableAd, Long>()

  private val storageScope = CoroutineScope(coroutineContext + pushAdJob)

  override fun loadAd(callback: AdLoadCallback<in VLEmbeddableAd>) {
    if (!isQueueEmpty()) {
      // Polling removes the returned ad from the queue, along with any expired ads ahead of it.
      peekUnExpired()
        ?.let(callback::onAdLoaded)
        ?: callback.onAdFailedToLoad()
    } else {
      callback.onAdFailedToLoad()
    }

    // Pending loads count toward capacity. For example, capacity 3 with one queued ad and one
    // active job gives 1 new load, and a zero or negative result makes repeat start none.
    val loadingSize =  cachedAdStorageConfiguration.capacity - (nativeAdQueue.size + activeJobCount)

    log("loading size: $loadingSize")
    // Each launch adds an active child before the next loadInterval is read, so the loads are
    // staggered. With delay 1000 and no active jobs, they wait 1000, 2000 and 3000 ms.
    repeat(loadingSize) {
      pushAd(loadInterval)
    }
  }

  override fun returnAd(ad: VLEmbeddableAd) {
    nativeAdQueue.add(ad)
  }

  private val loadInterval: Long
    get() = cachedAdStorageConfiguration.delay + (cachedAdStorageConfiguration.delay * activeJobCount)

  private val activeJobCount: Int
    get() = pushAdJob.children.filter { it.isActive }.count()

  internal fun calculateExpireTime() = System.currentTimeMillis() + cachedAdStorageConfiguration.expireDelay

  internal fun isQueueEmpty() : Boolean = nativeAdQueue.isEmpty()

  private fun peekUnExpired(): VLEmbeddableAd? {
    var ad: VLEmbeddableAd? = null
    val now = System.currentTimeMillis()
    // Expired times are dropped from the map first, so those ads lose their entry and isExpired
    // treats them as expired below.
    expireTimeMap.values.removeAll { it - now < 0 }

    while (nativeAdQueue.size != 0) {
      ad = nativeAdQueue.poll()
      if (ad != null && !isExpired(ad)) {
        return ad
      }

      ad?.let {
        expireTimeMap.remove(it)
      }
    }
    return null
  }

  private fun isExpired(ad: VLEmbeddableAd): Boolean {
    val expireTime = expireTimeMap[ad]
    // If ad is not present in the hash map then,
    // mark it as expired.
    if (expireTime == null) {
      return true
    }

    return (expireTime - System.currentTimeMillis()) < 0
  }

  fun log(msg: String) {
    val thread = Thread.currentThread()
    println("[${thread.name}] $msg")
  }

  private fun pushAd(adDelay: Long) = storageScope.launch {
    log("start: ${Date(System.currentTimeMillis())}")
    delay(adDelay)
    log("end: ${Date(System.currentTimeMillis())}")
    // When no definition is found, this load ends silently, and its job completes and stops
    // counting as active.
    val adDefinition = try { adDefinitionLookup.getAdDefinition(publishingOption.placementId) } catch (e: AdDefinitionLookup.AdDefinitionNotFoundException) { return@launch }

    adLoader.loadAdWithDefinition(context, adDefinition, object : AdLoadCallback<VLEmbeddableAd> {
      override fun onAdLoaded(ad: VLEmbeddableAd) {
        nativeAdQueue.add(ad)
        expireTimeMap[ad] = calculateExpireTime()
      }

      // A failed load adds nothing, and the next loadAd call sees the queue short and starts
      // another load.
      override fun onAdFailedToLoad() {

      }

    })
  }

}
