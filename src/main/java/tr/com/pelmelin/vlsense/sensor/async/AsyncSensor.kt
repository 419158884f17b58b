package tr.com.pelmelin.vlsense.sensor.async

import tr.com.pelmelin.vlsense.sensor.SensorReport
import tr.com.pelmelin.vlsense.sensor.VLSensor

/**
 * Manages the sensor which updates its values asynchronously.
 *
 * @property history [AsyncValueHistory] which serves as a buffer that collects the asynchronously
 * coming data from the listener.
 */
abstract class AsyncSensor(config: AsyncSensorConfig) : VLSensor(config) {

    // No capacity required for the buffer since the records comes asynchronously.
    override val history = AsyncValueHistory(config.historyLimit)

    /**
     * Snapshot of current state: sessionEnd stays zero until end() has run, and elapsedTime stays
     * zero without a duration limit.
     */
    final override fun toSensorReport(): SensorReport = AsyncSensorReport(
        sensorLabel = label,
        tag = config.tag,
        data = history.records,
        sessionStart = startTimestamp,
        sessionEnd = endTimestamp,
        gatheredDataCount = history.size,
        elapsedTime = elapsedTimeSeconds
    )

}
