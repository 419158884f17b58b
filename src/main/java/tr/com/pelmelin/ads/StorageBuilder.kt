/*
 * Contract for turning a JSON object into an AdStorage of T, used by StorageFactory for each
 * registered type.
 */
package tr.com.pelmelin.ads

import org.json.JSONObject

interface StorageBuilder<T> {
    fun build(jsonObject: JSONObject): AdStorage<T>
}
