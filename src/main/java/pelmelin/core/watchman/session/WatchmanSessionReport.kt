/*
 * Turns one finished sensor session into a JSON string: toMap collects screen, sensor, tag,
 * timestamps, samples and a nested height/width map, and toString wraps that map in a JSONObject.
 */
package pelmelin.core.watchman.session

import org.json.JSONObject

import tr.com.pelmelin.vlsense.sensor.SensorLabel

import pelmelin.core.app.ScreenName

class WatchmanSessionReport(private val screen: ScreenName,
                            private val sensorLabel: SensorLabel,
                            private val tag: String?,
                            private val frequency: Int,
                            private val sessionStart: Long,
                            private val sessionEnd: Long,
                            private val data: List<DoubleArray>,
                            private val screenHeight: Int,
                            private val screenWidth: Int) {

	override fun toString() = JSONObject(toMap() as Map<*, *>).toString()
	private fun toMap(): HashMap<String, Any?> {
		val map = HashMap<String, Any?>()
		map["screen"] = screen.toString()
		map["sensor"] = sensorLabel.toString()
		// A null tag becomes "", so the "tag" key is always present.
		map["tag"] = tag ?: ""
		map["sessionStart"] = sessionStart
		map["sessionEnd"] = sessionEnd
		map["data"] = data
		map["screenSize"] = createScreenSizeMap(screenHeight, screenWidth)
		// The "frequency" key is left out when frequency is 0 or negative. For example, a
		// frequency of 0 gives JSON with no "frequency" field.
		if (frequency > 0) map["frequency"] = frequency
		return map
	}

	private fun createScreenSizeMap(screenHeight: Int, screenWidth: Int) =
		HashMap<String, Int>().apply {
			this["height"] = screenHeight
			this["width"] = screenWidth
		}

}
