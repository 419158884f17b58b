package tr.com.pelmelin.ads.admob

import android.location.Location

/**
 * Configuration properties for Admob ad requests
 *
 */
class AdmobAdSettings {
    /**
     * Each property left null is not applied to the request by AdmobInterstitialLoader.
     */
    var location: Location? = null
    /**
     * Applied after the definition's isChildDirected, so when both are set this value wins.
     */
    var isDesignedForFamily: Boolean? = null
    var contentUrl: String? = null
    var gender : Int? = 0
}
