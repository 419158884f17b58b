/*
 * Picks options at random in proportion to their weights and never repeats one until clear()
 * empties attemptList. Each next() sums the weights of options not yet tried and draws a point in
 * that range. It then walks the list, subtracting weights, until the point falls within one
 * option.
 */
package tr.com.pelmelin.ads.methodology

import java.util.Random

import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.WeightedPublishingOptionHolder

class WeightedRandomPublishingMethodology<T : PublishingOption>(private val weightedList: List<WeightedPublishingOptionHolder<T>>) : PublishingMethodology<T> {

    class Builder<T : PublishingOption> {
        private val weightList = mutableListOf<WeightedPublishingOptionHolder<T>>()

        fun withOption(weight: Double, publishingOption: T): Builder<T> {
            weightList.add(WeightedPublishingOptionHolder(weight, publishingOption))
            return this
        }

        fun build(): WeightedRandomPublishingMethodology<T> {
            return WeightedRandomPublishingMethodology(weightList)
        }
    }

    internal var attemptList: ArrayList<WeightedPublishingOptionHolder<T>> = arrayListOf()

    override fun clear() {
        attemptList.clear()
    }

    override fun next(): T? {
        val r = Random()

        var totalWeight = 0.0
        for (i in weightedList) {
            totalWeight += i.weight
        }

        for (i in attemptList) {
            totalWeight -= i.weight
        }

        // Weighted pick among the options that have not been attempted yet
        var randomWeightIndex = r.nextDouble() * totalWeight
        var returnValue: T? = null
        for (obj in weightedList) {
            // Example with weights 1 and 3 and nothing tried: the total is 4, and a draw of 2.5
            // skips the first (2.5 minus 1 leaves 1.5) and picks the second. Once both are tried,
            // nothing matches and next() returns null.
            if (!attemptList.contains(obj) && randomWeightIndex <= obj.weight) {
                returnValue = obj.publishingOption
                attemptList.add(obj)
                break
            } else if (!attemptList.contains(obj)) {
                randomWeightIndex -= obj.weight
            }
        }

        return returnValue
    }
}
