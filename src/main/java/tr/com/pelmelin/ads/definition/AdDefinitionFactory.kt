/*
 * Sends config JSON to the builder registered under its "type" string, so each type's builder must
 * be registered before build is called.
 */
package tr.com.pelmelin.ads.definition

import org.json.JSONObject

class AdDefinitionFactory {

    private val adDefinitionBuilderMap = HashMap<String, AdDefinitionBuilder>()

    fun registerBuilder(type: String, builder: AdDefinitionBuilder) {
        adDefinitionBuilderMap[type] = builder
    }

    fun build(jsonObject: JSONObject): AdDefinition {
        val type = jsonObject.getString("type")

        // An unregistered type fails at the !!, and a missing "type" key makes getString throw a
        // JSONException.
        return adDefinitionBuilderMap[type]!!.build(jsonObject)
    }
}
