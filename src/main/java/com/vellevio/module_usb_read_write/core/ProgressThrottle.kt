/*
 * Rate-limits progress updates: the first call returns true, and later calls return true only once
 * intervalNanos (100 ms by default) have passed since the last true.
 */
package com.vellevio.module_usb_read_write.core

class ProgressThrottle(
    private val intervalNanos: Long = 100_000_000L,
    private val nanoTime: () -> Long = System::nanoTime,
) {
    private var previous: Long? = null

    fun shouldEmit(): Boolean {
        val current = nanoTime()
        val last = previous
        return if (last == null || current - last >= intervalNanos) {
            previous = current
            true
        } else {
            false
        }
    }
}
