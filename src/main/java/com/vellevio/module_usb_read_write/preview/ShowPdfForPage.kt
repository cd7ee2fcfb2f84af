/*
 * Shows a one-based page of source, so page 3 becomes index 2.
 */
package com.vellevio.module_usb_read_write.preview

import java.io.File

internal suspend fun UsbPreviewActivity.showPdfForPage(source: File, page: Int) { showPdf(source, page - 1)
}
