/*
 * Pairs a publishing option with a numeric weight, covariant in the option type.
 */
package tr.com.pelmelin.ads

class WeightedPublishingOptionHolder<out T : PublishingOption>(val weight: Double, val publishingOption: T)
