package com.vellevio.module_usb_read_write.ui

import android.content.ContentResolver
import android.net.Uri

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.core.WritePolicy
import com.vellevio.module_usb_read_write.model.UsbResult
import com.vellevio.module_usb_read_write.util.InteractionPolicy

/**
 * Copies a single file from the phone to the USB drive.
 *
 * @param resolver  ContentResolver used to open the source file.
 * @param uri       URI of the file on the phone.
 * @param targetDir Target directory on the USB drive.
 * @param targetName Target file name.
 * @param fileSize  Size of the source file in bytes.
 * @param model     ViewModel for progress updates and failure reporting.
 * @param idx       Index of this item in the batch.
 * @param uris      Full list of URIs for the progress message and percentage.
 * @param sourceName The source name reported when the copy fails.
 * @return true if the copy succeeded, false otherwise.
 */
internal suspend fun copyOneFileFromPhone(
    resolver: ContentResolver,
    uri: Uri,
    targetDir: String,
    targetName: String,
    fileSize: Long,
    model: UsbFileManagerViewModel,
    idx: Int,
    uris: List<Uri>,
    sourceName: String,
): Boolean {
    // If the resolver returns no stream, this returns false before any copy starts and without
    // calling itemFailed.
    val inputStream = resolver.openInputStream(uri) ?: return false
    // use closes the stream whether the copy succeeds, fails or throws.
    return inputStream.use { stream ->
        val result = UsbDriveManager.copyFromDevice(
            stream,
            targetDir,
            targetName,
            fileSize,
            WritePolicy.SKIP_IF_EXISTS,
        ) { done, total ->
            model._operationState.value = UsbFileManagerViewModel.OperationState.Running(
                "正在复制第 ${idx + 1}/${uris.size} 项：$targetName",
                InteractionPolicy.batchPercent(idx, uris.size, done, total),
                100,
            )
        }
        // Only a Failure result is reported, under sourceName.
        if (result is UsbResult.Failure) model.itemFailed(sourceName, result.error.message)
        result.isSuccess
    }
}
