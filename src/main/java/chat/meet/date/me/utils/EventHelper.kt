/*
 * Posts an analytics event to the "home/event" endpoint through the shared Volley proxy and does
 * nothing with a successful response. The request parameters are the event label, an optional
 * other_id, a platform tag built from the app version code, and one JSON string holding any extra
 * info pairs. Request errors are only logged to Crashlytics and are not retried.
 */
package chat.meet.date.me.utils

import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.Response
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONException
import org.json.JSONObject
import pelmelin.core.util.ContextUtils
import pelmelin.core.volley.CustomJsonRequest
import pelmelin.core.volley.VolleyProxy

class EventHelper {
    companion object {

        /**
         * Overload for callers that pass info but no other_id.
         */
        fun sendServerEvent(event: DatewayEvent, info: HashMap<String, String>?) {
            sendServerEvent(event, null, info)
        }

        @JvmOverloads
        fun sendServerEvent(event: DatewayEvent, otherId: String? = null, info: HashMap<String, String>? = null) {
            val parameters = HashMap<String, String>()
            parameters["action"] = event.label

            // isEmpty is true for both null and "", so the !! below only runs on a non-empty id.
            if (!TextUtils.isEmpty(otherId)) {
                parameters["other_id"] = otherId!!
            }

            parameters["platform"] = "android-dateway-" + ContextUtils.getVersionCode()

            val jsonObject = JSONObject()

            if (info != null) {
                for ((key, value) in info) {
                    try {
                        // A failed put drops only that key, and the loop carries on with the
                        // remaining entries.
                        jsonObject.put(key, value)
                    } catch (e: JSONException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                }
            }

            // The "info" parameter is always sent, as "{}" when info is null or empty.
            parameters["info"] = jsonObject.toString()

            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,
                    "home/event",
                    parameters,
                    CustomJsonRequest.JsonRequestListener<JSONObject> { result, cacheHit, cacheSameFlag -> }, false, Response.ErrorListener {
                e -> FirebaseCrashlytics.getInstance().log(e.toString())
            })
        }
    }
}
