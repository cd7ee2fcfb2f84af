/*
 * Retries a folder import on the IO dispatcher: first re-imports each listed directory, then
 * copies each pending file into its target directory, all counting into one shared
 * FolderImportState. That state is handed to finishFolderImport once both passes end, so its
 * totals cover the whole retry.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.storage.NameReservations
import com.vellevio.module_usb_read_write.storage.SafDocuments
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun retryFolderImportFiles(
    model: UsbFileManagerViewModel,
    context: Context,
    directories: List<Pair<Uri, String>>,
    pending: List<Triple<Uri, String, String>>,
) {
    val state = UsbFileManagerViewModel.FolderImportState()
    val documents = SafDocuments(context)
    withContext(Dispatchers.IO) {
        directories.forEach { (uri, destinationPath) ->
            model.importDocumentDirectory(
                context,
                documents,
                uri,
                destinationPath,
                state,
            )
        }
        // Caches one NameReservations per target directory, built from a single listing, so later
        // files in that directory reuse it.
        val reservationsByDirectory = mutableMapOf<String, NameReservations>()
        pending.forEach { (uri, directoryPath, fileName) ->
            currentCoroutineContext().ensureActive()
            try {
                // If the listing fails, the exception skips getOrPut's insert, so the next file
                // for that directory lists it again.
                val reservations = reservationsByDirectory.getOrPut(directoryPath) {
                    val result = UsbDriveManager.listFiles(directoryPath)
                    val entries = result.getOrNull()
                        ?: throw IOException(result.errorOrNull()?.message ?: "无法读取目标目录")
                    NameReservations(entries.map { entry -> entry.name })
                }
                val reservedName = reservations.reserve(fileName)
                model.copyImportFile(
                    context,
                    uri,
                    directoryPath,
                    reservedName,
                    -1L,
                    state,
                )
            } catch (error: Exception) {
                // Cancellation is rethrown so it stops the loop; any other error is counted, and
                // the file's original name, not the reserved one, is kept in failedFiles.
                if (error is CancellationException) throw error
                state.failed += 1
                state.failedFiles.add(Triple(uri, directoryPath, fileName))
                model.itemFailed(uri.toString(), error.message ?: "无法读取目标目录")
            }
        }
    }
    model.finishFolderImport(context, state, "导入重试结束")
}
