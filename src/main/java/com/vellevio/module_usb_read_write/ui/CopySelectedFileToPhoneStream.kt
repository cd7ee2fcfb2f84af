/*
 * Copies one file of a multi-file selection into an output stream, reporting progress for the
 * whole batch from the file's position and the batch size, and returns whether this single copy
 * succeeded.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.util.InteractionPolicy
import java.io.OutputStream

/**
 * index and total describe this file's place in the batch and are passed unchanged to
 * batchPercent.
 */
internal suspend fun UsbFileManagerViewModel.copySelectedFileToPhoneStream(
    outputStream: OutputStream,
    item: UsbFileInfo,
    index: Int,
    total: Int,
): Boolean {
    val result = UsbDriveManager.copyToDevice(item.path, outputStream) { copied, fileTotal ->
        // Progress over the whole batch, not just the current file
        val percent = InteractionPolicy.batchPercent(index, total, copied, fileTotal)
        _operationState.value = OperationState.Running("正在保存 ${item.name} $percent%", percent, 100)
    }
    // Any copy failure collapses to false here, so the caller receives no error detail.
    return result.isSuccess
}
