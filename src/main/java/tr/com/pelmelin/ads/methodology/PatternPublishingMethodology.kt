/*
 * Hands out publishing options in fixed list order, one per next() call. Once the list is
 * exhausted it returns null until clear() rewinds to the first entry.
 */
package tr.com.pelmelin.ads.methodology

import tr.com.pelmelin.ads.PublishingOption

class PatternPublishingMethodology<T : PublishingOption>(pattern: List<T>) : PublishingMethodology<T> {
    private val pattern: List<T> = pattern
    private var nextIndex = 0

    override fun clear() {
        nextIndex = 0
    }

    override fun next(): T? {
        return if (nextIndex < pattern.size) {
            pattern[nextIndex++]
        } else {
            null
        }
    }
}
