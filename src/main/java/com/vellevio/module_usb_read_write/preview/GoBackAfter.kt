/*
 * Waits for any previous job to finish, then starts new work that reloads the archive view.
 */
package com.vellevio.module_usb_read_write.preview

import com.vellevio.module_usb_read_write.R
import kotlinx.coroutines.Job

internal suspend fun UsbPreviewActivity.goBackAfter(previous: Job?) {
    previous?.join()
    worker = null
    runWork(getString(R.string.usb_preview_loading_archive)) {
        loadGoBackArchive()
    }
}
