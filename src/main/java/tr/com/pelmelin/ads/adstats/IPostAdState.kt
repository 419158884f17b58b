/*
 * Contract for sending a serialized AdState JSON string, given a Context.
 */
package tr.com.pelmelin.ads.adstats

import android.content.Context

interface IPostAdState {

    fun postAdState(state: String, context: Context)
}
