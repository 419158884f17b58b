/*
 * Picks the presenter for an embeddable ad from an ordered list of registrations, each pairing a
 * condition evaluator with a presenter. registerPresenter keeps the evaluator list and the
 * presenter list index-aligned, and getPresenter returns the presenter of the first evaluator that
 * matches.
 */
package tr.com.pelmelin.ads

import kotlin.jvm.Throws

import tr.com.pelmelin.ads.embeddable.EmbeddableAdPresenter
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

class PresenterFactory {

  private val presenterConditions = ArrayList<IPresenterConditionEvaluator<EmbeddableAdPublishingOption>>()
  private val presenters = ArrayList<EmbeddableAdPresenter<*>>()

  fun registerPresenter(
    evaluator: IPresenterConditionEvaluator<EmbeddableAdPublishingOption>,
    embeddableAdPresenter: EmbeddableAdPresenter<*>
  ) {
    presenterConditions.add(evaluator)
    presenters.add(embeddableAdPresenter)
  }

  @Throws(PresenterNotFoundException::class)
  fun <T : VLEmbeddableAd> getPresenter(publishingOption: EmbeddableAdPublishingOption) : EmbeddableAdPresenter<T> {
    // The first match in registration order wins, so earlier registrations override overlapping
    // later ones, and the cast to the requested ad type is unchecked.
    presenterConditions.forEachIndexed { index, evaluator ->
      if (evaluator.evaluate(publishingOption)) {
        return presenters[index] as EmbeddableAdPresenter<T>
      }
    }

    // This is reached when no evaluator matches, including when nothing is registered.
    throw PresenterNotFoundException("Presenter for $publishingOption is not found.")
  }

  class PresenterNotFoundException(message: String): Exception(message)
}
