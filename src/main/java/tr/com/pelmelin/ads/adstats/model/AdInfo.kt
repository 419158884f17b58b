/*
 * One ad event, serialized by Gson under the given keys.
 */
package tr.com.pelmelin.ads.adstats.model

import com.google.gson.annotations.SerializedName

data class AdInfo (

    @SerializedName("adBoard") val adBoard : String?,
    @SerializedName("index") val index : Int,
    @SerializedName("provider") val provider : String?,
    @SerializedName("placementId") val placementId : String?,
    @SerializedName("timestamp") val timestamp : Long,
    @SerializedName("event") val event : String?
){
    /**
     * This body property is excluded from the data class's equals, hashCode, toString and copy,
     * but is still serialized as tags.
     */
    @SerializedName("tags")
    val tagList = arrayListOf<String>()
}
