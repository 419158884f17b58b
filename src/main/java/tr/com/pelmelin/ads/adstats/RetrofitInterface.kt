/*
 * Retrofit endpoint that POSTs the serialized stats as the stats query parameter.
 */
package tr.com.pelmelin.ads.adstats

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface RetrofitInterface {

    @POST("/t/lgouz-1541591303/post")
    fun postAdStatData(@Query("stats") stats: String): Call<String>
}
