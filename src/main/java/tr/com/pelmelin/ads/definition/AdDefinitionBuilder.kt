/*
 * Contract for turning one ad config JSON object into an AdDefinition.
 */
package tr.com.pelmelin.ads.definition

import org.json.JSONObject

interface AdDefinitionBuilder {

    fun build(jsonObject: JSONObject): AdDefinition
}
