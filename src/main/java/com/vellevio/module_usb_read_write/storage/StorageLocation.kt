package com.vellevio.module_usb_read_write.storage

/** A folder to list: a USB path for [LibaumsStorage], a document URI string for [SafStorage]. */
data class StorageLocation(val id: String)
