/*
 * Feeds Android accelerometer readings into the periodic sensor's history. initialize maps the
 * config tag to a sensor type and looks up the default sensor for it. onStart registers a listener
 * at a sampling period derived from the configured frequency, and onEnd unregisters it. Each
 * event's first three values become one three-element sample.
 */
package tr.com.pelmelin.vlsense.impl.accelerator

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import tr.com.pelmelin.vlsense.sensor.SensorData
import tr.com.pelmelin.vlsense.sensor.SensorLabel
import tr.com.pelmelin.vlsense.sensor.periodic.PeriodicSensor
import tr.com.pelmelin.vlsense.sensor.periodic.PeriodicSensorConfig

class AccelerometerSensor(config: PeriodicSensorConfig) : PeriodicSensor(config) {
    companion object {
        private const val TAG = "AcceleratorSensor"
        const val TAG_DEFAULT = "DEFAULT"
        const val TAG_LINEAR = "LINEAR"
        const val DEFAULT_SENSOR_TAG = Sensor.TYPE_ACCELEROMETER
    }

    private var sensorTag = DEFAULT_SENSOR_TAG

    override val label: SensorLabel = SensorLabel.PERIODIC_ACCELEROMETER

    private var sensor: Sensor? = null
    private lateinit var sensorManager: SensorManager

    override fun initialize(activity: AppCompatActivity) {
        super.initialize(activity)
        // Any unknown tag falls back to the plain accelerometer type.
        sensorTag = when (config.tag) {
            TAG_DEFAULT -> Sensor.TYPE_ACCELEROMETER
            TAG_LINEAR -> Sensor.TYPE_LINEAR_ACCELERATION
            else -> DEFAULT_SENSOR_TAG
        }
        sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // This is null when the device has no sensor of this type, and then onStart registers
        // nothing.
        sensor = sensorManager.getDefaultSensor(sensorTag)
    }

    override fun onStart() {
        sensor?.let {
            // Sampling period in microseconds
            val hzInMicro = 1000000 / (config as PeriodicSensorConfig).frequencyHz
            sensorManager.registerListener(sensorListener, it, hzInMicro)
        }
    }

    override fun onEnd() {
        // initialize must have run first, because sensorManager is lateinit.
        sensorManager.unregisterListener(sensorListener)
    }

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            Log.d(TAG,"${event?.values?.get(0)} ${event?.values?.get(1)} ${event?.values?.get(2)}")
            // Nothing is recorded for a null event.
            event?.values?.apply {
                history.record(SensorData(doubleArrayOf(
                    this[0].toDouble(),
                    this[1].toDouble(),
                    this[2].toDouble()
                )))
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }
    }
}
