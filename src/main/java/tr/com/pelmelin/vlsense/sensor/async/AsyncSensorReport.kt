/*
 * Report that AsyncSensor.toSensorReport() builds from its history, timestamps and elapsed
 * seconds; it passes every value to SensorReport unchanged.
 */
package tr.com.pelmelin.vlsense.sensor.async

import tr.com.pelmelin.vlsense.sensor.SensorLabel
import tr.com.pelmelin.vlsense.sensor.SensorReport

class AsyncSensorReport(
    sensorLabel: SensorLabel,
    tag: String?,
    data: List<DoubleArray>,
    sessionStart: Long,
    sessionEnd: Long,
    gatheredDataCount: Int,
    elapsedTime: Int
) : SensorReport(sensorLabel, tag, data, sessionStart, sessionEnd, gatheredDataCount, elapsedTime)
