/*
 * Stand-in for the Crashlytics kit, which this build cannot have: instead of sending a crash to a
 * server, it writes the crash to the log, then hands it on to the handler that was there before.
 */
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    internal fun start() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Reporter) return
        Thread.setDefaultUncaughtExceptionHandler(Reporter(previous))
    }

    private class Reporter(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            Log.e("Crashlytics", "crash in ${thread.name}", error)
            previous?.uncaughtException(thread, error)
        }
    }
}
