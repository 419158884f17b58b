/*
 * Runs one recording session for a sensor: initialize() attaches the history's limit listener, and
 * start() and end() switch the active flag under the object's lock and call the onStart and onEnd
 * hooks. While the sensor is active, a timer ticks each second and posts end() to the main thread
 * once the elapsed seconds pass the duration limit. A full history ends the session through the
 * listener. Timestamps are set only on the first start and first end.
 */
package tr.com.pelmelin.vlsense.sensor

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import tr.com.pelmelin.vlsense.ValueHistory

abstract class VLSensor(protected val config: SensorConfig) : ReportableSensor {

    protected var startTimestamp: Long = 0
    @Volatile
    protected var endTimestamp: Long = 0
    @Volatile
    protected var elapsedTimeSeconds = 0

    protected abstract val history: ValueHistory

    @Volatile
    private var active: Boolean = false

    private lateinit var durationTimer: Timer

    abstract val label: SensorLabel

    companion object {
        const val NO_LIMIT = 0
    }

    private val historyListener = object : ValueHistory.Listener {
        override fun onLimitReached() {
            end()
        }
    }

    /**
     * Prepares recording configurations. It does not start the recording itself.
     *
     * @param activity [AppCompatActivity] which the sensor is attached to.
     */
    open fun initialize(activity: AppCompatActivity) {
        // Without a positive history limit no listener is attached, so the history never ends the
        // session.
        if (shouldSetHistoryLimitListener()) {
            history.listener = historyListener
        }
    }

    @Synchronized
    fun start() {
        Log.d("VLSensor", "start")
        if (active) return
        // If the history holds exactly historyLimit records or the time limit is already exceeded,
        // start() is refused, so a finished session cannot resume.
        if (isReachedHistoryLimit()) return
        if (isReachedMaxDurationLimit()) return

        if (shouldSetDurationTimer()) {
            // A new timer is made on each start, but elapsed seconds are never reset, so the limit
            // counts total active time across restarts.
            durationTimer = fixedRateTimer(name = "durationTimer", daemon = false, initialDelay = 1000L, period = 1000L) {
                synchronized(this@VLSensor) {
                    // A tick that is already queued when end() cancels the timer is dropped here.
                    if (!active) return@synchronized
                    elapsedTimeSeconds += 1
                    // Strictly greater: with a 10-second limit, end() runs on the 11th tick. It is
                    // posted to the main thread, where start() and end() are called and onEnd
                    // touches views.
                    if (isReachedMaxDurationLimit()) {
                        Handler(Looper.getMainLooper()).post { end() }
                    }
                }
            }
        }
        active = true
        if (startTimestamp == 0L) startTimestamp = System.currentTimeMillis()
        onStart()
    }

    @Synchronized
    fun end() {
        Log.d("VLSensor", "end")
        if (!active) return

        // Active implies start() ran with this same config, so the timer exists whenever a
        // duration limit is set.
        if (shouldSetDurationTimer()) {
            durationTimer.cancel()
            durationTimer.purge()
        }
        active = false
        if (endTimestamp == 0L) endTimestamp = System.currentTimeMillis()
        onEnd()
    }

    protected open fun onStart() {

    }

    protected open fun onEnd() {

    }

    private fun shouldSetDurationTimer(): Boolean =
        config.recordDurationLimitSeconds > NO_LIMIT

    private fun shouldSetHistoryLimitListener(): Boolean =
        config.historyLimit > NO_LIMIT

    private fun isReachedHistoryLimit(): Boolean =
        config.historyLimit > NO_LIMIT && history.size == config.historyLimit

    private fun isReachedMaxDurationLimit(): Boolean =
        config.recordDurationLimitSeconds > NO_LIMIT && elapsedTimeSeconds > config.recordDurationLimitSeconds


    /**
     * Cancels the timer and cleans history into the initial state.
     */
    open fun destroy() {
        history.reset()
        // destroy() can run before any start(), when the lateinit timer was never assigned.
        if (::durationTimer.isInitialized) {
            durationTimer.cancel()
            durationTimer.purge()
        }
    }

}
