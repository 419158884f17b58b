/*
 * Base class for publishing options, carrying the provider name and the placement identifier.
 */
package tr.com.pelmelin.ads

abstract class PublishingOption(
  val provider: String,
  val placementId: String
)
