/*
 * A batch of ad events with the user, app and device fields shared by all of them.
 */
package tr.com.pelmelin.ads.adstats.model

import com.google.gson.annotations.SerializedName

data class AdState(

    @SerializedName("userId") val userId: String? = null,
    @SerializedName("googleAdsId") val googleAdsId: String? = null,
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("model") val model: String? = null,
    @SerializedName("appName") val appName: String? = null,
    @SerializedName("os") val operatingSystem: String? = null,
    @SerializedName("sdkVersion") val sdkVersion: Int = 0

) {
    /**
     * This body property is not part of equals or copy.
     */
    @SerializedName("info")
    var adInfo: ArrayList<AdInfo> = arrayListOf<AdInfo>()
}
