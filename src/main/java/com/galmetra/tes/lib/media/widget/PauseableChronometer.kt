/*
 * Chronometer that resumes from where it stopped: stop records the elapsed milliseconds, start
 * moves the base back by that amount, and reset clears the stored time.
 */
package com.galmetra.tes.lib.media.widget

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.Chronometer

class PauseableChronometer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) :
    Chronometer(context, attrs, defStyle) {

    private var timeWhenStopped: Long = 0

    override fun start() {
        // If stopped at 5000 ms, the base becomes now minus 5000, so the display continues from
        // 0:05.
        base = SystemClock.elapsedRealtime() - timeWhenStopped
        super.start()
    }

    override fun stop() {
        super.stop()
        timeWhenStopped = SystemClock.elapsedRealtime() - base
    }

    fun reset() {
        stop()
        base = SystemClock.elapsedRealtime()
        timeWhenStopped = 0
    }

    /**
     * Returns the time saved at the last stop or set, not the live running value.
     */
    var currentTime: Long
        get() = timeWhenStopped
        set(time) {
            timeWhenStopped = time
            base = SystemClock.elapsedRealtime() - time
        }

}
