package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbResult

/**
 * 在当前目录下新建一个空白文件。
 */
internal suspend fun UsbFileManagerViewModel.createEmptyFileTask(
    safeName: String
): UsbResult<Unit> =
    UsbDriveManager.createEmptyFile(currentPath, safeName)
