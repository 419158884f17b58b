package tr.com.pelmelin.vlsense.sensor

/**
 * The classification category for the sensor.
 */
enum class SensorLabel {

    /**
     * [ASYNC_TOUCH] Indicates that on the AsyncSensors which updates its data only when
     * an action is taken.
     */
    ASYNC_TOUCH,

    /**
     * [PERIODIC_ACCELEROMETER] Indicates that on the PeriodicSensor.
     */
    PERIODIC_ACCELEROMETER

}
