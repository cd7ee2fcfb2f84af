/*
 * Shows the page before pageIndex of source, so index 4 moves to 3.
 */
package com.vellevio.module_usb_read_write.preview

import java.io.File

internal suspend fun UsbPreviewActivity.showPdfPrevious(
    source: File,
    pageIndex: Int,) { showPdf(source, pageIndex - 1)
}
