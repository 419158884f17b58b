/*
 * Builds a vlsense sensor from a watchman configuration, choosing the sensor type by its label and
 * passing on the remaining count, remaining duration and tag, plus frequency for the periodic
 * accelerometer.
 */
package pelmelin.core.watchman

import tr.com.pelmelin.vlsense.impl.accelerator.AccelerometerSensor
import tr.com.pelmelin.vlsense.impl.touch.TouchSensor
import tr.com.pelmelin.vlsense.sensor.SensorLabel
import tr.com.pelmelin.vlsense.sensor.VLSensor
import tr.com.pelmelin.vlsense.sensor.async.AsyncSensorConfig
import tr.com.pelmelin.vlsense.sensor.periodic.PeriodicSensorConfig

import pelmelin.core.watchman.config.WatchmanSensorConfiguration

internal object SensorFactory {
  fun create(config: WatchmanSensorConfiguration): VLSensor {
    // As an expression with no else, this when must cover each SensorLabel value, so a new label
    // needs a branch here.
    return when (config.label) {
      SensorLabel.ASYNC_TOUCH -> TouchSensor(
        AsyncSensorConfig(
          config.countLeft,
          config.durationLeft,
          config.tag,
        )
      )
      SensorLabel.PERIODIC_ACCELEROMETER -> AccelerometerSensor(
        PeriodicSensorConfig(
          config.countLeft,
          config.durationLeft,
          config.frequencyHz,
          config.tag,
        )
      )
    }
  }
}
