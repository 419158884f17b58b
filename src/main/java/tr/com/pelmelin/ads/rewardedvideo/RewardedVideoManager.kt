/*
 * Loads a rewarded video and shows it as soon as it arrives. loadAd hands the work to an
 * AdProcessor built from the publishing methodology, the storage manager and the load callback. On
 * success the callback attaches the listener, shows the ad and clears the methodology; on failure
 * it only clears. The nested Builder gathers ad definitions, loaders by provider and storages by
 * placement, and wires them into an AdStorageManager.
 */
package tr.com.pelmelin.ads.rewardedvideo

import android.content.Context

import tr.com.pelmelin.ads.AdDefinitionLookup
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.AdLoaderFactory
import tr.com.pelmelin.ads.AdProcessor
import tr.com.pelmelin.ads.AdStorage
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.definition.AdDefinition
import tr.com.pelmelin.ads.methodology.PublishingMethodology

class RewardedVideoManager(
    internal val publishingMethodology: PublishingMethodology<RewardedVideoPublishingOption>,
    internal val storageManager: AdStorageManager<VLRewardedVideo>,
    loadingConditionManager: LoadingConditionManager?,
    private val rewardedVideoListener: RewardedVideoListener? = null) {

  private var context: Context? = null

  private val rewardedVideoLoadCallback = object : AdLoadCallback<VLRewardedVideo> {
    override fun onAdLoaded(ad: VLRewardedVideo) {
      // Set before show so the listener is in place for events the video raises while showing.
      ad.rewardedVideoListener = rewardedVideoListener
      showRewardedVideo(ad)
      publishingMethodology.clear()
    }

    override fun onAdFailedToLoad() {
      publishingMethodology.clear()
    }
  }

  /**
   * Must stay below rewardedVideoLoadCallback, because Kotlin runs property initializers in
   * declaration order and moving this up would pass a null callback.
   */
  private var adProcessor = AdProcessor(publishingMethodology, storageManager,
      rewardedVideoLoadCallback, loadingConditionManager)

  fun showRewardedVideo(rewardedVideo: VLRewardedVideo) {
    rewardedVideo.show()
  }

  fun loadAd(context: Context) {
    this.context = context
    adProcessor.loadAd(context)
  }

  class Builder {

    /**
     * Because this is lateinit, calling build without withPublishingMethodology throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var publishingMethodology: PublishingMethodology<RewardedVideoPublishingOption>
    private var loadingConditionManager: LoadingConditionManager? = null
    private var rewardedVideoListener: RewardedVideoListener? = null

    private val adDefinitionLookup = AdDefinitionLookup<AdDefinition>()
    /**
     * Keyed by provider; registering the same provider, or the same placement below, again
     * replaces the earlier entry.
     */
    private var providerAdLoaderMap: MutableMap<String, AdLoader<out VLRewardedVideo, *>> = HashMap()
    private var placementIdStorageMap: MutableMap<String, AdStorage<VLRewardedVideo>> = HashMap()

    fun withAd(adDefinition: AdDefinition) = apply { adDefinitionLookup.registerAdDefinition(adDefinition) }
    fun withAdLoader(provider: String, adLoader: AdLoader<out VLRewardedVideo, *>) = apply {
      providerAdLoaderMap[provider] = adLoader
    }

    fun withStorage(placementId: String, cacheStorage: AdStorage<VLRewardedVideo>) = apply {
      placementIdStorageMap[placementId] = cacheStorage
    }

    fun withPublishingMethodology(publishingMethodology: PublishingMethodology<RewardedVideoPublishingOption>) = apply {
      this.publishingMethodology = publishingMethodology
    }

    fun withLoadingConditionManager(loadingConditionManager: LoadingConditionManager) = apply {
      this.loadingConditionManager = loadingConditionManager
    }

    fun withListener(rewardedVideoListener: RewardedVideoListener) = apply {
      this.rewardedVideoListener = rewardedVideoListener
    }

    fun build(): RewardedVideoManager {

      val adLoaderFactory = AdLoaderFactory<VLRewardedVideo>()

      // Each definition gets its provider's loader under the definition's own key, and a
      // definition whose provider has no loader is left out of the factory.
      adDefinitionLookup.forEach {

        val adLoader = providerAdLoaderMap[it.value.provider]
        if (adLoader != null) {
          adLoaderFactory.registerAdLoader(it.key, adLoader)
        }
      }

      val storageManager = AdStorageManager(placementIdStorageMap, adLoaderFactory, adDefinitionLookup)

      return RewardedVideoManager(publishingMethodology, storageManager, loadingConditionManager, rewardedVideoListener)
    }

  }
}
