package tr.com.pelmelin.ads

import org.json.JSONObject

class AdStorageConfigurationBuilder : StorageConfigurationBuilder {

    override fun build(jsonObject: JSONObject): StorageConfiguration =
        CachedAdStorageConfiguration().apply {
            // Each value is 0 when missing or not a number.
            capacity = jsonObject.optInt("capacity")
            delay = jsonObject.optLong("delay")
            expireDelay = jsonObject.optLong("expireDelay")
        }
}
