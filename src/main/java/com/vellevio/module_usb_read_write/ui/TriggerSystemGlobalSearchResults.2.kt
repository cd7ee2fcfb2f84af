package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri

import com.vellevio.module_usb_read_write.model.UsbFileInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the search on Dispatchers.IO so the calling thread is not blocked.
 */
private suspend fun triggerSystemGlobalSearchResults(
    rootUri: Uri,
    model: UsbFileManagerViewModel,
    appContext: Context,
    query: String,
): List<UsbFileInfo> = withContext(Dispatchers.IO) {
    searchSystemGlobal(rootUri, model, appContext, query)
}
