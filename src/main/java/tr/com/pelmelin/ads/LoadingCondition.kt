/*
 * Holds the thresholds that LoadingConditionManager.canAdBeLoaded checks before it allows an ad
 * load for a placement.
 */
package tr.com.pelmelin.ads

class LoadingCondition(
  val minImpressionCount: Int,
  val minEventCount: Int,
  val maxFailCount: Int,
  val maxConsecutiveFailCount: Int
)
