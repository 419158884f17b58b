/*
 * Holds the provider and placement ID read from ad config JSON, with a nested validator that
 * checks both keys and an abstract builder that turns config JSON into a definition.
 */
package tr.com.pelmelin.ads.definition

import org.json.JSONObject
import tr.com.pelmelin.ads.validation.BaseConfigValidator

open class AdDefinition(val provider: String,
                        val placementId: String) {


    open class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {

        override fun validate(jsonObject: JSONObject): Boolean {
            // Both keys are checked so that every error gets reported
            val placementIdValid = checkJSONStringKeyValidity(jsonObject, KEY_AD_DEFINITION_PLACEMENT_ID, "Fatal: ", stringBuilder)

            // Valid only when both keys pass; each failure is written to stringBuilder with the
            // "Fatal: " prefix.
            return checkJSONStringKeyValidity(jsonObject, KEY_AD_DEFINITION_PROVIDER, "Fatal: ", stringBuilder) && placementIdValid
        }
    }

    abstract class ConfigBuilder {

        abstract fun withConfigJSON(jsonObject: JSONObject): AdDefinition
    }

}
