/*
 * Holds one sensor's collection limits (remaining duration, remaining count, sampling frequency
 * and a tag) keyed by a SensorLabel. Parser builds it from a sensor name and its JSON config, and
 * it travels between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must read and write the same field order: label name, three ints, then
 * tag.
 */
package pelmelin.core.watchman.config

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

import tr.com.pelmelin.vlsense.sensor.SensorLabel

data class WatchmanSensorConfiguration(
    val label: SensorLabel,
    var durationLeft: Int = 0,
    var countLeft: Int = 0,
    var frequencyHz: Int = 0,
    var tag: String = ""
) : Parcelable {

	override fun describeContents() = 0

	/**
	 * The label is written as its enum name so that SensorLabel.valueOf can restore it, and the
	 * field order here must match createFromParcel.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(label.name)
		parcel.writeInt(durationLeft)
		parcel.writeInt(countLeft)
		parcel.writeInt(frequencyHz)
		parcel.writeString(tag)
	}

	class Creator : Parcelable.Creator<WatchmanSensorConfiguration> {
		override fun createFromParcel(parcel: Parcel) = WatchmanSensorConfiguration(
			SensorLabel.valueOf(parcel.readString()!!),
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			parcel.readString()!!
		)

		override fun newArray(size: Int) = arrayOfNulls<WatchmanSensorConfiguration>(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<WatchmanSensorConfiguration> = Creator()
	}

	object Parser {
		fun parse(sensorName: String, configObject: JSONObject): WatchmanSensorConfiguration {
			// Only names starting with "PERIODIC" take a frequency from the config, so every other
			// sensor keeps 0.
			val isPeriodic = sensorName.startsWith("PERIODIC")
			val frequency = if (isPeriodic) configObject.optInt("frequency") else 0

			// valueOf throws IllegalArgumentException if sensorName is not a SensorLabel constant,
			// and optInt gives 0 and optString gives "" for missing keys.
			return WatchmanSensorConfiguration(
				SensorLabel.valueOf(sensorName),
				durationLeft = configObject.optInt("maxDuration"),
				countLeft = configObject.optInt("maxCount"),
				frequencyHz = frequency,
				tag = configObject.optString("tag")
			)
		}
	}
}
