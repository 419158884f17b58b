/*
 * Decides per placement whether an ad may be loaded by comparing one AdTracker's counters with the
 * LoadingCondition registered for that placement. Callers report user events, impressions and load
 * results through the forwarding methods and then ask canAdBeLoaded.
 */
package tr.com.pelmelin.ads

open class LoadingConditionManager {
  private val adTracker = AdTracker()
  private var conditions = mutableMapOf<String, LoadingCondition>()

  private var storedEventCount: Int = 0

  fun addCondition(placementId: String, condition: LoadingCondition) {
    // The first condition registered for a placement is kept, and later ones are ignored.
    if (conditions[placementId] != null) return

    conditions[placementId] = condition
  }

  fun canAdBeLoaded(placementId: String) : Boolean {
    val tracker = adTracker.getTracker(placementId)
    // Placements without a condition are always allowed, and the tracker lookup above still
    // creates an empty tracker for a new placement.
    val condition = conditions[placementId] ?: return true

    // A limit blocks only when it is exceeded, so with maxFailCount 2, two failures pass and the
    // third blocks. Event and impression counts are shared by all placements.
    if (tracker.consecutiveFailCount > condition.maxConsecutiveFailCount) return false
    if (tracker.failCount > condition.maxFailCount) return false
    if (adTracker.eventCount < condition.minEventCount) return false
    if (adTracker.totalImpressionCount < condition.minImpressionCount) return false

    return true
  }

  internal fun getCondition(placementId: String) = conditions[placementId]

  fun onUserEvent() {
    adTracker.onUserEvent()
  }

  fun onImpression() {
    adTracker.onImpression()
  }

  fun onLoadFail(placementId: String) {
    adTracker.onLoadFail(placementId)
  }

  fun onLoadSuccess(placementId: String) {
    adTracker.onLoadSuccess(placementId)
  }

  fun getEventCount(): Int {
    return adTracker.eventCount
  }
}
