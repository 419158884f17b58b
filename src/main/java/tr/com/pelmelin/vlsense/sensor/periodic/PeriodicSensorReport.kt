/*
 * Report from PeriodicSensor.toSensorReport(); besides the shared SensorReport fields it carries
 * frequency, taken from PeriodicSensorConfig.frequencyHz when the report is built.
 */
package tr.com.pelmelin.vlsense.sensor.periodic

import tr.com.pelmelin.vlsense.sensor.SensorLabel
import tr.com.pelmelin.vlsense.sensor.SensorReport

class PeriodicSensorReport(
    sensorLabel: SensorLabel,
    tag: String?,
    data: List<DoubleArray>,
    sessionStart: Long,
    sessionEnd: Long,
    gatheredDataCount: Int,
    elapsedTime: Int,
    val frequency: Int
) : SensorReport(sensorLabel, tag, data, sessionStart, sessionEnd, gatheredDataCount, elapsedTime)
