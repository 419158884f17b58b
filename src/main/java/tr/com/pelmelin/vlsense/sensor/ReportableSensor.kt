package tr.com.pelmelin.vlsense.sensor

/**
 * Implemented by VLSensor, whose subclasses make toSensorReport final.
 */
interface ReportableSensor {
    /**
     * Converts the collected sensor values to a SensorReport.
     */
    fun toSensorReport(): SensorReport
}
