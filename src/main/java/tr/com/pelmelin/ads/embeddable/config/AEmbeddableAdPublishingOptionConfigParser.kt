/*
 * Reads the "style" and "type" strings from a publishing option's JSON and passes them, with the
 * provider, placement id and whole config, to the subclass's five-argument parse, which builds the
 * option.
 */
package tr.com.pelmelin.ads.embeddable.config

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.ads.config.APublishingOptionConfigParser
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption

abstract class AEmbeddableAdPublishingOptionConfigParser<PO : EmbeddableAdPublishingOption>
    : APublishingOptionConfigParser<PO>() {
    @Throws(JSONException::class)
    final override fun parse(provider: String, placementId: String, config: JSONObject): PO {
        // getString throws JSONException if either key is absent, so the subclass parse never runs
        // without both values.
        val style = config.getString(KEY_STYLE)
        val type = config.getString(KEY_TYPE)
        return parse(provider, type, placementId, style, config)
    }

    abstract fun parse(
        provider: String,
        type: String,
        placementId: String,
        style: String,
        config: JSONObject
    ): PO

    companion object JsonKeys {
        const val KEY_STYLE = "style"
        const val KEY_TYPE = "type"
    }
}
