package com.vellevio.module_usb_read_write.ui

import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var model: UsbFileManagerViewModel

    private fun showDeleteConfirmDialog(count: Int) {
        // The generation is captured when the dialog opens. Confirming acts only if no newer
        // interaction has started since, so a stale dialog never deletes.
        val interactionGeneration = model.interactionGeneration
        // Copies the selection now, so later selection changes do not alter what this dialog
        // deletes.
        val pathsToDelete = model.selectedPaths.value.toList()
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_delete_confirm, null)
        // Lists at most 8 paths. For example, 11 selected gives 8 lines plus a "more" line for the
        // other 3.
        val pathsPreview = pathsToDelete.take(8).joinToString("\n") +
                if (pathsToDelete.size > 8) getString(R.string.usb_more_selected, pathsToDelete.size - 8) else ""

        // 获取视图
        val tvDeleteDesc = dialogView.findViewById<TextView>(R.id.tvDeleteDesc)

        // 设置文本
        tvDeleteDesc.text = getString(R.string.usb_delete_confirm_details, getString(R.string.usb_delete_confirm_msg, pathsToDelete.size), pathsPreview)

        // 核心：设置最大高度，防止文本过长撑爆弹窗
        val maxHeightPx = (180 * tvDeleteDesc.resources.displayMetrics.density).toInt()
        tvDeleteDesc.maxHeight = maxHeightPx

        // 开启滚动模式和指示条
        tvDeleteDesc.movementMethod = ScrollingMovementMethod()
        tvDeleteDesc.isVerticalScrollBarEnabled = true

        // 构建并显示弹窗
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialogView.findViewById<View>(R.id.btnDeleteCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<View>(R.id.btnDeleteConfirm).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                model.deleteSelected(pathsToDelete)
            }
        }

        dialog.show()
    }

    private fun showNewFolderDialog() {
        val interactionGeneration = model.interactionGeneration
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_input, null)
        val tilInput = dialogView.findViewById<TextInputLayout>(R.id.tilInput)
        val etInput = dialogView.findViewById<TextInputEditText>(R.id.etInput)
        tilInput.hint = getString(R.string.usb_input_hint_folder)

        // The positive button gets a null listener here and is rewired in the show listener, so a
        // click no longer auto-dismisses and the dialog stays open on a validation error.
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_new_folder)
            .setView(dialogView)
            .setNegativeButton(R.string.usb_cancel, null)
            .setPositiveButton(R.string.usb_create, null)
            .create()

        dialog.setOnShowListener {
            etInput.requestFocus()
            showKeyboard(etInput)

            // getButton returns a button only once the dialog is shown, which is why this is wired
            // inside the show listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val folderName = etInput.text.toString().trim()
                submitName(dialog, tilInput, folderName) {
                    if (model.isCurrentInteraction(interactionGeneration)) {
                        model.createFolder(folderName)
                    }
                }
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Editing the text clears the previous validation or failure message.
                tilInput.error = null
            }
        })
        dialog.show()
    }

    private fun showNewFileDialog() {
        val interactionGeneration = model.interactionGeneration
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_input, null)
        val tilInput = dialogView.findViewById<TextInputLayout>(R.id.tilInput)
        val etInput = dialogView.findViewById<TextInputEditText>(R.id.etInput)
        val tvExtHint = dialogView.findViewById<TextView>(R.id.tvExtHint)
        tilInput.hint = getString(R.string.usb_input_hint_file)
        tvExtHint.text = getString(R.string.usb_new_file_ext_desc)
        tvExtHint.visibility = View.VISIBLE

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_new_file)
            .setView(dialogView)
            .setNegativeButton(R.string.usb_cancel, null)
            .setPositiveButton(R.string.usb_create, null)
            .create()

        dialog.setOnShowListener {
            etInput.requestFocus()
            showKeyboard(etInput)

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val fileName = etInput.text.toString().trim()
                submitName(dialog, tilInput, fileName) {
                    if (model.isCurrentInteraction(interactionGeneration)) {
                        model.createEmptyFile(fileName)
                    }
                }
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                tilInput.error = null
            }
        })
        dialog.show()
    }


    private fun showRenameDialog(file: UsbFileInfo) {
        val interactionGeneration = model.interactionGeneration
        // Rename checks for a running operation before the dialog opens, and again on submit.
        if (blockIfOperationRunning()) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_input, null)
        val tilInput = dialogView.findViewById<TextInputLayout>(R.id.tilInput)
        val etInput = dialogView.findViewById<TextInputEditText>(R.id.etInput)
        tilInput.hint = getString(R.string.usb_input_hint_rename)
        etInput.setText(file.name)
        // 文件只选中扩展名之前的部分
        val selectionEnd = if (file.isDirectory) {
            file.name.length
        } else {
            // A leading dot (index 0) selects the whole name. "report.txt" selects 0..6; ".config"
            // selects all 7 characters.
            file.name.lastIndexOf('.').takeIf { it > 0 } ?: file.name.length
        }
        etInput.setSelection(0, selectionEnd)

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_rename)
            .setView(dialogView)
            .setNegativeButton(R.string.usb_cancel, null)
            .setPositiveButton(R.string.usb_rename_confirm, null)
            .create()

        dialog.setOnShowListener {
            etInput.requestFocus()
            showKeyboard(etInput)

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val newName = etInput.text.toString().trim()
                // An unchanged name closes the dialog without validating or renaming.
                if (newName == file.name) {
                    dialog.dismiss()
                    return@setOnClickListener
                }
                submitName(
                    dialog = dialog,
                    input = tilInput,
                    name = newName,
                    original = file.name,
                    parentPath = file.path.substringBeforeLast('/').takeIf { it.isNotBlank() } ?: "/",
                ) {
                    if (model.isCurrentInteraction(interactionGeneration)) model.renameFile(file, newName)
                }
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                tilInput.error = null
            }
        })
        dialog.show()
    }

    private fun submitName(
        dialog: AlertDialog,
        input: TextInputLayout,
        name: String,
        original: String? = null,
        parentPath: String = model.currentPath,
        submit: () -> Unit,
    ) {
        if (blockIfOperationRunning()) return
        // A non-null result is the message to show; the dialog stays open for correction.
        val validationError = model.validateEntryName(name, original, parentPath)
        if (validationError != null) {
            input.error = validationError
            return
        }
        input.error = null
        submit()
        // Waits only when submit left an operation running; otherwise no observer starts and the
        // dialog is left as it is.
        if (!model.isOperationRunning()) return

        // 操作进行中：等待结果后再关闭弹窗或显示错误
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Disabled so the same name cannot be submitted twice while the operation runs.
        positiveButton.isEnabled = false
        val observer = lifecycleScope.launch {
            val result = model.operationState
                .first { it !is UsbFileManagerViewModel.OperationState.Running }
            when (result) {
                is UsbFileManagerViewModel.OperationState.Success -> {
                    hideKeyboard()
                    dialog.dismiss()
                }
                is UsbFileManagerViewModel.OperationState.Failed -> {
                    input.error = result.message
                    positiveButton.isEnabled = true
                }
                else -> Unit
            }
        }
        // Cancels the wait if the dialog is dismissed some other way, so a closed dialog's views
        // are not updated. This replaces any earlier dismiss listener.
        dialog.setOnDismissListener { observer.cancel() }
    }

}
