/*
 * Collects optional AdMob request settings in mutable properties and applies them to a wrapped
 * AdRequest.Builder when build is called. Each setting is copied only if it is non-null, so unset
 * values are never passed to the SDK builder. Network extras are created lazily and attached under
 * the AdMob adapter class. build writes into the same wrapped AdRequest.Builder on every call.
 */
package tr.com.pelmelin.ads.admob

import android.location.Location
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

class AdmobNativeAdRequestBuilder (private val adRequestBuilder: AdRequest.Builder = AdRequest.Builder(),
                                   private var networkExtras: Bundle? = null) {

    /**
     * Lets callers pass only a builder, with no extras bundle.
     */
    constructor(adRequestBuilder: AdRequest.Builder) : this(adRequestBuilder, null)

    private val excludedCategories: MutableList<String> = ArrayList()

    var location: Location? = null

    var isTest = false

    val customTargeting: HashMap<String, List<String>> = HashMap()

    var contentUrl: String? = null

    /**
     * Exposed as a read-only List, so callers change categories only through the add and remove
     * methods.
     */
    val exclusionCategories: List<String> get() = excludedCategories

    var maxAdContentRating: String? = null

    var tagForChildDirectedTreatment: Boolean? = null

    var tagForUnderAgeOfConsent: Int? = null

    var requestAgent: String? = null

    /**
     * Creates the bundle on first access so callers can fill it in place; once it exists, build
     * attaches it to the request.
     */
    fun getNetworkExtras(): Bundle {
        if (networkExtras == null)
            networkExtras = Bundle()
        return networkExtras!!
    }

    fun addCustomTargeting(key: String, values: List<String>): AdmobNativeAdRequestBuilder {
        customTargeting[key] = values
        return this
    }

    /**
     * Removes the key's whole entry.
     */
    fun removeCustomTargeting(key: String, values: List<String>): AdmobNativeAdRequestBuilder {
        customTargeting.remove(key)
        return this
    }

    fun addExcludedCategory (value: String): AdmobNativeAdRequestBuilder {
        excludedCategories.add(value)
        return this
    }

    fun removeExcludedCategory (value: String): AdmobNativeAdRequestBuilder {
        excludedCategories.remove(value)
        return this
    }

    fun build(): AdRequest {
        // Registers fixed test device IDs only when isTest is set.
        if (isTest) {
            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            adRequestBuilder.addTestDevice("955C8E90B4270C2109FB7305ED4AA20D")
        }

        if (location != null) {
            adRequestBuilder.setLocation(location!!)
        }

        if (contentUrl != null) {
            adRequestBuilder.setContentUrl(contentUrl)
        }

        if (tagForChildDirectedTreatment != null) {
            adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment!!)
        }

        if (tagForUnderAgeOfConsent != null) {
            adRequestBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent!!)
        }

        if (maxAdContentRating != null) {
            adRequestBuilder.setMaxAdContentRating(maxAdContentRating!!)
        }

        if (requestAgent != null) {
            adRequestBuilder.setRequestAgent(requestAgent!!)
        }

        if (networkExtras != null) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
        }

        return adRequestBuilder.build()
    }

    companion object {
        const val TAG_FOR_UNDER_AGE_OF_CONSENT = "tag_for_under_age_of_consent"
    }
}
