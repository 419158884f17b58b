/*
 * The shared limits and a non-null tag, plus frequencyHz, which PeriodicSensor copies into each
 * report.
 */
package tr.com.pelmelin.vlsense.sensor.periodic

import tr.com.pelmelin.vlsense.sensor.SensorConfig

class PeriodicSensorConfig(
    historyLimit: Int,
    recordDurationLimitSeconds: Int,
    val frequencyHz: Int,
    tag: String
) : SensorConfig(historyLimit, recordDurationLimitSeconds, tag)
