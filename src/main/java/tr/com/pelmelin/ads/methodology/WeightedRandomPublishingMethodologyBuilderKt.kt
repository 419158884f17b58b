/*
 * Holds the JSON keys and limits shared by the weighted random builder and its Validator: at least
 * one weights entry, plus a per-entry weight minimum with 0.0 as the default.
 */
@file:JvmName("WeightedRandomPublishingMethodologyBuilderKt")

package tr.com.pelmelin.ads.methodology

internal const val KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHTS = "weights"
internal const val KEY_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT = "weight"

internal const val DEFAULT_VALUE_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT = 0.0
internal const val MIN_VALUE_WEIGHTED_RANDOM_PUBLISHING_METHODOLOGY_WEIGHT = 0.0000001

internal const val MIN_LENGTH_WEIGTHS_ARRAY = 1
