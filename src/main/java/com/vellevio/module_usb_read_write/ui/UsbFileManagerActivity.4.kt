package com.vellevio.module_usb_read_write.ui

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUsbFileManagerBinding
    private lateinit var model: UsbFileManagerViewModel

    // =========================================================================
    // 页面状态管理
    // =========================================================================

    private fun updatePageState(state: UsbFileManagerViewModel.PageState) {
        // 状态UI显示/隐藏
        binding.viewDisconnected.isVisible = state == UsbFileManagerViewModel.PageState.DISCONNECTED
        binding.viewConnecting.isVisible = state == UsbFileManagerViewModel.PageState.CONNECTING
        binding.viewPermissionDenied.isVisible = state == UsbFileManagerViewModel.PageState.PERMISSION_DENIED
        binding.viewLoading.isVisible = state == UsbFileManagerViewModel.PageState.LOADING
        binding.viewError.isVisible = state == UsbFileManagerViewModel.PageState.ERROR

        // 列表/空状态根据文件数量精细化显示
        val hasFiles = model.visibleFiles.value.isNotEmpty()
        val isFileListState = state == UsbFileManagerViewModel.PageState.FILE_LIST

        binding.rvFiles.isVisible =
            isFileListState && hasFiles
        binding.viewEmptyFolder.isVisible =
            isFileListState && !hasFiles && !model.isSearchMode.value
        binding.viewSearchEmpty.isVisible =
            isFileListState && !hasFiles && model.isSearchMode.value && model.searchQuery.value.isNotBlank()

        // 设备信息卡片 / 快捷操作 / 最近任务区域
        val showDeviceInfo = isFileListState || state == UsbFileManagerViewModel.PageState.LOADING
        binding.cardDeviceInfo.isVisible = showDeviceInfo && !model.isSearchMode.value
        binding.viewQuickActions.isVisible = showDeviceInfo && !model.isSearchMode.value
        binding.viewRecentTasks.isVisible = showDeviceInfo && !model.isSearchMode.value

        // 面包屑导航
        binding.scrollBreadcrumb.isVisible = showDeviceInfo && !model.isSearchMode.value
        binding.dividerBreadcrumb.isVisible = showDeviceInfo && !model.isSearchMode.value

        // 搜索栏
        binding.viewSearchBar.isVisible = model.isSearchMode.value

        // 系统文件模式下部分区域隐藏
        val isSystemMode = model.isSystemFileMode
        // Narrows the values set just above, so these two lines must stay after them; moved
        // earlier, they would be overwritten.
        binding.viewQuickActions.isVisible = binding.viewQuickActions.isVisible && !isSystemMode
        // Together with the line above, system file mode hides quick actions and recent tasks even
        // where search mode would show them.
        binding.viewRecentTasks.isVisible = binding.viewRecentTasks.isVisible && !isSystemMode

        // FAB：文件列表状态且非选择模式且非搜索模式且非系统文件模式时显示
        binding.fabAdd.isVisible = isFileListState && !model.isSelectionMode.value && !model.isSearchMode.value && !isSystemMode

        // 工具栏标题
        binding.toolbar.title = when {
            // Search mode overrides every page state for the title; only FILE_LIST and LOADING
            // fall through to the built title.
            model.isSearchMode.value ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_search)
            state == UsbFileManagerViewModel.PageState.DISCONNECTED ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_file_manager_title)
            state == UsbFileManagerViewModel.PageState.CONNECTING ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_connecting_title)
            state == UsbFileManagerViewModel.PageState.PERMISSION_DENIED ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_permission_denied_title)
            state == UsbFileManagerViewModel.PageState.ERROR ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_error_title)
            else -> buildToolbarTitle()
        }

        // Makes the options menu rebuild for the new state and mode.
        invalidateOptionsMenu()
    }

    /**
     * 更新操作运行态下的交互按钮。
     *
     * 任务执行时列表、导航、快捷入口、分类入口与选择模式的操作统一禁用并变暗；
     * 复制到手机按钮还需存在已选中项才可用。
     */
    private fun updateOperationInteractivity(operationRunning: Boolean) {
        val enabled = !operationRunning
        binding.rvFiles.isEnabled = enabled
        binding.scrollBreadcrumb.isEnabled = enabled
        binding.btnQuickImport.isEnabled = enabled
        binding.btnQuickExport.isEnabled = enabled
        binding.btnQuickNew.isEnabled = enabled
        binding.btnQuickSaveLocation.isEnabled = enabled
        binding.btnSelectAll.isEnabled = enabled
        binding.btnCut.isEnabled = enabled
        // Copy to phone also needs at least one selected path, even when no task is running.
        binding.btnCopyToPhone.isEnabled = enabled && model.selectedPaths.value.isNotEmpty()
        binding.btnDelete.isEnabled = enabled
        binding.btnPaste.isEnabled = enabled
        binding.fabAdd.isEnabled = enabled
        binding.btnCategoryImage.isEnabled = enabled
        binding.btnCategoryVideo.isEnabled = enabled
        binding.btnCategoryDoc.isEnabled = enabled
        binding.btnCategoryAudio.isEnabled = enabled
        binding.btnCategoryArchive.isEnabled = enabled

        // Only the listed buttons are dimmed; the file list, breadcrumb and select-all button are
        // disabled but keep full opacity.
        val alpha = if (enabled) 1.0f else 0.45f
        listOf(
            binding.btnQuickImport,
            binding.btnQuickExport,
            binding.btnQuickNew,
            binding.btnQuickSaveLocation,
            binding.btnCategoryImage,
            binding.btnCategoryVideo,
            binding.btnCategoryDoc,
            binding.btnCategoryAudio,
            binding.btnCategoryArchive,
            binding.btnCut,
            binding.btnCopyToPhone,
            binding.btnDelete,
            binding.btnPaste,
            binding.fabAdd
        ).forEach { it.alpha = alpha }

        invalidateOptionsMenu()
    }

    /**
     * Returns true, after showing a toast, when a task is running, so the caller can return early.
     */
    private fun blockIfOperationRunning(): Boolean {
        if (!model.isOperationRunning) return false
        showOperationRunningToast()
        return true
    }

    private fun showOperationRunningToast() {
        Toast.makeText(this, "当前有任务进行中，请等待完成后再操作", Toast.LENGTH_SHORT).show()
    }

}
