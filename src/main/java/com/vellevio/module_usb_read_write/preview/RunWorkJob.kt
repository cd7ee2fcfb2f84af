/*
 * Runs a block of preview work; a failure shows its message or a default title, and afterwards the
 * external preview action is re-enabled and worker cleared.
 */
package com.vellevio.module_usb_read_write.preview

import com.vellevio.module_usb_read_write.R
import java.util.concurrent.CancellationException

internal suspend fun UsbPreviewActivity.runWorkJob(block: suspend () -> Unit) {
        try {
            block()
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so it is not reported as an error.
            throw cancellation
        } catch (error: Exception) {
            showError(
                error.message ?: getString(R.string.usb_preview_unavailable_title)
            )
        } finally {
            binding.previewToolbar.menu.findItem(R.id.action_preview_external)
                ?.isEnabled = true
            worker = null
        }

}
