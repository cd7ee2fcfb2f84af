/*
 * Imports a folder picked through the Storage Access Framework onto the USB drive. It rejects
 * non-directory sources, derives a sanitized folder name under the destination, and copies the
 * tree on the IO dispatcher while collecting results in a FolderImportState. It then hands those
 * results to finishFolderImport.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import com.vellevio.module_usb_read_write.storage.SafDocuments
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.FolderImportState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UsbFileManagerViewModel.importFolderFromPhone(
    context: Context,
    treeUri: Uri,
    destinationPath: String,
) {
    val documents = SafDocuments(context)
    val source = documents.read(documents.rootUri(treeUri))
    // A plain file picked as the tree root stops the import before anything is written to USB.
    if (!source.isDirectory) throw IllegalArgumentException("来源不是文件夹")

    val folderName = uniqueTargetNameOnUsb(
        destinationPath,
        sanitizeUsbEntryName(source.name, "imported_folder"),
        emptySet()
    )
    // pending is filled during the directory walk and read only afterwards by finishFolderImport.
    val pending = FolderImportState()
    // Both progress and maximum start at 0 because no total is known before the walk.
    _operationState.value = OperationState.Running("正在读取文件夹：$folderName", 0, 0)
    withContext(Dispatchers.IO) {
        importDocumentDirectory(
            context,
            documents,
            Uri.parse(source.path),
            appendUsbPath(destinationPath, folderName),
            pending
        )
    }
    finishFolderImport(context, pending, "文件夹「$folderName」导入完成")
}
