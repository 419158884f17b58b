/*
 * Records SensorData samples in arrival order, up to an optional cap, and notifies a listener when
 * the cap is reached.
 */
package tr.com.pelmelin.vlsense

import tr.com.pelmelin.vlsense.sensor.SensorData

abstract class ValueHistory(private val limit: Int) {
    companion object {
        private const val ERROR_LIMIT_NEGATIVE = "Limit most be nonnegative"
    }

    interface Listener {
        fun onLimitReached()
    }

    init {
        if (limit < 0) {
            throw IllegalArgumentException(ERROR_LIMIT_NEGATIVE)
        }
    }

    var listener: Listener? = null

    private val values = mutableListOf<SensorData>()

    val size get() = values.size

    fun record(data: SensorData) {
        // A limit of zero means no cap. Once the history is full, new samples are dropped.
        if (limit != 0) {
            if (values.size >= limit) return
        }
        values.add(data)
        if (limit != 0) {
            // With a limit of 3, the third sample triggers onLimitReached. Later samples return
            // early, so the listener fires only once until reset.
            if (values.size >= limit) {
                listener?.onLimitReached()
            }
        }
    }

    val records: List<DoubleArray> get() {
        val list = mutableListOf<DoubleArray>()
        values.forEach {
            list.add(it.value)
        }
        return list.toList()
    }

    fun reset() {
        values.clear()
    }
}
