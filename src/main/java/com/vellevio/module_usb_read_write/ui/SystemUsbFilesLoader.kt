/*
 * Lists the children of a system storage node on the IO dispatcher by passing a document id to the
 * model's querySystemChildren.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

import com.vellevio.module_usb_read_write.model.UsbFileInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SystemUsbFilesLoader(
    private val model: UsbFileManagerViewModel,
    private val context: Context,
    private val rootUri: Uri,
    private val node: UsbFileManagerViewModel.SystemUsbNode,
) {
    suspend fun load(): List<UsbFileInfo> = withContext(Dispatchers.IO) {
        // If getDocumentId throws for the node's URI, the tree root's document id is used instead,
        // so the root is listed.
        val documentId = runCatching {
            DocumentsContract.getDocumentId(node.uri)
        }.getOrElse {
            DocumentsContract.getTreeDocumentId(rootUri)
        }
        model.querySystemChildren(context, rootUri, documentId, node.displayPath)
    }
}
