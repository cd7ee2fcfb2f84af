package com.vellevio.module_usb_read_write.ui

import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.prefs.UsbSaveLocationPreferences
import kotlinx.coroutines.launch

class UsbFileManagerActivity : AppCompatActivity() {

    lateinit var binding: ActivityUsbFileManagerBinding
    lateinit var model: UsbFileManagerViewModel

    /**
     * Registered as a property initializer so the launcher exists before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    private val saveTreeLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree(),
    ) { uri -> onSaveTreeResult(this, uri) }

    private fun showUsbDevicePicker(devices: List<UsbDevice>) {
        if (devices.isEmpty()) return
        val labels = devices.map { device ->
            buildString {
                append(
                    when {
                        // The label uses the product name, then the manufacturer with the device
                        // name, then the device name. If all of these are missing it falls back to
                        // "USB".
                        !device.productName.isNullOrBlank() -> device.productName
                        !device.manufacturerName.isNullOrBlank() -> "${device.manufacturerName} ${device.deviceName}"
                        else -> device.deviceName ?: "USB"
                    },
                )
                append(" · VID:${device.vendorId} PID:${device.productId}")
            }
        }.toTypedArray()
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_choose_device_title)
            .setItems(labels) { _, which ->
                UsbDriveManager.selectUsbDevice(devices[which])
            }
            .setNegativeButton(R.string.usb_cancel) { _, _ ->
                UsbDriveManager.cancelUsbDeviceSelection()
            }
            .setOnCancelListener { UsbDriveManager.cancelUsbDeviceSelection() }
            .show()
    }

    fun showUsbDestinationChooser(
        move: Boolean,
        path: String = "/",
        items: List<UsbFileInfo> = model.selectedItemsForConfirmation(),
        generation: Long = model.interactionGeneration,
    ) {
        if (items.isEmpty() || blockIfOperationRunning()) return
        // Default arguments are evaluated at call time, so generation is the interaction current
        // when the chooser was opened. A newer interaction makes this request stale.
        if (!model.isCurrentInteraction(generation)) return
        lifecycleScope.launch {
            // The directory read finishes later, so every branch that shows UI re-checks the
            // generation. This keeps a late result from an abandoned interaction from opening a
            // dialog or message.
            UsbDriveManager.requestReadDirectoryItems(path) { result ->
                when (result) {
                    // A cancelled read shows nothing, whatever the generation.
                    UsbOperationResult.Cancelled -> Unit
                    UsbOperationResult.Timeout -> {
                        if (model.isCurrentInteraction(generation)) {
                            Snackbar.make(binding.root, R.string.usb_toast_operation_timeout, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    is UsbOperationResult.Failed ->
                        if (model.isCurrentInteraction(generation)) model.showMessage(result.reason)
                    is UsbOperationResult.Success -> {
                        if (!model.isCurrentInteraction(generation)) return@requestReadDirectoryItems
                        showUsbDestinationListDialog(result.value, path, move, items, generation)
                    }
                }
            }
        }
    }

    private fun showSaveLocationChooser() {
        // Clears any pending export so a folder picked from this settings dialog only updates the
        // save location and does not start an export.
        setPendingExportAfterSaveLocation(false)
        model.setPendingExportItems(emptyList())
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("默认位置：${model.saveLocationLabel(UsbSaveLocationPreferences.getSaveTreeUri(this))}")
            .setItems(
                arrayOf(
                    getString(R.string.usb_choose_save_folder),
                    getString(R.string.usb_clear_save_folder),
                ),
            ) { _, which ->
                when (which) {
                    0 -> saveTreeLauncher.launch(null)
                    1 -> model.clearSaveFolder(this)
                }
            }
            .show()
    }

    private fun showExportLocationChooser() {
        val generation = model.interactionGeneration
        val savedTree = UsbSaveLocationPreferences.getSaveTreeUri(this)
        val items = model.selectedItemsForConfirmation()
        if (items.isEmpty()) return
        val hasFolder = items.any { it.isDirectory }
        val labels = ArrayList<CharSequence>()
        // labels and actions are parallel lists. The item index `which` runs the action at the
        // same position, so every label must be added together with its action.
        val actions = ArrayList<() -> Unit>()

        if (savedTree != null) {
            labels.add("本次导出到：${model.saveLocationLabel(savedTree)}")
            actions.add {
                // Items and generation are captured when the dialog opens. A tap after the
                // interaction has changed does nothing.
                if (model.isCurrentInteraction(generation)) model.copySelectedToPhone(this, savedTree, items)
            }
        }
        labels.add("选择本次导出文件夹…")
        actions.add {
            if (model.isCurrentInteraction(generation)) {
                // The pending flag, items and generation are stored before launching the picker.
                // onSaveTreeResult can then continue this export once a folder is returned.
                setPendingExportAfterSaveLocation(true)
                model.setPendingExportItems(items)
                model.setPendingExportGeneration(generation)
                saveTreeLauncher.launch(null)
            }
        }
        // The fixed Download/UsbManager target is offered only when no folder is selected. Folders
        // need a picked tree so empty directories can be kept.
        if (!hasFolder) {
            labels.add("本次导出到：Download/UsbManager")
            actions.add {
                if (model.isCurrentInteraction(generation)) model.copySelectedToPhone(this, null, items)
            }
        }

        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(
                if (hasFolder) {
                    "导出文件夹（保留空目录，请选择手机文件夹）"
                } else {
                    "选择本次导出位置"
                },
            )
            .setItems(labels.toTypedArray()) { _, which -> actions[which]() }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showImportChooser() {
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("导入到 U 盘：${model.currentPath}")
            .setItems(
                arrayOf(
                    "选择文件（支持多选）",
                    "选择整个文件夹",
                ),
            ) { _, which ->
                when (which) {
                    0 -> model.requestCopyMultipleFromPhone()
                    1 -> model.requestCopyFolderFromPhone()
                }
            }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showCreateChooser() {
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("在当前目录新建")
            .setItems(
                arrayOf(
                    "空文件夹",
                    "空文件",
                ),
            ) { _, which ->
                when (which) {
                    0 -> model.requestNewFolder()
                    1 -> model.requestNewFile()
                }
            }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showHelpDialog() {
        val content = SpannableStringBuilder()
        val lines = getString(R.string.usb_help_message).split("\n")
        val sections = listOf(
            "连接与兼容" to listOf(0, 1, 2),
            "导入、导出与搜索" to listOf(3, 4, 7, 8),
            "任务与数据安全" to listOf(5, 6),
        )
        sections.forEachIndexed { sectionIndex, (title, lineIndices) ->
            if (sectionIndex > 0) content.append("\n\n")
            content.append(title)
            // Each span covers the last title.length characters, which is exactly the title just
            // appended.
            content.setSpan(
                StyleSpan(Typeface.BOLD),
                content.length - title.length,
                content.length,
                0,
            )
            content.setSpan(
                AbsoluteSizeSpan(15, true),
                content.length - title.length,
                content.length,
                0,
            )
            content.setSpan(
                ForegroundColorSpan(getColor(R.color.usb_text_primary)),
                content.length - title.length,
                content.length,
                0,
            )
            // Indices refer to lines of the help string. Missing lines are skipped. A leading "N.
            // " prefix is stripped, so "3. Foo" becomes "Foo", and a line without ". " is kept
            // whole.
            lineIndices.forEach { lineIndex ->
                lines.getOrNull(lineIndex)?.let { line ->
                    content.append("\n\n").append(line.substringAfter(". ", line))
                }
            }
        }

        val message = TextView(this).apply {
            text = content
            textSize = 14f
            setTextColor(getColor(R.color.usb_text_secondary))
            setLineSpacing(4f * resources.displayMetrics.density, 1f)
            val horizontal = (24f * resources.displayMetrics.density).toInt()
            val bottom = (8f * resources.displayMetrics.density).toInt()
            setPadding(horizontal, 0, horizontal, bottom)
        }
        val scrollView = ScrollView(this).apply {
            addView(message)
            isFillViewport = false
            val top = (12f * resources.displayMetrics.density).toInt()
            setPadding(0, top, 0, 0)
            clipToPadding = true
        }
        val title = TextView(this).apply {
            text = getString(R.string.usb_help_title)
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(getColor(R.color.usb_text_primary))
            val padding = (24f * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, 0)
        }
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setCustomTitle(title)
            .setView(scrollView)
            .setPositiveButton("知道了", null)
            .show()
        dialog.window?.setElevation(0f)
        dialog.window?.decorView?.elevation = 0f
        // Layout params exist only once show() has attached the view to the dialog, so the height
        // is set afterwards. It is capped at the smaller of 420dp and 55% of the screen height. At
        // density 2.0 on a 1600px screen that is min(840, 880) = 840px.
        scrollView.layoutParams = scrollView.layoutParams.apply {
            height = minOf(
                (420f * resources.displayMetrics.density).toInt(),
                (resources.displayMetrics.heightPixels * 0.55f).toInt(),
            )
        }
    }

    private fun showUndoDeleteSnackbar(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setDuration(5000)
            .setAction(getString(R.string.usb_undo)) { model.undoDelete() }
            .setActionTextColor(getColor(R.color.usb_warning))
            .show()
    }
}
