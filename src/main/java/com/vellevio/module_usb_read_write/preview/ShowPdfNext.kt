/*
 * Shows the page after pageIndex of source, so index 4 moves to 5.
 */
package com.vellevio.module_usb_read_write.preview

import java.io.File

internal suspend fun UsbPreviewActivity.showPdfNext(source: File, pageIndex: Int) { showPdf(source, pageIndex + 1)
}
