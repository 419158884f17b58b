/*
 * Creates a publishing methodology for one kind of publishing option.
 */
package tr.com.pelmelin.ads

import tr.com.pelmelin.ads.methodology.PublishingMethodology

interface IPublishingMethodologyFactory<T: PublishingOption> {
  fun create() : PublishingMethodology<T>
}
