/*
 * Builds a publishing methodology either from a JSON object or from a string address.
 */
package tr.com.pelmelin.ads.methodology

import org.json.JSONObject

import tr.com.pelmelin.ads.PublishingOption

interface PublishingMethodologyBuilder<out T : PublishingOption> {
    fun build(jsonObject: JSONObject): PublishingMethodology<T>
    fun build(address: String): PublishingMethodology<T>
}
