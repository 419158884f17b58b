/*
 * Click listener that ignores clicks arriving within defaultInterval milliseconds of the last
 * accepted one and passes the rest to performClick.
 */
package chat.meet.date.me.utils

import android.os.SystemClock
import android.view.View

abstract class SingleClickListener @JvmOverloads constructor(protected var defaultInterval: Int = 1000) : View.OnClickListener {
    private var lastTimeClicked: Long = 0

    override fun onClick(view: View) {
        // Example with the default 1000: a click at 5000 ms is accepted, one at 5600 is ignored
        // without moving the timestamp, and one at 6100 is accepted.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        performClick(view)
    }

    abstract fun performClick(view: View)
}
