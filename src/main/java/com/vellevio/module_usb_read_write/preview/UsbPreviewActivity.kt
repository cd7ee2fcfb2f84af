/*
 * Shows a read-only preview of one USB file. Text is decoded and shown in a resizable reader, PDFs
 * are shown one rendered page at a time with zoom and page jumps, and ZIP archives are browsed as
 * folder listings whose supported entries open in place. The companion `open` packs the file's
 * path, name, size and modified time into intent extras, and onCreate reads them back. Loading
 * runs as one coroutine at a time, held in `worker` and tracked by PreviewSessionViewModel. That
 * model also keeps the folder, open entry, PDF page and text size, so a recreated activity returns
 * to the same view. Back climbs the archive folders before finishing.
 */
package com.vellevio.module_usb_read_write.preview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.databinding.ActivityUsbPreviewBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import com.lanrania.lib_base.utils.EdgeToEdgeUtils
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The content, loading and error panels are exclusive: showLoading, showContent and showError each
 * make exactly one of the three visible.
 */
class UsbPreviewActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        // Posted to the decor view, so the dark bar colours and light bar icons are applied on a
        // later turn of the main loop, after work already queued there. This happens again on
        // every resume.
        window.decorView.post {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.isAppearanceLightStatusBars = false
            window.statusBarColor = Color.parseColor("#071F19")
            window.navigationBarColor = Color.parseColor("#071F19")
            controller.isAppearanceLightNavigationBars = false
        }
    }

    companion object {

        private const val PATH = "preview_path"

        private const val NAME = "preview_name"

        private const val SIZE = "preview_size"

        private const val MODIFIED = "preview_modified"

        /**
         * 1024 × 1024 = 1,048,576 bytes; decodeText rejects any larger file before reading it.
         */
        private const val TEXT_LIMIT = 1024L * 1024L

        private const val MIB = 1024L * 1024L

        /**
         * Matched against the lower-cased text after the last dot, so "Notes.TXT" counts as text.
         */
        private val TEXT_EXTENSIONS = setOf(

            "txt", "md", "csv", "json", "xml", "log", "ini", "yaml", "yml", "kt", "java", "js", "css"

        )

        /**
         * A subset of TEXT_EXTENSIONS that gets a monospace font; "txt", "md" and "csv" stay
         * proportional.
         */
        private val CODE_EXTENSIONS = setOf(

            "json", "xml", "log", "ini", "yaml", "yml", "kt", "java", "js", "css"

        )

        /**
         * Size cap handed to preview.source. "Data.ZIP" gives 268,435,456 bytes, "a.pdf" gives
         * 67,108,864 and every other name gives TEXT_LIMIT; the checks ignore case.
         */
        fun limitFor(name: String): Long = when {

            name.endsWith(".zip", true) -> 256L * MIB

            name.endsWith(".pdf", true) -> 64L * MIB

            else -> TEXT_LIMIT

        }

        /**
         * A name with no dot yields "" and is only accepted if it ends in ".pdf". ".zip" is not
         * accepted, so a nested archive inside a ZIP goes to openExternal.
         */
        fun supportsDocument(name: String): Boolean =

            name.substringAfterLast('.', "").lowercase() in TEXT_EXTENSIONS || name.endsWith(".pdf", true)

        fun open(context: Context, file: UsbFileInfo) {

            context.startActivity(Intent(context, UsbPreviewActivity::class.java)

                .putExtra(PATH, file.path)

                .putExtra(NAME, file.name)

                .putExtra(SIZE, file.size)

                .putExtra(MODIFIED, file.lastModified))

        }

    }

    /**
     * `encoding` is the label shown in the text status line, for example "UTF-8" or "GBK".
     */
    private data class DecodedText(val text: String, val encoding: String)

    lateinit var binding: ActivityUsbPreviewBinding

    lateinit var preview: PreviewSessionViewModel

    /**
     * The single in-flight job. runWork and openExternal both refuse to start while it is active.
     */
    var worker: Job? = null

    private lateinit var sourceFile: UsbFileInfo

    /**
     * Local file returned by preview.source for a ZIP. A non-null value marks archive browsing,
     * which changes how goBack, documentLocation and openExternal behave.
     */
    private var archive: File? = null

    /**
     * Current folder inside the archive, with '/' separators; "" is the root.
     */
    var archivePath = ""

    /**
     * True while an archive entry's document is shown instead of a folder listing.
     */
    private var showingEntry = false

    /**
     * Bitmap of the PDF page on screen; it is recycled by clearContent and onDestroy.
     */
    private var bitmap: Bitmap? = null

    /**
     * The last value passed to setStatus, which openExternal puts back once a hand-off ends.
     */
    private var statusBeforeExternal = ""

    /**
     * Read from the ViewModel on each access. onCreate looks for the last extracted entry at
     * cache/entry.
     */
    private val cache get() = preview.directory

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityUsbPreviewBinding.inflate(layoutInflater)

        setContentView(binding.root)

        EdgeToEdgeUtils.applySystemBarInsets(this,binding.root)

        preview = ViewModelProvider(this)[PreviewSessionViewModel::class.java]

        // A missing name or path finishes before sourceFile is assigned; openExternal checks for
        // that uninitialized state.
        val name = intent.getStringExtra(NAME) ?: run { finish(); return }

        val path = intent.getStringExtra(PATH) ?: run { finish(); return }

        // Size defaults to -1 when the extra is absent, and formatSize shows "—" for it.
        sourceFile = UsbFileInfo(

            name, path, intent.getLongExtra(SIZE, -1), intent.getLongExtra(MODIFIED, 0), false

        )

        binding.previewToolbar.title = name

        binding.previewToolbar.subtitle = getString(R.string.usb_preview_readonly)

        binding.previewToolbar.setNavigationOnClickListener { goBack() }

        // Only the external-open item is consumed; other ids return false.
        binding.previewToolbar.setOnMenuItemClickListener {

            if (it.itemId == R.id.action_preview_external) { openExternal(); true } else false

        }

        binding.previewErrorExternal.setOnClickListener { openExternal() }

        // System back goes through goBack too, so it leaves an entry or folder before it closes
        // the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {

            override fun handleOnBackPressed() { goBack() }

        })

        // After recreation, the ViewModel's archivePath, entryName and pdfPage bring back the
        // previous folder, entry or PDF page.
        runWork(getString(R.string.usb_preview_reading)) {

            val source = preview.source(applicationContext, sourceFile, limitFor(name))

            if (name.endsWith(".zip", true)) {

                archive = source

                archivePath = preview.archivePath

                val entry = preview.entryName

                // The entry is restored only if its name was remembered and the extracted file
                // still exists; otherwise the remembered folder is listed.
                if (entry != null && File(cache, "entry").exists()) {

                    showingEntry = true

                    showDocument(File(cache, "entry"), entry, preview.pdfPage)

                } else {

                    showZip(archivePath)

                }

            } else {

                showDocument(source, name, preview.pdfPage)

            }

        }

    }

    private fun goBack() {

        val job = worker

        // While work is running, a plain file closes at once. Inside an archive the job is
        // cancelled and, once it has completed (its finally block has run), the listing at
        // archivePath is shown again.
        if (job?.isActive == true) {

            if (archive == null) { finish(); return }

            job.cancel()

            lifecycleScope.launch { goBackAfter(job) }

            return

        }

        // Example when idle: with an entry open in "docs", back lists "docs". With the listing at
        // "docs/img", it goes to "docs", and from "docs" to the root (""). At the root with no
        // entry, the screen finishes.
        if (archive != null && (showingEntry || archivePath.isNotEmpty())) {

            val target = if (showingEntry) archivePath else archivePath.substringBeforeLast('/', "")

            showingEntry = false

            runWork(getString(R.string.usb_preview_loading_archive)) { showZip(target) }

        } else {

            finish()

        }

    }

    fun runWork(message: String, block: suspend () -> Unit) {

        // Calls made while a job runs are dropped, so double taps never start two loads at once.
        if (worker?.isActive == true) return

        showLoading(message)

        // Disabled before the launch: a quick job may finish inside launch, and its finally block
        // enables the action again.
        binding.previewToolbar.menu.findItem(R.id.action_preview_external)?.isEnabled = false

        val job = lifecycleScope.launch { runWorkJob(block) }

        worker = job

        // The job is registered with the ViewModel as well as kept in `worker`.
        preview.track(job)

    }

    private fun showLoading(message: String) {

        binding.previewContent.isVisible = false

        binding.previewError.isVisible = false

        binding.previewLoading.isVisible = true

        binding.previewLoadingText.text = message

        setStatus(message)

        // The location line stays hidden until the next view calls showLocation.
        binding.previewLocation.isVisible = false

    }

    private fun showContent() {

        binding.previewLoading.isVisible = false

        binding.previewError.isVisible = false

        binding.previewContent.isVisible = true

    }

    fun showError(message: String) {

        // Clearing first recycles any PDF bitmap, so none is held while the error shows.
        clearContent()

        binding.previewLoading.isVisible = false

        binding.previewContent.isVisible = false

        binding.previewError.isVisible = true

        binding.previewErrorMessage.text = message

        // Re-enabled so the file can still be handed to another app after a failed preview.
        binding.previewErrorExternal.isEnabled = true

        binding.previewToolbar.subtitle = getString(R.string.usb_preview_readonly)

        binding.previewTypeIcon.setImageResource(R.drawable.ic_insert_drive_file)

        binding.previewTypeIcon.setColorFilter(ContextCompat.getColor(this, R.color.usb_text_hint))

        setStatus(getString(R.string.usb_preview_unavailable_title))

        binding.previewLocation.isVisible = false

    }

    private fun clearContent() {

        // Views are removed before the bitmap is recycled, so no ImageView is left drawing a
        // recycled bitmap.
        binding.previewContent.removeAllViews()

        bitmap?.recycle()

        bitmap = null

    }

    /**
     * openExternal writes previewStatus directly, so its short-lived messages never become the
     * value it restores.
     */
    private fun setStatus(value: String) { statusBeforeExternal = value; binding.previewStatus.text = value }

    private fun showLocation(value: String) {

        binding.previewLocation.text = value

        binding.previewLocation.isVisible = value.isNotBlank()

    }

    /**
     * The children are fetched before clearContent, so the old view stays on screen until the new
     * listing is ready.
     */
    internal suspend fun showZip(path: String) {

        val source = archive ?: return

        val children = preview.withArchive(source) { it.children(path) }

        clearContent()

        archivePath = path

        preview.archivePath = path

        // Clearing the entry and page means a recreation restores this folder, not a previously
        // opened document.
        preview.entryName = null

        preview.pdfPage = 0

        showingEntry = false

        binding.previewToolbar.title = sourceFile.name

        binding.previewToolbar.subtitle = getString(R.string.usb_preview_zip_subtitle)

        binding.previewTypeIcon.setImageResource(R.drawable.ic_file_zip)

        binding.previewTypeIcon.setColorFilter(ContextCompat.getColor(this, R.color.usb_icon_zip))

        setStatus(getString(R.string.usb_preview_zip_status, children.size))

        // A blank path means the root, which gets a label instead of an empty line.
        showLocation(path.ifBlank { getString(R.string.usb_preview_zip_root) })

        if (children.isEmpty()) {

            binding.previewContent.addView(TextView(this).apply {

                text = getString(R.string.usb_preview_empty_folder)

                gravity = android.view.Gravity.CENTER

                setTextColor(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_text_secondary))

                textSize = 15f

            }, FrameLayout.LayoutParams(-1, -1))

        } else {

            val list = RecyclerView(this).apply {

                layoutManager = LinearLayoutManager(this@UsbPreviewActivity)

                adapter = ArchiveAdapter(children) { openArchiveNode(source, it) }

                clipToPadding = false

                setPadding(0, dp(6), 0, dp(16))

                addItemDecoration(DividerItemDecoration(this@UsbPreviewActivity, DividerItemDecoration.VERTICAL))

            }

            binding.previewContent.addView(list, FrameLayout.LayoutParams(-1, -1))

        }

        showContent()

    }

    /**
     * Folders open as listings, and types that cannot be previewed go to an external app.
     * Supported entries are extracted on IO and then shown.
     */
    private fun openArchiveNode(local: File, node: ZipBrowser.Node) {

        if (node.directory) {

            runWork(getString(R.string.usb_preview_loading_archive)) { showZip(node.path) }

            return

        }

        if (!supportsDocument(node.name)) {

            openExternal(node)

            return

        }

        runWork(getString(R.string.usb_preview_loading_entry)) {

            val target = withContext(Dispatchers.IO) { loadArchiveEntry(local, node, cache) }

            // These flags are set only after loadArchiveEntry returns, so the saved state only
            // names an entry whose load finished.
            showingEntry = true

            preview.entryName = node.name

            preview.pdfPage = 0

            showDocument(target, node.name)

        }

    }

    private suspend fun showDocument(file: File, name: String, page: Int = 0) {

        // The title is set first because showPdf reads it back from the toolbar to build the
        // location line.
        binding.previewToolbar.title = name

        return if (name.endsWith(".pdf", true)) showPdf(file, page) else showText(file, name)

    }

    private suspend fun showText(file: File, name: String) {

        val decoded = withContext(Dispatchers.IO) { decodeText(file) }

        clearContent()

        binding.previewToolbar.subtitle = getString(R.string.usb_preview_text_subtitle)

        binding.previewTypeIcon.setImageResource(R.drawable.ic_file_doc)

        binding.previewTypeIcon.setColorFilter(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_icon_doc))

        // The line count comes from lineSequence: "" counts 1 and "a\nb\n" counts 3, because the
        // trailing newline yields an empty last line.
        setStatus(getString(R.string.usb_preview_text_status, decoded.encoding, formatSize(file.length()), decoded.text.lineSequence().count()))

        showLocation(documentLocation(name))

        val root = LinearLayout(this@UsbPreviewActivity).apply {

            orientation = LinearLayout.VERTICAL

            setPadding(dp(12), dp(8), dp(12), dp(12))

        }

        val controls = LinearLayout(this@UsbPreviewActivity).apply {

            orientation = LinearLayout.HORIZONTAL

            setPadding(0, 0, 0, dp(8))

        }

        val text = TextView(this@UsbPreviewActivity).apply {

            text = decoded.text

            // The size lives in the ViewModel, so it carries over to other documents and to
            // recreation.
            textSize = preview.textSizeSp

            setTextColor(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_text_primary))

            setTextIsSelectable(true)

            setLineSpacing(dp(5).toFloat(), 1f)

            setPadding(dp(18), dp(18), dp(18), dp(28))

            background = ContextCompat.getDrawable(this@UsbPreviewActivity, R.drawable.bg_usb_preview_reader)

            if (isCodeLike(name)) typeface = Typeface.MONOSPACE

        }

        controls.addView(controlButton(getString(R.string.usb_preview_text_smaller), "A−") {

            // Bounded to 13–24 sp: from 14 one tap gives 13, and further taps stay at 13. Reset
            // gives 16.
            preview.textSizeSp = (preview.textSizeSp - 1f).coerceAtLeast(13f)

            text.textSize = preview.textSizeSp

        })

        controls.addView(controlButton(getString(R.string.usb_preview_text_reset), "A") {

            preview.textSizeSp = 16f

            text.textSize = preview.textSizeSp

        })

        controls.addView(controlButton(getString(R.string.usb_preview_text_larger), "A+") {

            preview.textSizeSp = (preview.textSizeSp + 1f).coerceAtMost(24f)

            text.textSize = preview.textSizeSp

        })

        root.addView(HorizontalScrollView(this@UsbPreviewActivity).apply {

            isHorizontalScrollBarEnabled = false

            addView(controls)

        }, LinearLayout.LayoutParams(-1, -2))

        // A zero height with weight 1 lets the scroller fill all the space below the controls row.
        root.addView(NestedScrollView(this@UsbPreviewActivity).apply { isFillViewport = true; addView(text, ViewGroup.LayoutParams(-1, -2)) },

            LinearLayout.LayoutParams(-1, 0, 1f))

        binding.previewContent.addView(root, FrameLayout.LayoutParams(-1, -1))

        showContent()

    }

    /**
     * `rendered` holds the bitmap, the page count and the page index actually rendered. That
     * index, not pageIndex, is stored and shown.
     */
    internal suspend fun showPdf(file: File, pageIndex: Int) {

        val rendered = withContext(Dispatchers.IO) { renderPdfPage(file, pageIndex) }

        val count = rendered.second

        val safeIndex = rendered.third

        clearContent()

        // Assigned after clearContent, so only the previous page's bitmap is recycled.
        bitmap = rendered.first

        preview.pdfPage = safeIndex

        binding.previewToolbar.subtitle = getString(R.string.usb_preview_pdf_subtitle)

        binding.previewTypeIcon.setImageResource(R.drawable.ic_file_doc)

        binding.previewTypeIcon.setColorFilter(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_icon_doc))

        // Converts to 1-based for display; index 0 shows as page 1, with Previous disabled.
        val page = safeIndex + 1

        setStatus(getString(R.string.usb_preview_pdf_page, page, count))

        showLocation(documentLocation(binding.previewToolbar.title?.toString().orEmpty()))

        val root = LinearLayout(this@UsbPreviewActivity).apply {

            orientation = LinearLayout.VERTICAL

            setBackgroundColor(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_preview_pdf_canvas))

        }

        val image = ZoomablePdfView(this@UsbPreviewActivity).apply {

            setImageBitmap(rendered.first)

            contentDescription = getString(R.string.usb_preview_page_description, page, count)

            setPadding(dp(12), dp(12), dp(12), dp(12))

            // Posted so the zoom reset runs once the view is attached and laid out.
            post { resetZoom() }

        }

        root.addView(image, LinearLayout.LayoutParams(-1, 0, 1f))

        val controls = LinearLayout(this).apply {

            orientation = LinearLayout.HORIZONTAL

            gravity = android.view.Gravity.CENTER_VERTICAL

            setPadding(dp(8), dp(8), dp(8), dp(8))

            setBackgroundColor(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_surface))

        }

        controls.addView(controlButton(getString(R.string.usb_preview_previous), "‹") {

            // The message wants a 1-based page number. For the previous page that equals
            // safeIndex, and for the next it is safeIndex + 2; on page 4, these are 3 and 5.
            runWork(getString(R.string.usb_preview_loading_page, safeIndex)) { showPdfPrevious(file, safeIndex) }

        }.apply { isEnabled = safeIndex > 0 })

        controls.addView(controlButton(getString(R.string.usb_preview_page_button, page, count), getString(R.string.usb_preview_page_button, page, count)) {

            showPageDialog(file, safeIndex, count)

        })

        controls.addView(controlButton(getString(R.string.usb_preview_next), "›") {

            runWork(getString(R.string.usb_preview_loading_page, safeIndex + 2)) { showPdfNext(file, safeIndex) }

        }.apply { isEnabled = page < count })

        // The zoom factors are reciprocals (5/7 × 1.4 = 1).
        controls.addView(controlButton(getString(R.string.usb_preview_zoom_out), "−") { image.zoomBy(5f/7f) })

        controls.addView(controlButton(getString(R.string.usb_preview_zoom_reset), "适合") { image.resetZoom() })

        controls.addView(controlButton(getString(R.string.usb_preview_zoom_in), "+") { image.zoomBy(1.4f) })

        root.addView(HorizontalScrollView(this@UsbPreviewActivity).apply {

            isHorizontalScrollBarEnabled = false

            addView(controls)

        }, LinearLayout.LayoutParams(-1, -2))

        binding.previewContent.addView(root, FrameLayout.LayoutParams(-1, -1))

        showContent()

    }

    private fun showPageDialog(file: File, currentPage: Int, pageCount: Int) {

        val input = EditText(this).apply {

            inputType = InputType.TYPE_CLASS_NUMBER

            hint = getString(R.string.usb_preview_jump_hint, pageCount)

            setText(getString(R.string.usb_preview_page_input_value, currentPage + 1))

            selectAll()

        }

        // The positive button gets a null listener here and its own click handler in onShow.
        // Invalid input then leaves the dialog open with an error instead of dismissing it.
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)

            .setTitle(R.string.usb_preview_jump_title)

            .setView(input)

            .setNegativeButton(R.string.usb_cancel, null)

            .setPositiveButton(R.string.usb_preview_jump, null)

            .create()

        dialog.setOnShowListener {

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {

                val page = input.text.toString().toIntOrNull()

                // With 10 pages, "", "0" and "11" are rejected; "7" passes the 1-based number 7 to
                // showPdfForPage.
                if (page == null || page !in 1..pageCount) {

                    input.error = getString(R.string.usb_preview_jump_error, pageCount)

                    return@setOnClickListener

                }

                dialog.dismiss()

                runWork(getString(R.string.usb_preview_loading_page, page)) {

                    showPdfForPage(file, page)

                }

            }

        }

        dialog.show()

    }

    private fun controlButton(description: String, label: String, action: () -> Unit) =

        MaterialButton(

            this,

            null,

            com.google.android.material.R.attr.materialButtonOutlinedStyle

        ).apply {

            text = label

            contentDescription = description

            // Both the TextView and View minimums are set, together with zero insets, so every
            // control keeps a 48 dp touch target.
            minWidth = dp(48)

            minHeight = dp(48)

            minimumWidth = dp(48)

            minimumHeight = dp(48)

            isAllCaps = false

            insetTop = 0

            insetBottom = 0

            setTextColor(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_text_primary))

            strokeColor = ContextCompat.getColorStateList(this@UsbPreviewActivity, R.color.usb_divider)

            cornerRadius = dp(12)

            setOnClickListener { action() }

            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(48)).apply {

                marginEnd = dp(8)

            }

        }

    /** Hands the file to another app; with [entry], that entry of the open archive instead of the whole file. */
    private fun openExternal(entry: ZipBrowser.Node? = null) {

        // This returns while any work runs, or if onCreate finished early and sourceFile was never
        // set.
        if (!::sourceFile.isInitialized || worker?.isActive == true) return

        // Captured before the preparing message replaces the status text.
        val restoreStatus = statusBeforeExternal

        val menuItem = binding.previewToolbar.menu.findItem(R.id.action_preview_external)

        menuItem?.isEnabled = false

        binding.previewErrorExternal.isEnabled = false

        binding.previewStatus.text = getString(R.string.usb_preview_external_preparing)

        val opening = lifecycleScope.launch {

            try {

                val uri = if (entry != null) {

                    // An entry only comes from an archive listing, so `archive` is set whenever
                    // `entry` is.
                    val extracted = withContext(Dispatchers.IO) { loadArchiveEntry(archive!!, entry, cache) }

                    // The entry is exported under the archive's path joined with the entry path,
                    // and gets its own name.
                    UsbShareHelper.exportToCacheAndGetUri(this@UsbPreviewActivity, sourceFile.copy(path = "${sourceFile.path}/${entry.path}", name = entry.name), extracted, preview.sourceGeneration)

                } else if (sourceFile.path.startsWith("content://")) {

                    // Content URIs are handed over as they are, without a cache copy.
                    Uri.parse(sourceFile.path)

                } else {

                    val source = preview.sourceForSharing()

                    UsbShareHelper.exportToCacheAndGetUri(this@UsbPreviewActivity, sourceFile, source, preview.sourceGeneration)

                }

                // The MIME type comes from the extension; an unknown extension yields null.
                val mime = MimeTypeMap.getSingleton()

                    .getMimeTypeFromExtension((entry?.name ?: sourceFile.name).substringAfterLast('.', "").lowercase())

                startActivity(Intent.createChooser(

                    UsbShareHelper.buildViewIntent(uri, mime),

                    getString(R.string.usb_preview_open_external_short)

                ))

                binding.previewStatus.text = getString(R.string.usb_preview_external_opened)

            } catch (error: CancellationException) {

                // Cancellation is rethrown, so a cancelled hand-off is not reported through
                // showError.
                throw error

            } catch (_: ActivityNotFoundException) {

                // No app can handle the intent: only the status changes, and the current preview
                // stays.
                binding.previewStatus.text = getString(R.string.usb_preview_external_missing)

            } catch (error: Exception) {

                showError(error.message ?: getString(R.string.usb_preview_unavailable_title))

            } finally {

                binding.previewToolbar.menu.findItem(R.id.action_preview_external)?.isEnabled = true

                binding.previewErrorExternal.isEnabled = true

                // Cleared here because this job is not started through runWork.
                worker = null

                // The earlier status is restored only while the preparing text is still shown and
                // no error appeared; messages such as "opened" stay.
                if (!binding.previewError.isVisible && binding.previewStatus.text == getString(R.string.usb_preview_external_preparing)) {

                    binding.previewStatus.text = restoreStatus

                }

            }

        }

        worker = opening

        preview.track(opening)

    }

    // Detects UTF-16 byte order marks, then tries strict UTF-8 and falls back to GBK.
    private fun decodeText(file: File): DecodedText {

        // The size check runs before readBytes, so an oversized file is never loaded into memory.
        if (file.length() > TEXT_LIMIT) throw IllegalArgumentException("文本超过 1 MiB，请使用其他应用打开")

        val bytes = file.readBytes()

        return when {

            // The bytes FF FE mean UTF-16LE. Decoding keeps the mark as U+FEFF, which removePrefix
            // strips.
            bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() -> {

                DecodedText(String(bytes, Charsets.UTF_16LE).removePrefix("\uFEFF"), "UTF-16LE")

            }

            bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() -> {

                DecodedText(String(bytes, Charsets.UTF_16BE).removePrefix("\uFEFF"), "UTF-16BE")

            }

            else -> try {

                // REPORT makes malformed UTF-8 throw instead of being replaced, which sends the
                // file to the GBK branch.
                val text = Charsets.UTF_8.newDecoder()

                    .onMalformedInput(CodingErrorAction.REPORT)

                    .decode(ByteBuffer.wrap(bytes)).toString()

                // A UTF-8 byte order mark decodes to U+FEFF and is removed here.
                DecodedText(text.removePrefix("\uFEFF"), "UTF-8")

            } catch (_: CharacterCodingException) {

                // The String constructor replaces undecodable bytes instead of throwing, so this
                // branch always produces text.
                DecodedText(String(bytes, Charset.forName("GBK")), "GBK")

            }

        }

    }

    /**
     * For an entry in folder "docs", the path part is "docs/a.txt"; at the root it is just
     * "a.txt". A plain file shows its display path, or just the name when that is blank.
     */
    private fun documentLocation(name: String): String =

        when {

            archive != null && showingEntry ->

                getString(R.string.usb_preview_archive_path, sourceFile.name, archivePath.takeIf { it.isNotBlank() }?.let { "$it/$name" } ?: name)

            sourceFile.displayPath.isNotBlank() -> getString(R.string.usb_preview_source_location, sourceFile.displayPath)

            else -> name

        }

    private fun isCodeLike(name: String): Boolean =

        name.substringAfterLast('.', "").lowercase() in CODE_EXTENSIONS

    /**
     * The result is truncated: 6 dp at density 2.75 is 16.5, which becomes 16 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * 1536 gives "1.5 KB" and 1,048,575 gives "1024.0 KB", since it is still below MIB. 1,048,576
     * gives "1.0 MB".
     */
    private fun formatSize(bytes: Long): String = when {

        bytes < 0 -> "—"

        bytes < 1024 -> "$bytes B"

        bytes < MIB -> "%.1f KB".format(bytes / 1024.0)

        else -> "%.1f MB".format(bytes / MIB.toDouble())

    }

    /**
     * Cancelling the worker stops pending UI updates, and recycling frees the last page bitmap.
     */
    override fun onDestroy() { worker?.cancel(); bitmap?.recycle(); super.onDestroy() }

    private inner class ArchiveAdapter(

        private val nodes: List<ZipBrowser.Node>,

        private val onClick: (ZipBrowser.Node) -> Unit

    ) : RecyclerView.Adapter<ArchiveAdapter.Holder>() {

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val icon = itemView.findViewById<ImageView>(R.id.archiveEntryIcon)!!

            private val name = itemView.findViewById<TextView>(R.id.archiveEntryName)!!

            private val meta = itemView.findViewById<TextView>(R.id.archiveEntryMeta)!!

            private val arrow = itemView.findViewById<ImageView>(R.id.archiveEntryArrow)!!

            fun bind(node: ZipBrowser.Node) {

                val extension = node.name.substringAfterLast('.', "").lowercase()

                // Folders and supported documents open in place; all other entries get the
                // external-open arrow.
                val previewable = node.directory || supportsDocument(node.name)

                name.text = node.name

                when {

                    node.directory -> {

                        icon.setImageResource(R.drawable.ic_folder_usb)

                        icon.setColorFilter(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_icon_folder))

                        meta.text = getString(R.string.usb_preview_entry_folder)

                    }

                    node.name.endsWith(".pdf", true) -> {

                        icon.setImageResource(R.drawable.ic_file_doc)

                        icon.setColorFilter(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_icon_doc))

                        meta.text = getString(R.string.usb_preview_entry_pdf, formatSize(node.size))

                    }

                    previewable -> {

                        icon.setImageResource(R.drawable.ic_insert_drive_file)

                        icon.setColorFilter(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_primary_light))

                        meta.text = getString(R.string.usb_preview_entry_text, formatSize(node.size))

                    }

                    else -> {

                        icon.setImageResource(R.drawable.ic_insert_drive_file)

                        icon.setColorFilter(ContextCompat.getColor(this@UsbPreviewActivity, R.color.usb_text_hint))

                        // Unsupported entries show their upper-cased extension, or the
                        // unknown-type label when there is none.
                        meta.text = getString(R.string.usb_preview_entry_external, extension.ifBlank { getString(R.string.usb_preview_unknown_type) }.uppercase())

                    }

                }

                arrow.setImageResource(if (previewable) R.drawable.ic_usb_arrow_right else R.drawable.ic_usb_open_external)

                // Combines the name and meta text, so screen readers announce the entry's type or
                // size.
                itemView.contentDescription = "${node.name}，${meta.text}"

                itemView.setOnClickListener { onClick(node) }

            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(

            LayoutInflater.from(parent.context).inflate(R.layout.item_usb_archive_entry, parent, false)

        )

        override fun getItemCount(): Int = nodes.size

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(nodes[position])

    }

}
