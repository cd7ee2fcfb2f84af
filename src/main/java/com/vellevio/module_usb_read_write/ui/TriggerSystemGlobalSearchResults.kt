package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.vellevio.module_usb_read_write.model.UsbFileInfo

private suspend fun triggerSystemGlobalSearchResults(
    rootUri: Uri,
    model: UsbFileManagerViewModel,
    appContext: Context,
    query: String,
): List<UsbFileInfo> {
    val sysResults = mutableListOf<UsbFileInfo>()
    val rootDocId = DocumentsContract.getTreeDocumentId(rootUri)
    val rootNode = model.systemUsbStack.firstOrNull()
    // Falls back to a fixed root label when the stack is empty.
    val rootDisplayPath = rootNode?.displayPath ?: "/U盘"
    // Lowercased once here; the recursive walk appends matches into sysResults.
    val lowerQuery = query.lowercase()
    model.searchSystemDocumentsRecursive(
        appContext, rootUri, rootDocId, rootDisplayPath, lowerQuery, sysResults,
    )
    return sysResults
}
