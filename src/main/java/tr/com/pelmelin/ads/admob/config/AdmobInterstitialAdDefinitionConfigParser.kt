/*
 * Builds an AdmobInterstitialAdDefinition from a JSON placement config that EVALUATOR has matched
 * as an ADMOB INTERSTITIAL entry. parse fills the request agent, content rating, keywords, test
 * devices, child-directed flag and under-age-of-consent value. Each is left null when its key is
 * missing or JSON null, or when it holds an empty string or array.
 */
package tr.com.pelmelin.ads.admob.config

import org.json.JSONArray
import org.json.JSONObject
import tr.com.pelmelin.ads.admob.AdmobInterstitialAdDefinition
import tr.com.pelmelin.ads.embeddable.config.BaseInterstitialAdDefinitionConfigParser

class AdmobInterstitialAdDefinitionConfigParser : BaseInterstitialAdDefinitionConfigParser<AdmobInterstitialAdDefinition>() {
    companion object JsonKeys {
        const val KEY_TEST_DEVICES = "testDevices"

        const val KEY_KEYWORDS = "keywords"
        const val KEY_CHILD_DIRECTED_TREATMENT = "childDirected"
        const val KEY_UNDER_AGE_OF_CONSENT = "underAgeOfConsent"
        const val KEY_MAX_AD_CONTENT_RATING = "maxAdContentRating"
        const val KEY_REQUEST_AGENT = "requestAgent"

        /**
         * Throws instead of returning false when provider or type is missing, because getString is
         * used rather than optString.
         */
        val EVALUATOR = { config: JSONObject -> config.getString("provider") == "ADMOB" && config.getString("type") == "INTERSTITIAL" }
    }

    override fun parse(provider: String, type: String, placementId: String, config: JSONObject): AdmobInterstitialAdDefinition {
        var requestAgent: String? = null
        var maxAdContentRating: String? = null
        var testDeviceIds: MutableList<String>? = null
        var keywords: MutableList<String>? = null
        var childDirectedTreatment: Boolean? = null
        var underAgeOfConsent: Int? = null
        // isNull is checked first, so getString is called only on a present, non-null value. An
        // empty string leaves requestAgent null.
        if (!config.isNull(KEY_REQUEST_AGENT) && config.getString(KEY_REQUEST_AGENT).length > 0)
            requestAgent = config.getString(KEY_REQUEST_AGENT)

        if (!config.isNull(KEY_MAX_AD_CONTENT_RATING) && config.getString(KEY_MAX_AD_CONTENT_RATING).length > 0)
            maxAdContentRating = config.getString(KEY_MAX_AD_CONTENT_RATING)

        // Parse keywords array
        if (!config.isNull(KEY_KEYWORDS)) {
            var keywordsJson: JSONArray? = null
            try {
                // A non-array value gives null here, so keywords stays null and parse does not
                // fail.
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

        // Parse testDevices JSONArray
        if (!config.isNull(KEY_TEST_DEVICES)) {
            var testDevicesJson: JSONArray? = null
            try {
                // Unlike keywords, this uses getJSONArray. Its exception for a non-array value is
                // caught and printed, which also leaves testDeviceIds null.
                testDevicesJson = config.getJSONArray(KEY_TEST_DEVICES)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Empty arrays are handled as absent.
            if (testDevicesJson != null && testDevicesJson.length() != 0) {
                testDeviceIds = ArrayList()
                for (j in 0 until testDevicesJson.length()) {
                    val testDevice = testDevicesJson.getString(j)
                    testDeviceIds.add(testDevice)
                }
            }
        }

        // A value getBoolean cannot read, such as a number, throws out of parse uncaught.
        if (!config.isNull(KEY_CHILD_DIRECTED_TREATMENT))
            childDirectedTreatment = config.getBoolean(KEY_CHILD_DIRECTED_TREATMENT)


        // getInt also accepts numeric strings such as "13". Other non-numeric values throw
        // uncaught.
        if (!config.isNull(KEY_UNDER_AGE_OF_CONSENT))
            underAgeOfConsent = config.getInt(KEY_UNDER_AGE_OF_CONSENT)

        // Arguments are positional, with placementId before provider, and type is not passed on.
        return AdmobInterstitialAdDefinition(
                placementId,
                provider,
                requestAgent,
                maxAdContentRating,
                keywords,
                testDeviceIds,
                childDirectedTreatment,
                underAgeOfConsent
        )
    }
}
