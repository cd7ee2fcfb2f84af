/*
 * Advances the Robolectric main looper in 100 ms steps, with short real sleeps between them, until
 * a condition holds or wall-clock time runs out.
 */
package com.lanrania.module_host

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the app run: the main looper's clock moves on (animations, delays) while the server answers, at most [timeoutMs]. */
fun runAppUntil(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(5)
    }
    // One last check after the deadline, so a condition met in the final step still counts.
    return done()
}
