/*
 * Runs actions on the main thread after a delay; the returned Runnable is the handle for
 * cancelling them.
 */
package com.jalvifen.mydrum.util

import android.os.Handler
import android.os.Looper

object DelayUtils {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(delayMillis: Long, action: () -> Unit): Runnable {
        val runnable = Runnable { action() }
        handler.postDelayed(runnable, delayMillis)
        // Keep this instance, because cancelTask removes only callbacks that match it.
        return runnable
    }

    fun cancelTask(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
