/*
 * Copies an input stream to an output stream in a loop. It checks coroutine cancellation around
 * each read and throws UsbTransferLimitException before a chunk would push the total past
 * maxBytes. Progress goes to the optional callback as (total, expectedBytes), throttled inside the
 * loop and sent once more at end of stream.
 */
package com.vellevio.module_usb_read_write.core

import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal object UsbTransfer {
    const val BUFFER_SIZE = 256 * 1024 // 缓冲区 256KB
    /** 返回实际复制的字节数，并在超过 [maxBytes] 时抛出 [UsbTransferLimitException]。 */
    suspend fun copy(
        input: InputStream,
        output: OutputStream,
        maxBytes: Long,
        expectedBytes: Long = -1,
        onProgress: ((Long, Long) -> Unit)? = null,
    ): Long {
        var total = 0L
        // A known size clamps the buffer to 4096..262144 bytes, so expectedBytes 1000 gives a
        // 4096-byte buffer; a negative size uses the full 256 KB.
        val bufferSize = when {
            expectedBytes < 0 -> BUFFER_SIZE
            else -> expectedBytes.coerceIn(4_096L, BUFFER_SIZE.toLong()).toInt()
        }
        val buffer = ByteArray(bufferSize)
        val progressThrottle = ProgressThrottle()
        while (true) {
            currentCoroutineContext().ensureActive()
            val read = input.read(buffer)
            if (read < 0) break
            if (read == 0) continue
            currentCoroutineContext().ensureActive()
            val chunk = read.toLong()
            // Subtracting instead of adding avoids overflow: with maxBytes 100, total 90 and a
            // read of 20, 90 > 80 throws with 110, and nothing of that chunk is written.
            if (total > maxBytes - chunk) {
                val attemptedTotal = total + chunk
                throw UsbTransferLimitException(attemptedTotal, maxBytes)
            }
            output.write(buffer, 0, read)
            total += chunk
            if (onProgress != null && progressThrottle.shouldEmit()) onProgress(total, expectedBytes)
        }
        currentCoroutineContext().ensureActive()
        onProgress?.invoke(total, expectedBytes)
        return total
    }
}
