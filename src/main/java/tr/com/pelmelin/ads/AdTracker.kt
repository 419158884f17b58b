/*
 * Counts ad activity: global impression and user-event totals, plus per-placement load results
 * kept in StatTracker objects that are created on first lookup and reused afterwards.
 */
package tr.com.pelmelin.ads

class AdTracker {

  class StatTracker {
    var failCount = 0
      private set
    var successCount = 0
      private set
    /**
     * Reset to zero by each success, so it counts only the failures since the last successful
     * load.
     */
    var consecutiveFailCount = 0
      private set

    internal fun incrementFailCount() {
      ++failCount
      ++consecutiveFailCount
    }

    internal fun incrementSuccessCount() {
      ++successCount
      consecutiveFailCount = 0
    }
  }

  private val trackers = mutableMapOf<String, StatTracker>()

  var eventCount = 0
    private set
  var totalImpressionCount = 0
    private set

  fun onImpression() {
    ++totalImpressionCount
  }

  fun onUserEvent() {
    ++eventCount
  }

  fun clearEventCount() {
    eventCount = 0
  }

  fun onLoadFail(placementId: String) {
    getTracker(placementId).incrementFailCount()
  }

  fun onLoadSuccess(placementId: String) {
    getTracker(placementId).incrementSuccessCount()
  }

  /**
   * Stores a new tracker on the first request for a placement, so later calls with the same
   * placement return the same instance.
   */
  fun getTracker(placementId: String) : StatTracker {
    if (trackers[placementId] == null) {
      trackers[placementId] = StatTracker()
    }

    return trackers[placementId]!!
  }

}
