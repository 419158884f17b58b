/*
 * Loads an AdMob rewarded video for a placement and reports the outcome through an AdLoadCallback.
 * A factory supplies the RewardedVideoAd for the given context. loadAd attaches a listener that
 * wraps a loaded ad in AdmobRewardedVideo or signals failure, then builds a request from the
 * optional settings and starts the load. The settings and request builder are fixed by the chosen
 * constructor, and the same builder instance serves every loadAd call.
 */
package tr.com.pelmelin.ads.admob

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import tr.com.pelmelin.ads.AdLoadCallback
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.admob.internal.AdmobRewardedVideoFactory

class AdmobRewardedVideoLoader : AdLoader<AdmobRewardedVideo, AdmobRewardedVideoAdDefinition> {
  private var admobAdSettings: AdmobAdSettings? = null
  /**
   * Default builder, replaced only by the builder-taking constructor; since it is reused across
   * loads, options set on it in one call are still set in later calls.
   */
  private var adRequestBuilder = AdRequest.Builder()

  /**
   * With this constructor the default builder is kept and request options come from the settings
   * at load time.
   */
  constructor(
      admobAdSettings: AdmobAdSettings,
      admobRewardedVideoFactory: AdmobRewardedVideoFactory)
      : this(admobRewardedVideoFactory) {
    this.admobAdSettings = admobAdSettings
  }

  constructor(
      adRequestBuilder: AdRequest.Builder,
      admobRewardedVideoFactory: AdmobRewardedVideoFactory)
      : this(admobRewardedVideoFactory) {
    this.adRequestBuilder = adRequestBuilder
  }

  @JvmOverloads
  constructor(admobRewardedVideoFactory: AdmobRewardedVideoFactory =
                  AdmobRewardedVideoFactory())
      : super() {
    this.admobRewardedVideoFactory = admobRewardedVideoFactory
  }

  private val admobRewardedVideoFactory: AdmobRewardedVideoFactory

  override fun loadAd(
      context: Context,
      adDefinition: AdmobRewardedVideoAdDefinition,
      callback: AdLoadCallback<in AdmobRewardedVideo>){

    val rewardedVideoAd = admobRewardedVideoFactory.getRewardedVideo(context)
    // The listener is assigned before loadAd is called so that the loaded or failed event always
    // reaches it; only those two events are forwarded, and the rest are ignored.
    rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
      override fun onRewardedVideoAdClosed() {
      }

      override fun onRewardedVideoAdLeftApplication() {
      }

      override fun onRewardedVideoAdLoaded() {
        val ad = AdmobRewardedVideo(rewardedVideoAd, adDefinition.placementId)
        callback.onAdLoaded(ad)
      }

      override fun onRewardedVideoAdOpened() {
      }

      override fun onRewardedVideoCompleted() {
      }

      override fun onRewarded(p0: RewardItem?) {
      }

      override fun onRewardedVideoStarted() {
      }

      // The SDK error code is dropped; callers learn only that loading failed.
      override fun onRewardedVideoAdFailedToLoad(p0: Int) {
        callback.onAdFailedToLoad()
      }
    }

    // build ad request
    with(admobAdSettings){
      // Each non-null setting is copied onto the builder; without settings the request is built
      // from the builder as given.
      if (this != null) {
        if (location != null) {
          adRequestBuilder.setLocation(location!!)
        }
        if (isDesignedForFamily != null) {
          adRequestBuilder.tagForChildDirectedTreatment(isDesignedForFamily!!)
        }
        if (contentUrl != null) {
          adRequestBuilder.setContentUrl(contentUrl)
        }
      }
    }
    rewardedVideoAd.loadAd(adDefinition.placementId, adRequestBuilder.build())
  }
}
