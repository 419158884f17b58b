/*
 * Contract for producing a StorageConfiguration from a JSON object's fields.
 */
package tr.com.pelmelin.ads

import org.json.JSONObject

interface StorageConfigurationBuilder {

    fun build(jsonObject: JSONObject): StorageConfiguration

}
