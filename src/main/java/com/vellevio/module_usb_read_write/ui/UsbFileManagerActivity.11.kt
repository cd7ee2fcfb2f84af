package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.audio.AudioFormats
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.preview.UsbPreviewActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UsbFileManagerActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityUsbFileManagerBinding
    private lateinit var model: UsbFileManagerViewModel
    private var progressDialog: AlertDialog? = null
    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    private val extractTreeLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri -> onExtractTreeResult(uri) }
    
    /** 根据文件类型返回图标资源和背景颜色 */
    private fun getFileIconAndColor(info: UsbFileInfo): Pair<Int, Int> {
        if (info.isDirectory) {
            return Pair(
                R.drawable.ic_folder_usb,
                getColor(R.color.usb_icon_folder_bg)
            )
        }
        // Audio is matched before the extension table, so audio formats need no entry there.
        if (AudioFormats.isAudio(info.name)) {
            return Pair(
                R.drawable.ic_file_audio,
                getColor(R.color.usb_icon_audio_bg)
            )
        }
        // A name with no dot gives "" and falls to the generic icon; "a.tar.gz" yields "gz".
        val ext = info.name.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "ts", "3gp" -> Pair(
                R.drawable.ic_file_video,
                getColor(R.color.usb_icon_video_bg)
            )
            "zip", "7z", "rar", "gz", "bz2", "tar" -> Pair(
                R.drawable.ic_file_zip,
                getColor(R.color.usb_icon_zip_bg)
            )
            "md" -> Pair(
                R.drawable.ic_file_doc,
                getColor(R.color.usb_icon_doc_bg)
            )
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "heic" -> Pair(
                R.drawable.ic_file_image,
                getColor(R.color.usb_icon_image_bg)
            )
            "pdf" -> Pair(
                R.drawable.ic_file_doc,
                getColor(R.color.usb_icon_doc_bg)
            )
            "doc", "docx", "csv", "xls", "xlsx", "ppt", "pptx", "txt" -> Pair(
                R.drawable.ic_file_doc,
                getColor(R.color.usb_icon_doc_bg)
            )
            else -> Pair(
                R.drawable.ic_insert_drive_file,
                getColor(R.color.usb_icon_generic_bg)
            )
        }
    }

    /** 显示文件详细信息 */
    private fun showFileInfoDialog(info: UsbFileInfo) {
        // A lastModified of zero or less is shown as unknown instead of as the 1970 epoch.
        val dateText = if (info.lastModified > 0) {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(Date(info.lastModified))
        } else getString(R.string.usb_file_date_unknown)
        
        val message = buildString {
            append(getString(R.string.usb_file_size_label, info.readableSize))
            append("\n")
            append(getString(R.string.usb_file_path_label, info.displayPath))
            append("\n")
            append(getString(R.string.usb_file_date_label, dateText))
        }
        
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(info.name)
            .setMessage(message)
            .setPositiveButton(R.string.usb_confirm, null)
            .show()
    }

    /** 显示图片预览对话框 */
    private fun showImagePreviewDialog(info: UsbFileInfo) {
        // Files over 30 MiB (31,457,280 bytes) are rejected before any decode is attempted.
        if (info.size > 30L * 1024 * 1024) {
            Toast.makeText(this, getString(R.string.usb_preview_too_large), Toast.LENGTH_SHORT).show()
            return
        }

        val imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            // Full screen width and 80% of the height, e.g. 1080x2400 px gives 1080x1920.
            layoutParams = ViewGroup.LayoutParams(
                resources.displayMetrics.widthPixels,
                (resources.displayMetrics.heightPixels * 0.8f).toInt()
            )
        }

        val loadingText = TextView(this).apply {
            text = getString(R.string.usb_preview_loading)
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            // 16 dp in pixels, e.g. 32 px at density 2.0.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(loadingText)
            addView(imageView)
        }

        val previewBitmap = AtomicReference<Bitmap?>(null)
        var previewLoadJob: Job? = null
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(info.name)
            .setView(container)
            .setPositiveButton(R.string.usb_confirm, null)
            .setNeutralButton(getString(R.string.usb_share)) { _, _ ->
                shareUsbFile(info)
            }
            .show()
        // Dismissal cancels any pending load and frees the bitmap that is shown, so closing the
        // dialog early does not leave a decode running.
        dialog.setOnDismissListener {
            previewLoadJob?.cancel()
            releaseImagePreviewBitmap(imageView, previewBitmap)
        }
        // Once the load returns, a dismissed dialog has already run its release with nothing
        // stored, so the new bitmap is recycled here or it would stay allocated with no owner.
        previewLoadJob = lifecycleScope.launch {
            val bitmap = model.loadPreviewBitmap(this@UsbFileManagerActivity, info)
            if (!dialog.isShowing) {
                bitmap?.recycle()
                return@launch
            }
            if (bitmap != null) {
                previewBitmap.set(bitmap)
                loadingText.visibility = View.GONE
                imageView.setImageBitmap(bitmap)
            } else {
                loadingText.text = getString(R.string.usb_preview_error)
            }
        }
    }

    private fun releaseImagePreviewBitmap(
        imageView: ImageView,
        previewBitmap: AtomicReference<Bitmap?>
    ) {
        // Detach the bitmap from the view before recycling it, so the view never draws a recycled
        // bitmap.
        imageView.setImageDrawable(null)
        // getAndSet(null) means a stored bitmap is recycled only once, even if release runs again.
        previewBitmap.getAndSet(null)?.recycle()
    }
    
    private fun showOrUpdateProgressDialog(title: String, cur: Int, total: Int) {
        val progressText = getString(R.string.usb_operation_progress, cur, total)
        val dialog = progressDialog
        // A dialog that is still showing is updated in place rather than stacked with a new one.
        if (dialog != null && dialog.isShowing) {
            dialog.setTitle(title)
            dialog.setMessage(progressText)
            return
        }
        // Not cancelable, so the negative button, which calls cancelOperation, is the only way to
        // close it early.
        progressDialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(title)
            .setMessage(progressText)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.usb_cancel_operation)) { _, _ ->
                model.cancelOperation()
            }
            .show()
    }
    
    private fun buildEditText(hint: String, prefill: String = ""): EditText {
        return EditText(this).apply {
            this.hint = hint
            // Selecting the prefilled text lets typing replace it at once.
            if (prefill.isNotEmpty()) {
                setText(prefill)
                selectAll()
            }
            setSingleLine()
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
        }
    }
    
    private fun isImageFile(name: String): Boolean {
        val ext = name.substringAfterLast('.', "").lowercase()
        // svg and heic get the image icon but are not matched here.
        return ext in setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    }

    private fun isArchiveFile(name: String): Boolean {
        val ext = name.substringAfterLast('.', "").lowercase()
        return ext in setOf("zip", "7z", "rar")
    }

    /** 压缩包操作选项：浏览 ZIP 内容、解压到手机、解压到 USB、用其他应用打开 */
    private fun showArchiveOptionsDialog(info: UsbFileInfo, includeOpenWith: Boolean) {
        // Items and actions are parallel lists: the dialog's index `which` picks the action, so
        // every items.add must be paired with exactly one actions.add in the same order.
        val items = mutableListOf<String>()
        val actions = mutableListOf<() -> Unit>()

        // Read-only browsing is offered only for the .zip suffix, not for 7z or rar.
        if (info.name.endsWith(".zip", ignoreCase = true)) {
            items.add("浏览 ZIP 内容（只读）")
            actions.add {
                UsbPreviewActivity.open(this, info)
            }
        }

        if (!model.isSystemFileMode) {
            items.add(getString(R.string.usb_unzip_to_phone))
            actions.add {
                // The picker result carries only the chosen tree URI, so the file to extract must
                // be recorded before the picker is launched.
                setPendingExtractFile(info)
                extractTreeLauncher.launch(null)
            }

            items.add(getString(R.string.usb_unzip_to_usb))
            actions.add { model.extractArchiveToUsb(this, info) }
        }

        // In system file mode "open with" is always offered, even when includeOpenWith is false.
        if (includeOpenWith || model.isSystemFileMode) {
            items.add(getString(R.string.usb_open_with))
            actions.add {
                if (model.isSystemFileMode) {
                    openSystemFileWithExternalApp(info)
                } else {
                    openUsbFileWithExternalApp(info)
                }
            }
        }

        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(info.name)
            .setItems(items.toTypedArray()) { _, which -> actions[which]() }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    /** 延迟弹出软键盘 */
    private fun showKeyboard(view: View) {
        // The 200 ms delay gives the dialog time to show and focus the view before the keyboard is
        // requested.
        view.postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }
    
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }
}
