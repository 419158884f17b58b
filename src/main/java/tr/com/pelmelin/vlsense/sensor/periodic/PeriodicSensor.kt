/*
 * Base for periodic sensors: it keeps a PeriodicValueHistory bounded by the config's history limit
 * and turns its records, session timestamps and elapsed seconds into a PeriodicSensorReport.
 */
package tr.com.pelmelin.vlsense.sensor.periodic

import tr.com.pelmelin.vlsense.sensor.SensorReport
import tr.com.pelmelin.vlsense.sensor.VLSensor

/**
 * Manages periodic sensors
 */
abstract class PeriodicSensor(config: PeriodicSensorConfig) : VLSensor(config) {

    override val history = PeriodicValueHistory(config.historyLimit)

    /**
     * The cast holds because the constructor accepts only a PeriodicSensorConfig.
     */
    final override fun toSensorReport(): SensorReport =
        PeriodicSensorReport(
            sensorLabel = label,
            tag = config.tag,
            data = history.records,
            sessionStart = startTimestamp,
            sessionEnd = endTimestamp,
            gatheredDataCount = history.size,
            elapsedTime = elapsedTimeSeconds,
            frequency = (config as PeriodicSensorConfig).frequencyHz
        )
}
