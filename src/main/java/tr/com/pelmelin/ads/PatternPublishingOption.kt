/*
 * Wraps a PublishingOption and exposes no members.
 */
package tr.com.pelmelin.ads

class PatternPublishingOption(
  private val publishingOption: PublishingOption
)
