package com.vellevio.module_usb_read_write.storage

import android.content.Context
import com.vellevio.module_usb_read_write.model.UsbFileInfo

internal fun storageFor(context: Context, file: UsbFileInfo): ReadableStorage =
    if (file.path.startsWith("content://")) SafStorage(context) else LibaumsStorage
