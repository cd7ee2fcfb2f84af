package com.vellevio.module_usb_read_write.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.model.UsbFileInfo

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var model: UsbFileManagerViewModel

    private fun showSortDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_sort, null)

        data class SortOption(
            val layout: View,
            val arrow: ImageView,
            val by: UsbFileManagerViewModel.SortBy,
        )

        val sortOptions = listOf(
            SortOption(
                dialogView.findViewById(R.id.optSortName),
                dialogView.findViewById(R.id.ivSortNameArrow),
                UsbFileManagerViewModel.SortBy.NAME,
            ),
            SortOption(
                dialogView.findViewById(R.id.optSortSize),
                dialogView.findViewById(R.id.ivSortSizeArrow),
                UsbFileManagerViewModel.SortBy.SIZE,
            ),
            SortOption(
                dialogView.findViewById(R.id.optSortDate),
                dialogView.findViewById(R.id.ivSortDateArrow),
                UsbFileManagerViewModel.SortBy.DATE,
            ),
        )

        fun refreshSortSelection() {
            sortOptions.forEach { option ->
                val selected = option.by == model.sortBy
                option.layout.isActivated = selected
                option.arrow.visibility = if (selected) View.VISIBLE else View.GONE
                // Only the selected arrow is rotated; the others are GONE, so their old rotation
                // is never seen.
                if (selected) {
                    // 升序：270度；降序：90度
                    option.arrow.rotation =
                        if (model.sortOrder == UsbFileManagerViewModel.SortOrder.ASC) 270f else 90f
                }
                // This relies on each option layout being a ViewGroup whose second child is the
                // label TextView; any other layout shape makes these casts throw.
                val textView = (option.layout as ViewGroup).getChildAt(1) as TextView
                textView.setTextColor(
                    getColor(if (selected) R.color.usb_primary else R.color.usb_text_primary),
                )
            }
        }
        // This marks the current sort before the dialog is first shown.
        refreshSortSelection()

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_sort)
            .setView(dialogView)
            .create()

        sortOptions.forEach { option ->
            option.layout.setOnClickListener { clickedView ->
                val selectedOrder = if (option.by == model.sortBy) {
                    // 切换升降序
                    if (model.sortOrder == UsbFileManagerViewModel.SortOrder.ASC)
                        UsbFileManagerViewModel.SortOrder.DESC
                    else
                        UsbFileManagerViewModel.SortOrder.ASC
                } else {
                    // 切换排序字段，默认重置为升序
                    UsbFileManagerViewModel.SortOrder.ASC
                }

                model.applySort(option.by, selectedOrder)
                refreshSortSelection()

                // 稍微延迟一下再关闭对话框
                clickedView.postDelayed({ dialog.dismiss() }, 150)
            }
        }

        dialog.show()
    }

    // ==================== FAB ====================

    private fun showFabMenu() {
        // System file mode is read-only, so the create and import menu is replaced by a hint.
        if (model.isSystemFileMode) {
            Toast.makeText(this, R.string.usb_system_mode_readonly_hint, Toast.LENGTH_SHORT).show()
            return
        }
        val sheetView = layoutInflater.inflate(R.layout.dialog_usb_fab_menu, null)
        val dialog = BottomSheetDialog(this, R.style.Theme_UsbFileManager_BottomSheet)
        dialog.setContentView(sheetView)

        sheetView.findViewById<View>(R.id.fabImportFile).setOnClickListener {
            dialog.dismiss()
            model.requestCopyFromPhone()
        }
        sheetView.findViewById<View>(R.id.fabImportMultiple).setOnClickListener {
            dialog.dismiss()
            model.requestCopyMultipleFromPhone()
        }
        sheetView.findViewById<View>(R.id.fabImportFolder).setOnClickListener {
            dialog.dismiss()
            model.requestCopyFolderFromPhone()
        }
        sheetView.findViewById<View>(R.id.fabNewFolder).setOnClickListener {
            dialog.dismiss()
            model.requestNewFolder()
        }
        sheetView.findViewById<View>(R.id.fabNewFile).setOnClickListener {
            dialog.dismiss()
            model.requestNewFile()
        }
        dialog.show()
    }

    // ==================== 操作菜单 ====================

    private fun showFileMoreMenu(anchor: View, file: UsbFileInfo) {
        // The generation is captured before the sheet opens, and every mutating action rechecks it
        // on click, so a tap that arrives after the model has moved to a new interaction is
        // dropped instead of acting on a stale file.
        val interactionGeneration = model.getInteractionGeneration()
        if (blockIfOperationRunning()) return

        val sheetView = layoutInflater.inflate(R.layout.dialog_usb_file_actions, null)
        
        // 填充文件信息
        val (iconRes, colorRes) = getFileIconAndColor(file)
        val iconBg = sheetView.findViewById<View>(R.id.viewActionIconBg)
        // Mutating first keeps the tint from spreading to other drawables that share the same
        // constant state.
        iconBg.background?.mutate()?.setTint(colorRes)
        
        sheetView.findViewById<ImageView>(R.id.ivActionFileIcon).setImageResource(iconRes)
        sheetView.findViewById<TextView>(R.id.tvActionFileName).text = file.name
        sheetView.findViewById<TextView>(R.id.tvActionFileSubtitle).text = 
            if (file.isDirectory) getString(R.string.usb_file_info_folder_subtitle) else file.readableSize
        
        // Open and Share are only made visible here for files; for folders they keep the layout's
        // own visibility.
        if (!file.isDirectory) {
            // 文件：显示打开和分享
            sheetView.findViewById<View>(R.id.actionOpenWith).visibility = View.VISIBLE
            sheetView.findViewById<View>(R.id.actionShare).visibility = View.VISIBLE
        }
        
        // Unzip is offered only for a non-folder with an archive name, outside system file mode.
        val showUnzip = !file.isDirectory && isArchiveFile(file.name) && !model.isSystemFileMode
        sheetView.findViewById<View>(R.id.actionUnzip).visibility =
            if (showUnzip) View.VISIBLE else View.GONE
        
        // System file mode is read-only, so rename, duplicate and delete are hidden.
        if (model.isSystemFileMode) {
            sheetView.findViewById<View>(R.id.actionRename).visibility = View.GONE
            sheetView.findViewById<View>(R.id.actionDuplicate).visibility = View.GONE
            sheetView.findViewById<View>(R.id.actionDelete).visibility = View.GONE
        }
        
        val dialog = BottomSheetDialog(this, R.style.Theme_UsbFileManager_BottomSheet)
        dialog.setContentView(sheetView)
        
        sheetView.findViewById<View>(R.id.actionOpenWith).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                openUsbFileWithExternalApp(file)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionShare).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                shareUsbFile(file)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionUnzip).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                showArchiveOptionsDialog(file, false)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionRename).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                model.requestRename(file)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionDuplicate).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                model.duplicateOneEntry(file)
            }
        }
        
        // Info is the only action not gated by the interaction generation, since it only reads the
        // captured file.
        sheetView.findViewById<View>(R.id.actionInfo).setOnClickListener {
            dialog.dismiss()
            showFileInfoDialog(file)
        }
        
        sheetView.findViewById<View>(R.id.actionDelete).setOnClickListener {
            dialog.dismiss()
            if (!model.isCurrentInteraction(interactionGeneration)) return@setOnClickListener
            // Delete reuses the selection flow, so the file is first made the sole selection and
            // requestDelete then runs on that selection.
            model.enterSelectionMode(file.path)
            model.requestDelete()
        }
        
        dialog.show()
    }

}
