package com.lanrania.lib_base.utils

import android.app.Activity
import android.os.SystemClock

/** Leaves the app on a second back press within [EXIT_WINDOW_MS] of the first. */
object AppExit {

    private const val EXIT_WINDOW_MS = 2000L
    private var lastPressTime = 0L

    fun onBackPressed(activity: Activity, onFirstPress: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastPressTime != 0L && now - lastPressTime <= EXIT_WINDOW_MS) {
            lastPressTime = 0L
            activity.finishAffinity()
        } else {
            lastPressTime = now
            onFirstPress()
        }
    }
}
