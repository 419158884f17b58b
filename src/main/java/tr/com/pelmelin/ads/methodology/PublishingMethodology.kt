/*
 * Supplies publishing options one at a time, and clear() restarts the sequence.
 */
package tr.com.pelmelin.ads.methodology

import tr.com.pelmelin.ads.PublishingOption

interface PublishingMethodology<out T : PublishingOption> {
    fun next(): T?
    fun clear()
}
