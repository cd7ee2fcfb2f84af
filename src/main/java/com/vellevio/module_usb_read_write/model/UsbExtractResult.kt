/*
 * Carries counts of succeeded and failed items, the output folder name and the usedGbk flag.
 */
package com.vellevio.module_usb_read_write.model

data class UsbExtractResult(
    val success: Int,
    val failed: Int,
    val outputFolderName: String,
    val usedGbk: Boolean
)
