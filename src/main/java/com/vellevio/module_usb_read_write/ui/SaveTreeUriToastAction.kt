/*
 * Sends a toast event saying the save location was set, but only when remember is true; otherwise
 * show does nothing.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context

import com.vellevio.module_usb_read_write.R

internal class SaveTreeUriToastAction(
    private val remember: Boolean,
    private val model: UsbFileManagerViewModel,
    private val context: Context,
) {
    suspend fun show() {
        if (remember) {
            model.events.trySend(UsbFileManagerViewModel.UiEvent.ShowToast(context.getString(R.string.usb_save_location_set)))
        }
    }
}
