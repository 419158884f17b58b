/*
 * Collects ad events into a batch persisted through AdStateSharedPreferenceManager and hands the
 * batch to an IPostAdState once it holds ten events or a caller asks for immediate sending.
 * logClick and logImpression delegate to logEvent with a fixed event name. logEvent loads the
 * stored batch, creates it if absent, appends the event, saves it, and may post and clear it.
 */
package tr.com.pelmelin.ads.adstats

import android.content.Context
import android.os.Build

import com.google.gson.Gson

import tr.com.pelmelin.ads.R
import tr.com.pelmelin.ads.adstats.model.AdInfo
import tr.com.pelmelin.ads.adstats.model.AdState

open class AdvertisementStatisticsLogger(
    val context: Context,
    private val adStatePoster: IPostAdState
) : AdStatsLogger {

    companion object {
        private const val EVENT_IMPRESSION = "IMPRESSION"
        private const val EVENT_CLICK = "CLICK"
        private const val EVENT_CUSTOM = "CUSTOM"
        private const val OS_NAME = "android"
    }

    /**
     * Event strings other than IMPRESSION or CLICK, null included, are stored as CUSTOM; for
     * example "SHARE" becomes CUSTOM.
     */
    open fun logEvent(
        adBoard: String?,
        index: Int,
        provider: String?,
        placementId: String?,
        userId: String?,
        googleAdsId: String?,
        appName: String?,
        adVersion: String?,
        event: String?,
        isImmediate: Boolean,
        tags: List<String>?
    ) {

        // A new manager is made per call, but it always opens the preference file named by the
        // same resource string, so the batch carries across calls.
        val adStateSharedPreferenceManager =
            AdStateSharedPreferenceManager(
                context.getString(R.string.ad_state_shared_pref_manager_key),
                context
            )

        var adState: AdState? =
            adStateSharedPreferenceManager.getAdState()

        val timeStamp = System.currentTimeMillis()

        val myAdInfo: AdInfo

        if (EVENT_IMPRESSION == event) {

            myAdInfo = AdInfo(
                adBoard,
                index,
                provider,
                placementId,
                timeStamp,
                EVENT_IMPRESSION
            )

        } else if (EVENT_CLICK == event) {

            myAdInfo = AdInfo(
                adBoard,
                index,
                provider,
                placementId,
                timeStamp,
                EVENT_CLICK
            )

        } else {
            //Custom Event
            myAdInfo = AdInfo(
                adBoard,
                index,
                provider,
                placementId,
                timeStamp,
                EVENT_CUSTOM
            )
        }

        // Null tags add nothing; given tags are appended to the info's own list.
        tags?.let { myAdInfo.tagList.addAll(it) }

        if (adState == null) {
            // The first event of a batch captures the user, app and device fields; later events
            // reuse them even if the caller passes different ids.
            adState = AdState(
                userId, googleAdsId,
                Build.BRAND,
                Build.MODEL,
                appName, OS_NAME, Build.VERSION.SDK_INT
            )
            //Add event
            adState.adInfo.add(myAdInfo)
        } else {
            adState.adInfo.add(myAdInfo)
        }

        // Saved before deciding to post, so the event is kept when no send happens.
        adStateSharedPreferenceManager.addAdState(adState)

        // With nine events stored, the tenth call brings the size to 10 and triggers a post;
        // isImmediate posts a batch of any size.
        if (adState.adInfo.size >= 10 || isImmediate) {

            val adStateStr = Gson().toJson(adState)

            adStatePoster.postAdState(adStateStr, context)

            // postAdState only enqueues the request, so this clear runs before the response
            // arrives; PostAdState's failure callback writes the batch back.
            adStateSharedPreferenceManager.flushAdState()
        }
    }

    override fun logClick(
        adBoard: String?,
        index: Int,
        provider: String?,
        placementId: String?,
        userId: String?,
        googleAdsId: String?,
        appName: String?,
        adVersion: String?,
        event: String?,
        isImmediate: Boolean,
        tags: List<String>?
    ) {

        logEvent(
            adBoard, index, provider, placementId,
            userId, googleAdsId, appName,
            adVersion, EVENT_CLICK, isImmediate, tags
        )


    }

    override fun logImpression(
        adBoard: String?,
        index: Int,
        provider: String?,
        placementId: String?,
        userId: String?,
        googleAdsId: String?,
        appName: String?,
        adVersion: String?,
        event: String?,
        isImmediate: Boolean,
        tags: List<String>?
    ) {

        logEvent(
            adBoard, index, provider, placementId,
            userId, googleAdsId, appName,
            adVersion, EVENT_IMPRESSION, isImmediate, tags
        )
    }


}
