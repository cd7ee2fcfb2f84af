/*
 * Defines what a storage backend must provide: listing a location and streaming one file into an
 * output stream.
 */
package com.vellevio.module_usb_read_write.storage

import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.model.UsbResult
import java.io.OutputStream

internal interface ReadableStorage {
    suspend fun list(location: StorageLocation): UsbResult<List<UsbFileInfo>>
    suspend fun copyTo(file: UsbFileInfo, target: OutputStream): UsbResult<Unit>
}
