/*
 * Exports each selected USB entry into a phone document tree on the IO dispatcher, counting
 * successes and failures. One write session from SafDocuments is opened for the run and passed to
 * copyUsbItemToPhone for every item. Each failure keeps the entry and its target path, so the
 * retry action reruns copySelectedToPhone with only those items and paths. Afterwards it leaves
 * selection mode, publishes Success or Failed, sends a toast and schedules the state reset.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.model.UsbResult
import com.vellevio.module_usb_read_write.storage.SafDocuments
import com.vellevio.module_usb_read_write.storage.TaskDirectoryCache
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.UiEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将选中的 U 盘条目导出到手机目录，统计成功与失败数量，并登记失败项以便重试。
 */
internal suspend fun UsbFileManagerViewModel.copySelectedToPhoneTask(
    appContext: Context,
    destinationTreeUri: Uri,
    selectedItems: List<UsbFileInfo>,
    treeCache: Map<String, String>
) {
    var success = 0
    var fail = 0
    val failedItems = mutableListOf<UsbFileInfo>()
    val targetPathByUsbPath = mutableMapOf<String, String>()
    // Stays null until the write session is opened inside withContext; while null,
    // recordTargetPath keeps the raw target path.
    var resolver: TaskDirectoryCache? = null

    // 登记失败项及其在手机端的目标相对路径，重试时按原路径导出
    fun recordTargetPath(file: UsbFileInfo, rawTargetPath: String) {
        failedItems.add(file)
        // Splitting drops blank segments, so "a//b/" gives [a, b], and each segment is sanitized
        // with "folder" as its fallback name before the session reports the path it actually
        // applied.
        val sanitizedSegments = rawTargetPath.split('/').filter { it.isNotBlank() }
            .map { sanitizeUsbEntryName(it, "folder") }
        targetPathByUsbPath[file.path] = resolver?.appliedPath(sanitizedSegments)?.joinToString("/") ?: rawTargetPath
    }

    taskDetails.add("导出位置：${saveLocationLabel(destinationTreeUri)}")
    val total = selectedItems.size
    withContext(Dispatchers.IO) {
        resolver = SafDocuments(appContext).writeSession(destinationTreeUri)
        selectedItems.forEachIndexed { index, item ->
            val rawTargetPath = treeCache[item.path] ?: item.name
            // Passes a 1-based position and the total so the copy can report progress such as 3 of
            // 10.
            when (val result = copyUsbItemToPhone(appContext, resolver, item, rawTargetPath, index + 1, total)) {
                is UsbResult.Success -> success++
                is UsbResult.Failure -> {
                    fail++
                    recordTargetPath(item, rawTargetPath)
                    itemFailed(item.path, result.error.message)
                }
            }
        }
    }

    exitSelectionMode()
    val msg = if (fail == 0)
        "导出完成：$success 个文件，包含目录结构；位置：${saveLocationLabel(destinationTreeUri)}"
    else
        appContext.getString(R.string.usb_save_phone_done_mixed, success, fail)
    _operationState.value = if (fail == 0) OperationState.Success(msg) else OperationState.Failed(msg)
    if (failedItems.isNotEmpty()) {
        // The retry captures copies of the failed list and path map, so it works from this run's
        // results.
        retryFailedAction = {
            copySelectedToPhone(appContext, destinationTreeUri, failedItems.toList(), targetPathByUsbPath.toMap())
        }
    }
    events.trySend(UiEvent.ShowToast(msg))
    resetOperationStateAfterDelay()
}
