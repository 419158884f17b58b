package tr.com.pelmelin.ads

import org.json.JSONObject

class AdStorageConfigurationBuilder : StorageConfigurationBuilder {

    override fun build(jsonObject: JSONObject): StorageConfiguration =
        CachedAdStorageConfiguration().apply {
            // optInt yields 0 when "capacity" is missing or not a number.
            capacity = jsonObject.optInt("capacity")
        }
}
