package tr.com.pelmelin.vlsense.sensor

/**
 * This class represents the measured value sent by the sensor.
 * The lenght and the meaning of the value may varies for the sensor.
 *
 */
data class SensorData constructor(val value: DoubleArray) {

    // Compares the array contents rather than the array references.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SensorData

        if (!value.contentEquals(other.value)) return false

        return true
    }

    /**
     * Must stay content-based to match equals; the default would hash the array reference.
     */
    override fun hashCode(): Int = value.contentHashCode()
}
