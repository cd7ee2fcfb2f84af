/*
 * Copies a document chosen through the content resolver into the USB drive's current directory and
 * reports progress through _operationState. It reads the source's name and size, cleans the name
 * and picks one not already used in currentPath, then streams the data on the IO dispatcher via
 * UsbDriveManager.copyFromDevice. The outcome becomes a Success or Failed state plus a toast, a
 * success reloads the file list, and the state is reset after a delay.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.core.WritePolicy
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.UiEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将手机（或其它）上的 SAF 文件复制到 U 盘当前目录：流式写入设备，支持大文件。
 */
internal suspend fun UsbFileManagerViewModel.copyFileFromPhone(appContext: Context, uri: Uri) {
    try {
        val contentResolver = appContext.contentResolver
        val (displayName, size) = querySourceMetadata(appContext, uri, "copied_file")
        val fileName = sanitizeUsbEntryName(displayName, "copied_file")
        // 在 U 盘当前目录中选取不与已有条目重名的目标文件名
        val targetFileName = uniqueTargetNameOnUsb(currentPath, fileName, emptySet())
        _operationState.value = OperationState.Running("准备复制 $targetFileName…", 0, 100)

        // If openInputStream returns null the block yields null, which is reported below as an
        // unreadable file; use closes the stream even when the copy throws.
        val result = withContext(Dispatchers.IO) {
            contentResolver.openInputStream(uri)?.use { source ->
                UsbDriveManager.copyFromDevice(
                    source,
                    currentPath,
                    targetFileName,
                    size,
                    WritePolicy.SKIP_IF_EXISTS
                ) { written, total ->
                    val percent = if (total > 0L) {
                        (written * 100L / total).toInt()
                    } else {
                        // A total of zero or less gives 0% instead of dividing by zero; otherwise
                        // 5 MiB written of 20 MiB gives 25.
                        0
                    }
                    _operationState.value = OperationState.Running(
                        "正在复制 $targetFileName",
                        percent,
                        100
                    )
                }
            }
        }
        if (result == null) {
            val message = "无法读取所选文件"
            _operationState.value = OperationState.Failed(message)
            events.trySend(UiEvent.ShowToast(message))
        } else if (result.isSuccess) {
            val message = "$targetFileName 已复制到 U 盘"
            _operationState.value = OperationState.Success(message)
            events.trySend(UiEvent.ShowToast(message))
            loadFiles()
        } else {
            val message = usbErrorToUserMessage(result.errorOrNull()!!)
            _operationState.value = OperationState.Failed(message)
            events.trySend(UiEvent.ShowToast(message))
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of being shown as a failure.
        if (e is CancellationException) throw e
        val message = throwableToUserMessage(e)
        _operationState.value = OperationState.Failed(message)
        events.trySend(UiEvent.ShowToast(message))
    }
    resetOperationStateAfterDelay()
}
