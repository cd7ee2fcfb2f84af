/*
 * Ties an output stream to commit and abort callbacks, so a copy commits only after the stream
 * closes and otherwise aborts.
 */
package com.vellevio.module_usb_read_write.storage

import java.io.OutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class OutputTransaction(
    val stream: OutputStream,
    private val commit: () -> Unit,
    private val abort: () -> Unit
) {
    /** Writes via [copy], closes the stream, then commits on success; otherwise aborts. */
    suspend fun write(copy: suspend (OutputStream) -> Boolean): Boolean {
        var finished = false
        try {
            return stream.use { output ->
                copy(output)
            }.also { success ->
                if (success) {
                    // Cancellation here, after a successful copy, leads to abort instead of
                    // commit.
                    currentCoroutineContext().ensureActive()
                    commit()
                    finished = true
                }
            }
        } finally {
            // Reached on a false result, an exception or cancellation; abort failures are dropped
            // so the original exception propagates.
            if (!finished) {
                runCatching { abort() }
            }
        }
    }
}
