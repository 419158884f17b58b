/*
 * Matches a publishing option only when both its provider and its style equal the given strings
 * exactly.
 */
package tr.com.pelmelin.ads

import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption

class ProviderStyleEvaluator(
  private val provider: String,
  private val style: String
) : IPresenterConditionEvaluator<EmbeddableAdPublishingOption> {
  override fun evaluate(publishingOption: EmbeddableAdPublishingOption): Boolean =
    provider == publishingOption.provider &&
        style == publishingOption.style
}
