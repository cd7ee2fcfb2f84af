/*
 * Duplicates each selected entry one at a time and publishes Running progress for each. It then
 * reloads the listing, reruns an active global search, and reports a Success or Failed summary
 * through state and a toast. Failed entries are kept so that a retry duplicates only those.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.model.UsbResult

internal suspend fun UsbFileManagerViewModel.duplicateSelectedOperation(
    items: List<UsbFileInfo>,
) {
    var success = 0
    var failed = 0
    val failedItems = mutableListOf<UsbFileInfo>()
    // Progress counts from one, so the second of three items shows 2 of 3.
    items.forEachIndexed { index, file ->
        _operationState.value = UsbFileManagerViewModel.OperationState.Running(
            title = "正在复制副本：${file.name}",
            progress = index + 1,
            total = items.size,
        )
        when (val result = UsbDriveManager.duplicateEntry(file.path)) {
            is UsbResult.Success -> success++
            is UsbResult.Failure -> {
                failed++
                failedItems.add(file)
                itemFailed(file.path, result.error.message)
            }
        }
    }
    exitSelectionMode()
    loadFiles()
    if (_isSearchMode.value && _searchScope.value == UsbFileManagerViewModel.SearchScope.GLOBAL && _searchQuery.value.isNotBlank()) {
        triggerGlobalSearch(_searchQuery.value)
    }
    val message = if (failed == 0) {
        "已创建 $success 个副本"
    } else {
        "复制副本完成：$success 成功，$failed 失败"
    }
    _operationState.value = if (failed == 0) {
        UsbFileManagerViewModel.OperationState.Success(message)
    } else {
        UsbFileManagerViewModel.OperationState.Failed(message)
    }
    if (failedItems.isNotEmpty()) {
        // The list is copied so the retry closure holds a fixed snapshot. When nothing failed, any
        // earlier retry action is left unchanged.
        retryFailedAction = { duplicateSelected(failedItems.toList()) }
    }
    events.trySend(UsbFileManagerViewModel.UiEvent.ShowToast(message))
    resetOperationStateAfterDelay()
}
