/*
 * Decides whether a publishing option matches, and PresenterFactory uses this to choose a
 * presenter.
 */
package tr.com.pelmelin.ads

interface IPresenterConditionEvaluator<PO : PublishingOption> {
  fun evaluate(publishingOption: PO) : Boolean
}
