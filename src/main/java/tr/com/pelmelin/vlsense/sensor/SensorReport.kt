package tr.com.pelmelin.vlsense.sensor

/**
 * Raw data produced by the [VLSensor].
 */
abstract class SensorReport(
    /**
     * @see [SensorLabel]
     */
    val sensorLabel: SensorLabel,

    /**
     * You can label your data with this field. We recommend the usage of labels for training
     * a ML system; they can work as a classifier or output for the given system.
     * Labels can be a physical activity on the user like standing, running etc. or a visualized
     * event like memory game #345 or a test como for the user which is time to wait speech #42.
     * If you collect your training datasets one by one, labeling them with the task name can
     * make your life easier.
     */
    val tag: String?,

    /**
     * List of the predictions or measurements of the sensor.
     * Data type is equal to the return value of the sensor as a Double[].
     * For example; Accelerometer values are 3-length arrays (x, y, z). So the shape of the [data]
     * can be [N, 3].
     * And example for the Proximity Sensor; values are list of 1-length arrays. Shape: [N, 1].
     *
     * @see [android.hardware.SensorEvent]
     */
    val data: List<DoubleArray>,

    /**
     * Unix timestamp of the first start of the recording.
     */
    val sessionStart: Long,

    /**
     * Unix timestamp of the first end of the recording.
     */
    val sessionEnd: Long,

    /**
     * Number of records gathered in the history.
     */
    val gatheredDataCount: Int,

    /**
     * The elapsed seconds from the starting of the record till the end.
     */
    val elapsedTime: Int
)
