/*
 * Recording limits and tag; VLSensor ignores limits of zero or less.
 */
package tr.com.pelmelin.vlsense.sensor

abstract class SensorConfig(
    val historyLimit: Int,
    val recordDurationLimitSeconds: Int,
    val tag: String?
)
