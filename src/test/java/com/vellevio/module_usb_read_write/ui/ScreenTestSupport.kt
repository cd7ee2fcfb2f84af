package com.vellevio.module_usb_read_write.ui

import android.app.Application
import android.os.Looper
import com.vellevio.module_usb_read_write.task.UsbOperationService
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: runs the main looper (and the foreground service each file task starts) until
 * [done] holds; file work runs on its own threads.
 */
fun awaitScreen(what: String = "condition", done: () -> Boolean) {
    val app = RuntimeEnvironment.getApplication() as Application
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).peekNextStartedService()
        if (started?.component?.className == UsbOperationService::class.java.name) {
            Robolectric.buildService(UsbOperationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Lets the delayed work of a session run out (task bar reset, service stop, session release). */
fun idleScreenFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
