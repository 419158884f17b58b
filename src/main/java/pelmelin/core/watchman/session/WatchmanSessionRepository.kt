/*
 * Buffers session reports in memory and, on dump, posts them all in one request, emptying the
 * buffer.
 */
package pelmelin.core.watchman.session

import android.util.Log

import com.android.volley.Request
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.json.JSONObject

import pelmelin.core.volley.CustomJsonRequest
import pelmelin.core.volley.VolleyProxy

object WatchmanSessionRepository {

	private val reports = mutableListOf<WatchmanSessionReport>()

	fun reportSession(report: WatchmanSessionReport) {
		reports.add(report)
	}

	/**
	 * The response is only logged and the reports are not kept.
	 */
	private val sendConfigCallback = object : CustomJsonRequest.JsonRequestListener<JSONObject> {
		override fun onResponse(response: JSONObject?, cacheHit: Boolean, cacheSameFlag: Boolean) {
			Log.d("Reports", response.toString())
		}
	}

	fun dump() {
		// An empty buffer sends no request.
		if (reports.isEmpty()) return

		Log.d("Watchman", "Dump reports")
		FirebaseCrashlytics.getInstance().log("WatchmanDumpSessionReports")
		val map = HashMap<String, String>(1).apply {
			// List.toString calls each report's toString, so this value is "[" plus each report's
			// JSON joined by ", " plus "]".
			this["screens"] = reports.toString()
		}
		Log.d("Reports", reports.toString())
		// The buffer is cleared before the request is sent, so a later dump will not include these
		// reports.
		reports.clear()
		VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,
			"android/dump_devicesensor_data", map, sendConfigCallback)
	}
}
