/*
 * Reads the "type" string from an embeddable ad definition's JSON and passes it, with the
 * provider, placement id and full config, to the subclass's four-argument parse, which builds the
 * definition.
 */
package tr.com.pelmelin.ads.embeddable.config

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.ads.config.BaseAdDefinitionConfigParser
import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition

/** Parses Ad Definition configuration which is for embeddable type ads. */
abstract class BaseEmbeddableAdDefinitionConfigParser<AD : EmbeddableAdDefinition> : BaseAdDefinitionConfigParser<AD>() {
    @Throws(JSONException::class)
    final override fun parse(provider: String, placementId: String, config: JSONObject): AD {
        // A missing "type" key makes getString throw JSONException before the subclass is called.
        val type = config.getString(KEY_TYPE)
        return parse(provider, type, placementId, config)
    }

    @Throws(JSONException::class)
    abstract fun parse(provider: String, type: String, placementId: String, config: JSONObject): AD

    companion object JsonKeys {
        const val KEY_TYPE = "type"
    }
}
