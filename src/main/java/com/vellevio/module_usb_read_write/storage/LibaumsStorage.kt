/*
 * Implements ReadableStorage by handing listing and copying straight to UsbDriveManager.
 */
package com.vellevio.module_usb_read_write.storage

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.model.UsbResult
import java.io.OutputStream

internal object LibaumsStorage : ReadableStorage {
    /**
     * Listing uses only the location's id.
     */
    override suspend fun list(location: StorageLocation): UsbResult<List<UsbFileInfo>> =
        UsbDriveManager.listFiles(location.id)

    /**
     * Copying uses only the file's path.
     */
    override suspend fun copyTo(file: UsbFileInfo, target: OutputStream): UsbResult<Unit> =
        UsbDriveManager.copyToOutputStream(file.path, target)
}
