/*
 * Searches the system document tree under rootUri for the query, off the main thread via
 * triggerSystemGlobalSearchResults, collecting matches into a list filled by
 * searchSystemDocumentsRecursive.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.vellevio.module_usb_read_write.model.UsbFileInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun searchSystemGlobal(
    rootUri: Uri,
    model: UsbFileManagerViewModel,
    appContext: Context,
    query: String,
): List<UsbFileInfo> {
    val sysResults = mutableListOf<UsbFileInfo>()
    val rootDocId = DocumentsContract.getTreeDocumentId(rootUri)
    val rootNode = model.systemUsbStack.firstOrNull()
    // Display paths of results start at the first systemUsbStack node's path, or a fixed fallback
    // when the stack is empty.
    val rootDisplayPath = rootNode?.displayPath ?: "/U盘"
    // The query is lowercased once before the recursive walk.
    val lowerQuery = query.lowercase()
    model.searchSystemDocumentsRecursive(
        appContext, rootUri, rootDocId, rootDisplayPath, lowerQuery, sysResults,
    )
    return sysResults
}

internal suspend fun triggerSystemGlobalSearchResults(
    rootUri: Uri,
    model: UsbFileManagerViewModel,
    appContext: Context,
    query: String,
): List<UsbFileInfo> = withContext(Dispatchers.IO) {
    searchSystemGlobal(rootUri, model, appContext, query)
}
