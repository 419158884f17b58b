/*
 * Configuration for asynchronous sensors: the shared limits plus a tag, which must be non-null
 * here.
 */
package tr.com.pelmelin.vlsense.sensor.async

import tr.com.pelmelin.vlsense.sensor.SensorConfig

class AsyncSensorConfig(
    historyLimit: Int,
    recordDurationLimitSeconds: Int,
    tag: String
) : SensorConfig(historyLimit, recordDurationLimitSeconds, tag)
