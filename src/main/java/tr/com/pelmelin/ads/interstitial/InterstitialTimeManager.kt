/*
 * Rate-limits interstitials by remembering the last show time.
 */
package tr.com.pelmelin.ads.interstitial

class InterstitialTimeManager(var minTimeIntervalMs: Long = 30000L) {

    private var latestShowTime: Long = 0


    fun checkLatestShowTime(): Boolean {
        val currentTime = System.currentTimeMillis()
        // The comparison is strict: with the 30000 default, a show at 100000 allows another only
        // after 130000.
        return latestShowTime + minTimeIntervalMs < currentTime;
    }

    fun showedAd() {
        latestShowTime = System.currentTimeMillis()
    }
}
