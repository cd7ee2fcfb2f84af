/*
 * Builds a copy body that streams one InputStream into a destination chosen later by the caller.
 */
package com.vellevio.module_usb_read_write.ui

import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** 返回一个把 [source] 以 64 KiB 缓冲写入目标流的挂起块：每次读取前检查协程是否仍活跃，读完后返回 true。 */
internal fun copySourceTo(source: InputStream): suspend (OutputStream) -> Boolean =
    { dest ->
        val buf = ByteArray(64 * 1024)
        var n: Int
        while (true) {
            // Checked once per 64 KiB chunk, so cancelling stops the copy between reads.
            currentCoroutineContext().ensureActive()
            n = source.read(buf)
            if (n < 0) break
            dest.write(buf, 0, n)
        }
        true
    }
