/*
 * Picks a StorageBuilder by the JSON object's "type" value and passes the object to it. A builder
 * must be registered for a type before build is called with that type.
 */
package tr.com.pelmelin.ads

import org.json.JSONObject

class StorageFactory<T> {
    private val storageBuilderMap = hashMapOf<String, StorageBuilder<T>>()

    fun registerStorageBuilder(type: String, storageBuilder: StorageBuilder<T>) {
        storageBuilderMap[type] = storageBuilder
    }

    fun build(jsonObject: JSONObject): AdStorage<T> {
        val type = jsonObject.optString("type")
        // A type with no registered builder makes !! throw NullPointerException.
        return storageBuilderMap[type]!!.build(jsonObject)
    }
}
