/*
 * Copies one USB file into a caller-supplied output stream, publishing a Running progress state
 * while bytes move and returning whether the copy succeeded.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import java.io.OutputStream

internal suspend fun UsbFileManagerViewModel.copyFileToPhoneStream(
    outputStream: OutputStream,
    item: UsbFileInfo,
): Boolean = UsbDriveManager.copyToDevice(
    item.path,
    outputStream
) { copied, total ->
    val percent = percentOf(copied, total)
    // Progress is always expressed on a 0 to 100 scale, so the maximum passed is fixed at 100.
    _operationState.value = OperationState.Running("正在保存 ${item.name} $percent%", percent, 100)
}.isSuccess
