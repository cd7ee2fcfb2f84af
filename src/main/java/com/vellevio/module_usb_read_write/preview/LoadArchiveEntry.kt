/*
 * Extracts one archive entry into a fixed cache file, checking free space first and deleting the
 * file on any failure.
 */
package com.vellevio.module_usb_read_write.preview

import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/** Extracts [entry] of the archive at [localPath] to `cache/entry` for an in-place preview. */
internal suspend fun UsbPreviewActivity.loadArchiveEntry(
    localPath: File,
    entry: ZipBrowser.Node,
    cache: File
): File = coroutineContext.let { context ->
    val output = File(cache, "entry")
    try {
        val requiredSpace =
            PreviewSpace.required(entry.size, UsbPreviewActivity.limitFor(entry.name))
        // Usable space must be strictly greater than the required amount, otherwise require throws
        // IllegalArgumentException with this message.
        require(cache.usableSpace > requiredSpace) {
            "手机缓存空间不足，请清理空间后重试"
        }
        preview.withArchive(
            localPath
        ) { browser ->
            output.outputStream().use {
                // The callback checks the caller's coroutine context, so cancelling the job aborts
                // the copy.
                browser.copyEntry(
                    entry.path, it, UsbPreviewActivity.limitFor(entry.name)
                ) { context.ensureActive() }
            }
        }
        output
    } catch (failure: Exception) {
        // Deletes the partial file, also on cancellation, before rethrowing.
        output.delete()
        throw failure
    }
}
