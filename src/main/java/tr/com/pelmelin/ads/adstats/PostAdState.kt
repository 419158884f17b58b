/*
 * Sends a JSON AdState batch to the stats service with Retrofit, passing it as a query parameter
 * and reading the reply as a plain string. The call is enqueued asynchronously. On a network
 * failure or a non-2xx reply, the batch is parsed back and stored in the shared preference file,
 * so a later logEvent call can extend and resend it.
 */
package tr.com.pelmelin.ads.adstats

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

import tr.com.pelmelin.ads.R
import tr.com.pelmelin.ads.adstats.model.AdState

/** baseUrl is the stats service's address; null means R.string.base_url. */
open class PostAdState @JvmOverloads constructor(private val baseUrl: String? = null) : IPostAdState {
    override fun postAdState(state: String, context: Context) {

        // A fresh Retrofit client is built for each post; the scalars converter handles the String
        // response body.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl ?: context.getString(R.string.base_url))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        val retrofitApi = retrofit.create(RetrofitInterface::class.java)

        val restCall = retrofitApi.postAdStatData(state)
        restCall.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    Log.d("retrofit", "call succeeded")
                } else {
                    // Non-2xx responses reuse the failure path, so the batch is kept.
                    onFailure(call, Exception("HTTP " + response.code()))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.d("retrofit", "call failed")

                val adState =
                    Gson().fromJson(state, AdState::class.java)

                val adStateSharedPreferenceManager = AdStateSharedPreferenceManager(
                    context.getString(R.string.ad_state_shared_pref_manager_key),
                    context
                )

                adStateSharedPreferenceManager.addAdState(adState)
            }
        })
    }
}
