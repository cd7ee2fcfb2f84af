package com.vellevio.module_usb_read_write.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import android.widget.Toast
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo

/**
 * Renders the file manager's UI from model state and routes one-off model events to dialogs,
 * toasts and system pickers.
 */
class UsbFileManagerActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityUsbFileManagerBinding
    internal lateinit var model: UsbFileManagerViewModel
    private var progressDialog: AlertDialog? = null

    // ── Permission Launcher ──
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onNotificationPermissionResult(granted) }

    // ── SAF Launchers ──
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> onFilePicked(uri) }

    private val multiFilePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris -> onMultipleFilesPicked(uris) }

    private val folderPickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri -> onFolderPicked(uri) }

    // ── UI Update Methods 直接从 State 更新 UI ──

    internal fun updateSelectionUI(isSelectionMode: Boolean, selectedCount: Int) {
        val isSystemMode = model.isSystemFileMode()
        // In system file mode, the bulk actions and the add button stay hidden even while
        // selecting.
        binding.bottomActionBar.isVisible = isSelectionMode && !isSystemMode
        binding.fabAdd.isVisible = !isSelectionMode && !model.isSearchMode.value &&
            model.pageState.value == UsbFileManagerViewModel.PageState.FILE_LIST && !isSystemMode
        if (isSelectionMode) {
            binding.btnSelectAll.text =
                if (model.allSelected) getString(R.string.usb_deselect_all)
                else getString(R.string.usb_select_all)
            binding.toolbar.title = getString(R.string.usb_selected_count, selectedCount)
            binding.toolbar.subtitle = ""

            binding.btnCopyToPhone.isEnabled = selectedCount > 0
            binding.btnCopyToPhone.alpha = if (selectedCount > 0) 1f else 0.4f
        } else {
            binding.toolbar.title = if (model.isSearchMode.value) getString(R.string.usb_search) else buildToolbarTitle()
            binding.btnCopyToPhone.isEnabled = true
            binding.btnCopyToPhone.alpha = 1f
        }
        // Asks the activity to rebuild the options menu so its items reflect the new selection
        // state.
        invalidateOptionsMenu()
    }

    internal fun updateOperationState(state: UsbFileManagerViewModel.OperationState) {
        val running = state is UsbFileManagerViewModel.OperationState.Running
        binding.btnCancelTask.isVisible = running
        binding.progressTask.isVisible = running

        when (state) {
            is UsbFileManagerViewModel.OperationState.Idle -> {
                // Each state branch dismisses and clears any open progress dialog, so none
                // outlives the change.
                progressDialog?.dismiss()
                progressDialog = null
                binding.viewTaskBar.isVisible = false
                binding.btnSafeEject.isEnabled = true
                updateOperationInteractivity(false)
            }
            is UsbFileManagerViewModel.OperationState.Running -> {
                // Android 13+ 首次运行操作时请求通知权限（后续操作均无提示）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        val prefs = getSharedPreferences("usb_notifications", MODE_PRIVATE)
                        if (!prefs.getBoolean("asked", false)) {
                            // The flag is written before the prompt is launched, so the request is
                            // made at most once per install whatever the user answers. A denial is
                            // never asked again from here.
                            prefs.edit().putBoolean("asked", true).apply()
                            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                }
                // 运行中 viewTaskBar 不绑定点击
                binding.viewTaskBar.setOnClickListener(null)
                progressDialog?.dismiss()
                progressDialog = null
                // Safe eject is disabled while an operation runs and re-enabled in every other
                // state.
                binding.btnSafeEject.isEnabled = false
                updateOperationInteractivity(true)
                binding.viewTaskBar.setBackgroundColor(getColor(R.color.usb_task_bar_bg))
                binding.viewTaskBar.isVisible = true
                binding.tvTaskTitle.text = state.title
                binding.tvTaskHint.setText(R.string.usb_task_running_hint)
                binding.progressTask.isIndeterminate = state.total <= 0
                if (state.total > 0) {
                    // Multiplying before dividing keeps integer division from rounding to zero.
                    // For example, 3 of 8 gives 300 / 8 = 37. coerceIn holds the bar to 0..100 if
                    // progress ever exceeds total.
                    binding.progressTask.progress = (state.progress * 100 / state.total).coerceIn(0, 100)
                }
            }
            is UsbFileManagerViewModel.OperationState.Success,
            is UsbFileManagerViewModel.OperationState.Failed -> {
                progressDialog?.dismiss()
                progressDialog = null
                binding.btnSafeEject.isEnabled = true
                updateOperationInteractivity(false)
                val isFailed = state is UsbFileManagerViewModel.OperationState.Failed
                binding.viewTaskBar.setBackgroundColor(
                    getColor(if (isFailed) R.color.usb_task_bar_error_bg else R.color.usb_task_bar_bg)
                )
                binding.viewTaskBar.isVisible = true
                binding.tvTaskTitle.text = when (state) {
                    is UsbFileManagerViewModel.OperationState.Success -> state.message
                    is UsbFileManagerViewModel.OperationState.Failed -> state.message
                    else -> ""
                }
                binding.tvTaskHint.text = ""
                binding.progressTask.isIndeterminate = false
                // A finished operation shows a full bar, whether it succeeded or failed.
                binding.progressTask.progress = 100

                // Only finished or failed results can be dismissed. A tap hides the bar and drops
                // its own listener, so a later tap does nothing until the next result binds it
                // again.
                binding.viewTaskBar.setOnClickListener {
                    binding.viewTaskBar.isVisible = false
                    binding.viewTaskBar.setOnClickListener(null)
                }
            }
        }
        invalidateOptionsMenu()
    }

    internal fun updateRecentTasks(tasks: List<UsbFileManagerViewModel.TaskRecord>) {
        binding.tvRecentTasks.text = if (tasks.isEmpty()) {
            getString(R.string.usb_task_latest_empty)
        } else {
            // Shows at most the first two records, one per line.
            tasks.take(2).joinToString("\n") { record ->
                val status = if (record.success) "完成" else "失败"
                "$status: ${record.message}"
            }
        }
    }

    internal fun updatePasteBanner(clipboard: List<UsbFileInfo>) {
        binding.viewPasteBanner.isVisible = clipboard.isNotEmpty()
        if (clipboard.isNotEmpty()) {
            // The text is only refreshed while the banner is visible. An empty clipboard just
            // hides it.
            binding.tvPasteBannerInfo.text = getString(R.string.usb_paste_banner, clipboard.size)
        }
    }

    // ── UI Event Handler 处理 UI 事件 ──

    internal fun handleUiEvent(event: UsbFileManagerViewModel.UiEvent) {
        when (event) {
            is UsbFileManagerViewModel.UiEvent.ShowToast -> Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show()
            is UsbFileManagerViewModel.UiEvent.ConfirmDelete -> showDeleteConfirmDialog(event.count)
            is UsbFileManagerViewModel.UiEvent.ShowSortDialog -> showSortDialog()
            is UsbFileManagerViewModel.UiEvent.OpenFilePicker -> filePickerLauncher.launch(arrayOf("*/*"))
            is UsbFileManagerViewModel.UiEvent.OpenMultipleFilesPicker -> multiFilePickerLauncher.launch(arrayOf("*/*"))
            is UsbFileManagerViewModel.UiEvent.OpenFolderPicker -> folderPickerLauncher.launch(null)
            is UsbFileManagerViewModel.UiEvent.ShowUsbDevicePicker -> showUsbDevicePicker(event.devices)
            is UsbFileManagerViewModel.UiEvent.ShowNewFolderDialog -> showNewFolderDialog()
            is UsbFileManagerViewModel.UiEvent.ShowNewFileDialog -> showNewFileDialog()
            is UsbFileManagerViewModel.UiEvent.ShowFileInfo -> showFileInfoDialog(event.file)
            is UsbFileManagerViewModel.UiEvent.ShowFabMenu -> showFabMenu()
            is UsbFileManagerViewModel.UiEvent.ShowRenameDialog -> showRenameDialog(event.file)
            is UsbFileManagerViewModel.UiEvent.ShowCategoryView -> { /* no-op */ }
            is UsbFileManagerViewModel.UiEvent.ShowImagePreview -> showImagePreviewDialog(event.file)
            is UsbFileManagerViewModel.UiEvent.ShowUndoDeleteSnackbar -> showUndoDeleteSnackbar(event.message)
            is UsbFileManagerViewModel.UiEvent.ShowConflictDialog -> showConflictResolutionDialog(event.conflictNames, event.totalCount)
        }
    }

}
