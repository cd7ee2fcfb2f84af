/*
 * Copies a batch of phone content URIs into a directory on the USB drive one at a time, reporting
 * progress and a final summary through the view model. It lists the target directory first so
 * NameReservations can check each new name against entries already there. Each item's name and
 * size come from querySourceMetadata, and copyOneFileFromPhone does the copy on the IO dispatcher.
 * A failed item is counted and kept for retry without stopping the batch, while cancellation is
 * rethrown.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.storage.NameReservations
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.UiEvent
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun copyFilesFromPhoneInBackground(
        model: UsbFileManagerViewModel,
        appContext: Context,
        targetDir: String,
        uris: List<Uri>,
    ) {
        var successCount = 0
        var failCount = 0
        val failedUris = mutableListOf<Uri>()

        val targetResult = UsbDriveManager.listFiles(targetDir)
        // If the listing fails, the retry action is set to rerun the whole batch before the error
        // is thrown.
        val targetEntries = targetResult.getOrNull() ?: run {
            model.retryFailedAction = { model.copyFilesFromPhone(appContext, uris, targetDir) }
            throw IOException(targetResult.errorOrNull()?.message ?: "无法读取目标目录")
        }

        // Seeded with the existing names; each reserve call below takes the sanitized name and
        // returns the name that is written.
        val reservations = NameReservations(targetEntries.map { it.name })

        uris.forEachIndexed { index, uri ->
            currentCoroutineContext().ensureActive()
            // The third URI gets copied_file_3. Setting displayName to this first gives the catch
            // block a name even if the metadata query throws.
            val fallbackName = "copied_file_${index + 1}"
            var displayName = fallbackName
            try {
                val sourceMeta = model.querySourceMetadata(appContext, uri, fallbackName)
                displayName = sourceMeta.first
                val fileSize = sourceMeta.second
                val finalName = reservations.reserve(model.sanitizeUsbEntryName(displayName, fallbackName))
                // The index is zero-based, while the message shows it one-based.
                model._operationState.value = OperationState.Running(
                    "正在复制第 ${index + 1}/${uris.size} 项：$finalName",
                    index,
                    uris.size,
                )

                val ok = withContext(Dispatchers.IO) {
                    copyOneFileFromPhone(
                        resolver = appContext.contentResolver,
                        uri = uri,
                        targetDir = targetDir,
                        targetName = finalName,
                        fileSize = fileSize,
                        model = model,
                        idx = index,
                        uris = uris,
                        sourceName = displayName,
                    )
                }
                if (ok) successCount++ else {
                    failCount++
                    failedUris.add(uri)
                    // 未记录过该项失败原因时，补一条通用原因
                    if (model.taskDetails.none { it.startsWith("$displayName：") }) {
                        model.itemFailed(displayName, "无法读取来源文件，请重新选择")
                    }
                }
            } catch (e: Exception) {
                // Rethrown so that a cancelled job is not counted as a failed item.
                if (e is CancellationException) throw e
                model.itemFailed(displayName, model.throwableToUserMessage(e))
                failCount++
                failedUris.add(uri)
                if (model.taskDetails.none { it.startsWith("$displayName：") }) {
                    model.itemFailed(displayName, "无法读取来源文件，请重新选择")
                }
            }
        }

        // Reloads the listing so the copied files appear.
        model.loadFiles()
        val finalMsg = appContext.getString(R.string.usb_multi_copy_done_fmt, successCount, failCount)
        // Any single failure marks the whole batch as failed. For example, 4 copied and 1 failed
        // gives Failed with both counts in the message.
        model._operationState.value = if (failCount > 0) {
            OperationState.Failed(finalMsg)
        } else {
            OperationState.Success(finalMsg)
        }
        if (failedUris.isNotEmpty()) {
            // Retries only the failed URIs, using a snapshot of the list, into the same directory.
            model.retryFailedAction = { model.copyFilesFromPhone(appContext, failedUris.toList(), targetDir) }
        }
        model.events.trySend(UiEvent.ShowToast(finalMsg))
        model.resetOperationStateAfterDelay()
    }
