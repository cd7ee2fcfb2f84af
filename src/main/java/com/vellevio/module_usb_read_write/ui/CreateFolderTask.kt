package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbResult

/**
 * 按完整路径创建目录。
 */
internal suspend fun UsbFileManagerViewModel.createFolderTask(
    fullPath: String
): UsbResult<Unit> =
    UsbDriveManager.createDirectory(fullPath)
