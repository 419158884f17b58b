/*
 * Maps positions between a composite list and its inner item list and outer ad list. Ads occupy
 * composite positions offset, offset+frequency, offset+2*frequency and so on, up to limit ads, and
 * every other position is an inner item.
 */
package tr.com.pelmelin.ads.adapter

import tr.com.pelmelin.ads.adapter.internal.WrappingDisplayStrategy

import kotlin.math.ceil

class FrequencyDisplayStrategy(
    private val offset: Int,
    private val frequency: Int,
    private val limit: Int,
    var innerSize: Int
) : WrappingDisplayStrategy() {

    /**
     * The getter ignores the backing field and returns innerSize + limit, counting all limit ads
     * whatever innerSize is.
     */
    var compositeSize: Int = 0
        get() = innerSize + limit

    override fun fromOuterToCompositePosition(outerAdapterPosition: Int): Int {
        // With offset 2 and frequency 5, ad 0 sits at 2 and ad 1 at 7; an index of limit or more
        // throws.
        if (outerAdapterPosition > limit - 1) {
            throw IllegalArgumentException()
        }
        return offset + frequency * outerAdapterPosition
    }

    override fun fromInnerToCompositePosition(innerAdapterPosition: Int): Int {
        // Items before offset keep their index; later items shift by the number of ads placed
        // before them.
        if (innerAdapterPosition < offset) return innerAdapterPosition
        return innerAdapterPosition + findAdCountUntilCompositePositionOf(innerAdapterPosition)
    }

    /**
     * Turns the count of ad slots up to this position into a zero-based ad index; it is meaningful
     * only where isOuterAdapterPosition is true.
     */
    override fun toOuterAdapterPosition(compositePosition: Int): Int =
        totalNumberOfOuterArrayItemsWithoutLimitUntil(compositePosition) - 1

    override fun toInnerAdapterPosition(compositePosition: Int): Int =
        compositePosition -
                if (totalNumberOfOuterArrayItemsWithoutLimitUntil(compositePosition) > limit)
                    /**
                     * Past the limit-th ad no more ads precede the position, so the shift stops at
                     * limit; with offset 2 and frequency 5, position 8 has 2 ads before it and
                     * maps to inner 6.
                     */
                    limit
                else
                    totalNumberOfOuterArrayItemsWithoutLimitUntil(compositePosition)

    override fun isOuterAdapterPosition(compositePosition: Int): Boolean {
        // Beyond the limit-th slot there are no more ads, so every position there is an item.
        if (totalNumberOfOuterArrayItemsWithoutLimitUntil(compositePosition) > limit) return false
        return compositePosition >= offset && (compositePosition - offset) % frequency == 0
    }

    private fun totalNumberOfOuterArrayItemsWithoutLimitUntil(compositePosition: Int): Int {
        if (compositePosition < offset) return 0
        // Counts ad slots at or before compositePosition, ignoring limit; with offset 2 and
        // frequency 5, position 7 gives 5/5+1 = 2.
        return (compositePosition - offset) / frequency + 1

    }

    private fun findAdCountUntilCompositePositionOf(innerAdapterPosition: Int): Int {
        if (innerAdapterPosition < offset) return 0
        // After each ad come frequency-1 items; with offset 2 and frequency 5, inner 5 gives
        // ceil(4/4) = 1 and maps to 6, and inner 6 gives 2 and maps to 8.
        val i = ceil((innerAdapterPosition - offset + 1) / (frequency - 1).toFloat()).toInt()
        return if (i > limit) limit else i
    }

}
