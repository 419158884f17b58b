/*
 * Turns one JSON placement config into an AdmobBannerAdDefinition. EVALUATOR decides whether a
 * config is an ADMOB BANNER entry, and parse then reads the banner size, optional custom
 * dimensions and the optional targeting fields. Each optional field starts as null and is set only
 * when its key is present and not null. Empty arrays and empty strings also leave it null.
 */
package tr.com.pelmelin.ads.admob.config

import org.json.JSONArray
import org.json.JSONObject
import tr.com.pelmelin.ads.admob.AdmobBannerAdDefinition
import tr.com.pelmelin.ads.embeddable.config.BaseEmbeddableAdDefinitionConfigParser

class AdmobBannerAdDefinitionConfigParser : BaseEmbeddableAdDefinitionConfigParser<AdmobBannerAdDefinition>() {
    companion object JsonKeys {
        const val KEY_SIZE = "size"
        const val KEY_WIDTH = "width"
        const val KEY_HEIGHT = "height"
        const val KEY_CHILD_DIRECTED_TREATMENT = "childDirected"
        const val KEY_TEST_DEVICES = "testDevices"
        const val KEY_KEYWORDS = "keywords"
        const val KEY_MAX_AD_CONTENT_RATING = "maxAdContentRating"
        const val KEY_REQUEST_AGENT = "requestAgent"

        /**
         * Predicate over a raw config. getString throws when provider or type is absent, so a
         * config missing either key fails here instead of returning false.
         */
        val EVALUATOR = { config: JSONObject -> config.getString("provider") == "ADMOB" && config.getString("type") == "BANNER" }
    }

    override fun parse(provider: String, type: String, placementId: String, config: JSONObject): AdmobBannerAdDefinition {
        val size = config.getString(KEY_SIZE)
        var width: Int? = null
        var height: Int? = null
        // Width and height are read only for CUSTOM sizes, and any other size leaves both null.
        if (size == "CUSTOM") {
            // If width parses but height does not, the exception is printed and width stays set
            // while height stays null. For example, {width: 320, height: "x"} yields 320 and null.
            try {
                width = config.getInt(KEY_WIDTH)
                height = config.getInt(KEY_HEIGHT)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        var childDirected: Boolean? = null
        // isNull is true both for a missing key and for JSON null, so both keep childDirected
        // null. A value getBoolean cannot read throws out of parse uncaught.
        if (!config.isNull(KEY_CHILD_DIRECTED_TREATMENT)) {
            childDirected = config.getBoolean(KEY_CHILD_DIRECTED_TREATMENT)
        }

        // Parse testDevices JSONArray
        var testDevices: MutableList<String>? = null
        if (!config.isNull(KEY_TEST_DEVICES)) {
            var testDevicesJson: JSONArray? = null
            try {
                // getJSONArray throws when the value is not an array. The catch leaves
                // testDevicesJson null, so testDevices stays null.
                testDevicesJson = config.getJSONArray(KEY_TEST_DEVICES)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // An empty array is handled like an absent one, so the definition never holds an empty
            // list.
            if (testDevicesJson != null && testDevicesJson.length() != 0) {
                testDevices = ArrayList()
                for (j in 0 until testDevicesJson.length()) {
                    val testDevice = testDevicesJson.getString(j)
                    testDevices.add(testDevice)
                }
            }
        }

        // Parse keywords, requestAgent and maxAdContentRating
        var maxAdContentRating: String? = null
        var keywords: MutableList<String>? = null
        var requestAgent: String? = null

        // Parse keywords array
        if (!config.isNull(KEY_KEYWORDS)) {
            var keywordsJson: JSONArray? = null
            try {
                // optJSONArray returns null instead of throwing for a non-array value, and the
                // null check below covers that case.
                keywordsJson = config.optJSONArray(KEY_KEYWORDS)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (keywordsJson != null && keywordsJson.length() != 0) {
                keywords = ArrayList()
                for (j in 0 until keywordsJson.length()) {
                    val keyword = keywordsJson.getString(j)
                    keywords.add(keyword)
                }
            }
        }

        // A blank string here is handled like an absent key, and the same holds for requestAgent
        // below.
        if (!config.isNull(KEY_MAX_AD_CONTENT_RATING)) {
            val maxAdContentRatingStr = config.optString(KEY_MAX_AD_CONTENT_RATING)
            if (maxAdContentRatingStr.length > 0)
                maxAdContentRating = config.optString(KEY_MAX_AD_CONTENT_RATING)
        }

        if (!config.isNull(KEY_REQUEST_AGENT)) {
            val requestAgentStr = config.optString(KEY_REQUEST_AGENT)
            if (!requestAgentStr.isEmpty())
                requestAgent = config.optString(KEY_REQUEST_AGENT)
        }

        // Arguments are positional, so their order must follow the AdmobBannerAdDefinition
        // constructor.
        return AdmobBannerAdDefinition(
                provider,
                type,
                placementId,
                size,
                width,
                height,
                childDirected,
                testDevices,
                keywords,
                maxAdContentRating,
                requestAgent
        )
    }
}
