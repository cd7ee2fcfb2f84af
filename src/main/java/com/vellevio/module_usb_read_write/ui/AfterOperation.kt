/*
 * Runs after an operation finishes: it waits for the job, optionally refreshes drive capacity, and
 * then reruns an active global search if no other operation is running.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.UsbDriveManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

/**
 * 操作完成后补充刷新：等待操作收尾、刷新容量，并在无操作运行时补跑一次搜索。
 */
internal suspend fun UsbFileManagerViewModel.afterOperation(
    completedJob: Job?,
    refreshCapacity: Boolean,
) {
    completedJob?.join()
    if (refreshCapacity) {
        try {
            // withTimeoutOrNull returns null instead of throwing once the 5 s limit passes, so a
            // slow refresh is dropped and the search step still runs.
            withTimeoutOrNull(5_000L) { UsbDriveManager.refreshCapacity() }
        } catch (e: Exception) {
            // 取消必须透传，其余刷新失败忽略。
            if (e is CancellationException) throw e
        }
    }
    if (!isOperationRunning() && _isSearchMode.value && _searchScope.value == UsbFileManagerViewModel.SearchScope.GLOBAL) {
        if (_isCategoryViewMode.value) {
            triggerGlobalSearchForCategory()
        } else if (_searchQuery.value.isNotBlank()) {
            triggerGlobalSearch(_searchQuery.value)
        }
    }
}
