/*
 * Holds the sensors attached to one activity and passes each lifecycle call to all of them, in the
 * order they were added. addSensor initializes a sensor before storing it.
 */
package tr.com.pelmelin.vlsense

import androidx.appcompat.app.AppCompatActivity
import tr.com.pelmelin.vlsense.sensor.SensorReport
import tr.com.pelmelin.vlsense.sensor.VLSensor

class VLSense(private val activity: AppCompatActivity) {


    private val sensorList: MutableList<VLSensor> = mutableListOf()

    fun addSensor(sensor: VLSensor) {
        sensor.initialize(activity)
        sensorList.add(sensor)
    }

    fun getSensorReports(): List<SensorReport> {
        val reports = mutableListOf<SensorReport>()
        sensorList.forEach {
            reports.add(it.toSensorReport())
        }
        return reports.toList()
    }

    fun destroy() {
        sensorList.forEach {
            it.destroy()
        }
        // Because the list is emptied, later start, end or report calls reach no sensor.
        sensorList.clear()
    }

    fun start() {
        sensorList.forEach {
            it.start()
        }
    }

    fun end() {
        sensorList.forEach {
            it.end()
        }
    }
}
