/*
 * Declares the two ad-event logging calls, click and impression, sharing one parameter list of ad
 * position, provider, placement, user and app details plus free-form tags.
 */
package tr.com.pelmelin.ads.adstats

interface AdStatsLogger {

    fun logClick(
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
    )

    fun logImpression(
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
    )


}
