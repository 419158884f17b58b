/*
 * Describes an ad by provider and placement id plus a mutable publishing option; @UnsafeVariance
 * lets the covariant T appear in the var's setter.
 */
package tr.com.pelmelin.ads

interface VLAd<out T: PublishingOption> {

    val provider: String

    val placementId: String

    var publishingOption: @UnsafeVariance T

}
