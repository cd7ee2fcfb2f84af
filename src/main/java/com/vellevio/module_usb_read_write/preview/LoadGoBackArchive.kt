/*
 * Reopens the archive at archivePath in the zip view through showZip.
 */
package com.vellevio.module_usb_read_write.preview

internal suspend fun UsbPreviewActivity.loadGoBackArchive() = showZip(archivePath)
