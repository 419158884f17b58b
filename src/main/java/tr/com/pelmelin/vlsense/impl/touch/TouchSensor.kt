/*
 * Records touch positions from an overlay view placed over the activity. initialize picks the
 * observed action from the config tag and inflates the overlay only if none exists, so several
 * TouchSensor instances share one view. The overlay's tag holds a list of listeners. onStart adds
 * this sensor's listener and installs one touch handler that calls every listed listener. onEnd
 * removes the listener and clears the handler once the list is empty.
 */
package tr.com.pelmelin.vlsense.impl.touch

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import tr.com.pelmelin.vlsense.R
import tr.com.pelmelin.vlsense.sensor.SensorData
import tr.com.pelmelin.vlsense.sensor.SensorLabel
import tr.com.pelmelin.vlsense.sensor.async.AsyncSensor
import tr.com.pelmelin.vlsense.sensor.async.AsyncSensorConfig

class TouchSensor(config: AsyncSensorConfig) : AsyncSensor(config) {
    companion object {
        private const val TAG = "TouchSensor"
        const val TAG_ACTION_DOWN = "DOWN"
        const val DEFAULT_OBSERVED_ACTION = MotionEvent.ACTION_DOWN
    }

    override val label: SensorLabel = SensorLabel.ASYNC_TOUCH

    private lateinit var activity: AppCompatActivity
    private var observedAction: Int = DEFAULT_OBSERVED_ACTION

    override fun initialize(activity: AppCompatActivity) {
        super.initialize(activity)
        observedAction = when ((config as AsyncSensorConfig).tag) {
            TAG_ACTION_DOWN -> MotionEvent.ACTION_DOWN
            else -> DEFAULT_OBSERVED_ACTION
        }
        this.activity = activity
        if (findOverlayLayout() == null) {
            inflateOverlayLayout()
        }
    }

    override fun onStart() {
        val overlay = findOverlayLayout() ?: return
        val listeners = overlayListeners(overlay)
        // The membership check keeps repeated start calls from adding the listener twice.
        if (listener !in listeners) listeners.add(listener)
        overlay.setOnTouchListener { v, e ->
            listeners.toList().forEach { it.onTouch(v, e) }
            false
        }
    }

    override fun onEnd() {
        val overlay = findOverlayLayout() ?: return
        val listeners = overlayListeners(overlay)
        listeners.remove(listener)
        if (listeners.isEmpty()) overlay.setOnTouchListener(null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun overlayListeners(overlay: View): MutableList<View.OnTouchListener> {
        // The list is stored in the view's tag under the overlay's id. It is created on first use
        // and found again by every sensor using this overlay.
        return overlay.getTag(R.id.touch_sensor_overlay) as? MutableList<View.OnTouchListener>
            ?: mutableListOf<View.OnTouchListener>().also { overlay.setTag(R.id.touch_sensor_overlay, it) }
    }

    private val listener = object : View.OnTouchListener {
        override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
            // Only the observed action is recorded, for example ACTION_DOWN but not moves.
            if (motionEvent.action != observedAction) return false
            Log.d(TAG,"${motionEvent.rawX}, ${motionEvent.rawY}")
            val currentTime = System.currentTimeMillis()
            // Each sample holds wall-clock milliseconds, then the raw screen x and y.
            val data = SensorData(doubleArrayOf(
                currentTime.toDouble(),
                motionEvent.rawX.toDouble(),
                motionEvent.rawY.toDouble()
            ))
            history.record(data)
            return false
        }
    }

    private fun findOverlayLayout() : View? {
        return activity.findViewById(R.id.touch_sensor_overlay)
    }

    private fun inflateOverlayLayout() {
        activity.layoutInflater.inflate(R.layout.touch_sensor_overlay,
            activity.window.decorView.rootView as ViewGroup, true)
    }
}
