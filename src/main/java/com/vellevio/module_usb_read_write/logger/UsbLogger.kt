/*
 * Filters messages by level and sends them, under one fixed tag, either to externalLogger when it
 * is set or to android.util.Log otherwise.
 */
package com.vellevio.module_usb_read_write.logger

import android.util.Log

object UsbLogger {
    var externalLogger: ((Level, String, String, Throwable?) -> Unit)? = null
    var logLevel: Level = Level.DEBUG

    enum class Level {
        DEBUG, INFO, ERROR, NONE
    }

    private const val TAG = "UsbDriveManager"

    fun d(message: String) {
        log(Level.DEBUG, message, null)
    }

    fun i(message: String) {
        log(Level.INFO, message, null)
    }

    fun e(message: String, throwable: Throwable? = null) {
        log(Level.ERROR, message, throwable)
    }

    private fun log(level: Level, message: String, throwable: Throwable?) {
        // Comparison is by ordinal, so logLevel INFO drops DEBUG, and NONE drops DEBUG, INFO and
        // ERROR because it comes last.
        if (level.ordinal < logLevel.ordinal) return
        val external = externalLogger
        if (external != null) {
            // When set, the external logger replaces Log output instead of adding to it.
            external(level, TAG, message, throwable)
            return
        }
        when (level) {
            Level.DEBUG -> Log.d(TAG, message, throwable)
            Level.INFO -> Log.i(TAG, message, throwable)
            Level.ERROR -> Log.e(TAG, message, throwable)
            Level.NONE -> Unit
        }
    }
}
