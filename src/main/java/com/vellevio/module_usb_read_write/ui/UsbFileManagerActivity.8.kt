package com.vellevio.module_usb_read_write.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.audio.AudioFormats
import com.vellevio.module_usb_read_write.audio.UsbAudioPlayerActivity
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.preview.UsbPreviewActivity
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var model: UsbFileManagerViewModel

    private var externalExportJob: Job? = null

    private fun showConflictResolutionDialog(names: List<String>, totalCount: Int) {
        // With 5 names, 3 are listed and the hint reports 5; with 3 or fewer there is no hint.
        // totalCount is passed separately and is not derived from names.
        val nameList = names.take(3).joinToString("\n") { "• $it" }
        val extraCount = names.size - 3
        val extraHint = if (extraCount > 0) "\n...等共 ${names.size} 个冲突文件" else ""
        // Not cancelable, so the dialog closes only through one of the three buttons, each of
        // which calls into the model.
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(getString(R.string.usb_conflict_title))
            .setMessage(
                getString(R.string.usb_conflict_desc, totalCount) + "\n\n" + nameList + extraHint
            )
            .setPositiveButton(getString(R.string.usb_conflict_replace)) { _, _ ->
                model.resolveConflict(true)
            }
            .setNeutralButton(getString(R.string.usb_conflict_keep_both)) { _, _ ->
                model.resolveConflict(false)
            }
            .setNegativeButton(getString(R.string.usb_cancel)) { _, _ ->
                model.cancelOperation()
            }
            .setCancelable(false)
            .show()
    }

    // ──────────────────────────── 打开文件（外部应用）────────────────────────────

    /** 根据文件扩展名获取 MIME 类型，未知扩展名返回 null */
    private fun mimeForFileName(name: String): String? {
        // "Report.PDF" gives "pdf" and "a.tar.gz" gives "gz"; a name without a dot gives "", which
        // has no MIME type.
        val ext = name.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    /**
     * 用外部应用打开文件。
     * 系统文件直接打开；U 盘文件先导出到缓存目录再打开。
     * 目录不能直接打开。
     */
    private fun openUsbFileWithExternalApp(file: UsbFileInfo) {
        if (file.isDirectory) return
        if (model.isSystemFileMode) {
            openSystemFileWithExternalApp(file)
            return
        }

        exportAndLaunch(file, share = false)
    }

    /**
     * 分享文件。
     * 系统文件直接分享；U 盘文件先导出到缓存目录再分享。
     */
    private fun shareUsbFile(file: UsbFileInfo) {
        if (file.isDirectory) return
        if (model.isSystemFileMode) {
            shareSystemFile(file)
            return
        }

        exportAndLaunch(file, share = true)
    }

    /**
     * 导出所选 U 盘文件到缓存目录并获取 URI，
     * 然后通过选择器打开或分享。已有导出任务进行中时只提示等待。
     */
    private fun exportAndLaunch(file: UsbFileInfo, share: Boolean) {
        // Only one export runs at a time; a finished or cancelled job is no longer active, so the
        // next tap starts a new export.
        if (externalExportJob?.isActive == true) {
            Toast.makeText(this, "正在准备文件，请稍候…", Toast.LENGTH_SHORT).show()
            return
        }

        // 在协程外获取缓存代际号
        val capturedGeneration = UsbDriveManager.getCacheGeneration()

        externalExportJob = lifecycleScope.launch {
            Toast.makeText(this@UsbFileManagerActivity, R.string.usb_exporting_file, Toast.LENGTH_SHORT).show()

            try {
                val uri = UsbShareHelper.exportToCacheAndGetUri(
                    context = this@UsbFileManagerActivity,
                    file = file,
                    cacheGeneration = capturedGeneration
                )

                val mime = mimeForFileName(file.name)

                val intent = if (share) {
                    UsbShareHelper.buildSendIntent(uri, mime, file.name)
                } else {
                    UsbShareHelper.buildViewIntent(uri, mime)
                }

                val chooserTitle = getString(
                    if (share) R.string.usb_share else R.string.usb_open_with
                )
                startActivity(Intent.createChooser(intent, chooserTitle))
            } catch (e: CancellationException) {
                throw e
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this@UsbFileManagerActivity, R.string.usb_open_failed, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Falls back to the generic failure text when the exception carries no message.
                val msg = e.message ?: getString(R.string.usb_open_failed)
                Toast.makeText(this@UsbFileManagerActivity, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openSystemFileWithExternalApp(file: UsbFileInfo) {
        // In system file mode, path holds a URI string rather than a file path.
        val uri = Uri.parse(file.path)
        val intent = Intent.createChooser(
            UsbShareHelper.buildViewIntent(uri, mimeForFileName(file.name)),
            getString(R.string.usb_open_with)
        )
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.usb_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareSystemFile(file: UsbFileInfo) {
        val uri = Uri.parse(file.path)
        val intent = Intent.createChooser(
            UsbShareHelper.buildSendIntent(uri, mimeForFileName(file.name), file.name),
            getString(R.string.usb_share)
        )
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.usb_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    // ──────────────────────────── 点击交互 ────────────────────────────

    private fun handleFileClick(file: UsbFileInfo) {
        // Clicks are ignored while a file operation runs.
        if (blockIfOperationRunning()) return

        // In selection mode, a tap toggles the item instead of opening it.
        if (model.isSelectionMode.value == true) {
            model.toggleSelection(file.path)
            return
        }

        if (file.isDirectory) {
            val fromSearch = model.isSearchMode.value == true
            if (fromSearch) {
                // Search mode is exited before navigating, so the folder opens in normal browsing.
                model.exitSearchMode()
                model.navigateInto(file)
            } else {
                model.navigateInto(file)
            }
        } else {
            // Order matters: .zip is checked before system mode, so zips get the archive dialog in
            // both modes, while system-mode files never reach the image preview or other-archive
            // branches.
            when {
                AudioFormats.isAudio(file.name) ->
                    UsbAudioPlayerActivity.open(
                        this,
                        file,
                        model.visibleFiles.value
                    )
                UsbPreviewActivity.supportsDocument(file.name) -> {
                    MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
                        .setTitle(file.name)
                        .setItems(
                            arrayOf(
                                if (file.name.endsWith(".pdf", ignoreCase = true)) {
                                    "内置只读预览（最大 64 MiB）"
                                } else {
                                    "内置只读预览（最大 1 MiB）"
                                },
                                getString(R.string.usb_open_with)
                            )
                        ) { _, which ->
                            when (which) {
                                // Index 0 is the built-in preview; any other index opens with an
                                // external app.
                                0 -> UsbPreviewActivity.open(this, file)
                                else -> {
                                    if (model.isSystemFileMode) openSystemFileWithExternalApp(file)
                                    else openUsbFileWithExternalApp(file)
                                }
                            }
                        }
                        .setNegativeButton(R.string.usb_cancel, null)
                        .show()
                }
                file.name.endsWith(".zip", ignoreCase = true) ->
                    showArchiveOptionsDialog(file, includeOpenWith = true)
                model.isSystemFileMode ->
                    openSystemFileWithExternalApp(file)
                isImageFile(file.name) ->
                    model.requestImagePreview(file)
                isArchiveFile(file.name) ->
                    showArchiveOptionsDialog(file, includeOpenWith = true)
                else ->
                    openUsbFileWithExternalApp(file)
            }
        }
    }

    /**
     * Returning true consumes the long click; system file mode returns false, so selection mode
     * cannot be entered there.
     */
    private fun handleFileLongClick(file: UsbFileInfo): Boolean {
        if (blockIfOperationRunning()) return true
        if (model.isSystemFileMode) return false
        val inSelection = model.isSelectionMode.value == true
        if (!inSelection) {
            model.enterSelectionMode(file.path)
        } else {
            model.toggleSelection(file.path)
        }
        return true
    }

    // ──────────────────────────── 返回键处理 ────────────────────────────

    /**
     * 返回键处理：
     * 1. 有文件任务进行中 → 询问后台继续、取消任务或留在此页
     * 2. 否则返回上级目录，已无上级时关闭页面
     */
    private fun handleBackPress() {
        // "后台继续" only finishes the page without cancelling; only "取消任务" stops the operation.
        if (model.isOperationRunning) {
            MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
                .setTitle("文件任务进行中")
                .setMessage("可退出页面让任务在后台继续，请保持 U 盘连接。强行停止应用或拔盘会中断任务。")
                .setPositiveButton("后台继续") { _, _ -> finish() }
                .setNeutralButton("取消任务") { _, _ -> model.cancelOperation() }
                .setNegativeButton("留在此页", null)
                .show()
            return
        }
        when {
            // navigateBack returns false when there is no parent directory left, which closes the
            // page.
            !model.navigateBack() -> finish()
        }
    }

    private fun persistImportPermission(uri: Uri) {
        // Any failure to persist the read grant is ignored; the import continues with whatever
        // access the URI already gives.
        runCatching {
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

}
