/*
 * A process-wide debounce shared by every caller, so a click on one button also blocks a click on
 * another within the interval.
 */
package com.payu.ui.model.utils

import android.os.SystemClock

/** Lets one click through per second, so that rapid taps start an action once. */
object MultipleClickHandler {
    private const val INTERVAL_MS = 1000L
    private var lastClickTime = 0L

    fun isSafeOnClickListener(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Zero means there has been no click yet. For example, with clicks at 5000 ms and 5600 ms,
        // the second is refused and does not move the clock, so a click at 6000 ms passes.
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) return false
        lastClickTime = now
        return true
    }
}
