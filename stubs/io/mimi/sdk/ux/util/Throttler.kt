// Stand-in for the SDK's UX library (io.mimi.sdk.ux): drops actions that come too soon after the last one run.
package io.mimi.sdk.ux.util

import android.os.SystemClock

class Throttler {
    private val intervalMs = 500L
    private var lastRun: Long? = null

    fun throttle(action: () -> Any?) {
        val now = SystemClock.elapsedRealtime()
        val last = lastRun
        if (last != null && now - last < intervalMs) return
        lastRun = now
        action()
    }
}
