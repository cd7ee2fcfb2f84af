package com.vellevio.module_usb_read_write.storage

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Runs a blocking [block] on the IO dispatcher. When the coroutine is cancelled, [cancel] is invoked;
 * [block] can poll the `checkActive` callback to abort early.
 */
internal suspend fun <T> cancellableBlockingCall(
    cancel: () -> Unit,
    block: (checkActive: () -> Unit) -> T
): T = withContext(Dispatchers.IO) {
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            try {
                // A throwing cancel must not escape the cancellation handler, so its failure is
                // ignored.
                cancel()
            } catch (_: Throwable) {
            }
        }
        try {
            val result = block {
                if (!continuation.isActive) throw CancellationException("目录查询已取消")
            }
            continuation.resume(result)
        } catch (exception: Exception) {
            // Once cancelled, the continuation already holds a CancellationException, so a failure
            // from block, often caused by cancel() itself, is dropped.
            if (continuation.isActive) continuation.resumeWithException(exception)
        }
    }
}
