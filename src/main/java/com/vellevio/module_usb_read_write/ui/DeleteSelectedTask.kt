/*
 * Deletes each path in order through UsbDriveManager and publishes Running progress before each
 * attempt. A successful delete also removes that path and everything beneath it from the global
 * search results. A failure is counted, reported through itemFailed and kept for retry. After the
 * loop it leaves selection mode, reloads the listing, reruns an active global search, then
 * publishes Success or Failed and shows a toast.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbResult
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.SearchScope
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.UiEvent

/**
 * 依次删除已选路径，同步清理全局搜索结果，并登记失败项以便重试。
 */
internal suspend fun UsbFileManagerViewModel.deleteSelectedTask(toDeletePaths: List<String>) {
    var success = 0
    var fail = 0
    val failedPaths = mutableListOf<String>()

    toDeletePaths.forEachIndexed { idx, path ->
        _operationState.value = OperationState.Running("正在删除 ${idx + 1}/${toDeletePaths.size}", idx + 1, toDeletePaths.size)
        when (val result = UsbDriveManager.delete(path)) {
            is UsbResult.Success -> {
                // Matching "$path/" removes descendants but not siblings that share a prefix:
                // deleting "/a" drops "/a/b" but keeps "/ab".
                success++
                _globalSearchResults.value = _globalSearchResults.value.filterNot { file ->
                    file.path == path || file.path.startsWith("$path/")
                }
            }
            is UsbResult.Failure -> {
                fail++
                failedPaths.add(path)
                itemFailed(path, result.error.message)
            }
        }
    }

    exitSelectionMode()
    loadFiles()
    // The search reruns only in search mode with global scope and a non-blank query.
    if (_isSearchMode.value && _searchScope.value == SearchScope.GLOBAL && _searchQuery.value.isNotBlank()) {
        triggerGlobalSearch(_searchQuery.value)
    }
    val msg = if (fail == 0) "已删除 $success 个项目" else "删除完成：$success 成功，$fail 失败"
    _operationState.value = if (fail == 0) OperationState.Success(msg) else OperationState.Failed(msg)
    if (failedPaths.isNotEmpty()) {
        // Retry restores selection mode with only the failed paths selected and goes back through
        // requestDelete.
        retryFailedAction = {
            _isSelectionMode.value = true
            _selectedPaths.value = failedPaths.toSet()
            requestDelete()
        }
    }
    events.trySend(UiEvent.ShowToast(msg))
    resetOperationStateAfterDelay()
}
