/*
 * Drives UsbPreviewActivity end to end under Robolectric. Each test writes a file into a folder
 * mounted through StandInDrive, starts the preview the way the file list does, then turns the main
 * looper until the worker job is done and the loading view is hidden. Views are found by walking
 * the preview content tree and matching id, text or content description. Every tap is followed by
 * another settle, so assertions see the state after the work that the tap started. The tests cover
 * text in a legacy encoding, PDF paging and zoom with the PDF shadows, ZIP browsing with back
 * navigation, handing a file to another app, and error messages.
 */
package com.vellevio.module_usb_read_write.preview

import android.content.Intent
import android.graphics.Matrix
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.StandInDrive
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.core.UsbContentVersion
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import java.io.File
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UsbPreviewJobsTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drive: File
    /**
     * Serves only as the activity whose started intents UsbPreviewActivity.open records.
     */
    private val opener = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before fun setUp() {
        // The roots are cleared before mounting as well as in tearDown, so a root cached for an
        // earlier test's cache folder is never reused.
        forgetFileProviderRoots()
        drive = StandInDrive(temp.root).mountOne()
    }

    @After fun tearDown() {
        UsbDriveManager.release()
        forgetFileProviderRoots()
    }

    /** FileProvider keeps each authority's roots in a static map, while each test has its own cache folder. */
    private fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Runs the tasks already due on the main looper, without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Turns the main looper until the preview's running job is done and nothing is loading. */
    private fun UsbPreviewActivity.settle(): UsbPreviewActivity {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds, because the worker's
        // result only reaches the views when the looper runs.
        repeat(500) {
            idle()
            // A null worker counts as finished. isShown is true only when previewLoading and all
            // its parents are visible.
            if (worker?.isActive != true && !binding.previewLoading.isShown) return this
            Thread.sleep(10)
        }
        fail("the preview stayed busy")
        // Never reached, because fail throws; the return only satisfies the declared type.
        return this
    }

    /** Opens [file] the way the file list does: UsbPreviewActivity.open, then the started intent. */
    private fun start(file: UsbFileInfo): UsbPreviewActivity {
        UsbPreviewActivity.open(opener, file)
        // open only records the intent on the opener's shadow. The preview activity is then built
        // from that same intent, so it gets the same extras.
        val intent = shadowOf(opener).nextStartedActivity
        return Robolectric.buildActivity(UsbPreviewActivity::class.java, intent).setup().get()
    }

    private fun preview(file: UsbFileInfo) = start(file).settle()

    private fun preview(name: String) =
        preview(runBlocking { UsbDriveManager.listFiles("/") }.getOrNull()!!.first { it.name == name })

    /**
     * Walks the tree depth first, parent before children. For example, a group holding two text
     * views gives the group, then the first text, then the second.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    private fun UsbPreviewActivity.shown(): List<View> = binding.previewContent.all()

    private fun UsbPreviewActivity.texts() = shown().filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Only archive entry name views count, so other texts in the content are left out.
     */
    private fun UsbPreviewActivity.entries() =
        shown().filter { it.id == R.id.archiveEntryName }.map { (it as TextView).text.toString() }

    private fun UsbPreviewActivity.press(description: String) {
        shown().first { it.contentDescription == description }.performClick()
        settle()
    }

    private fun UsbPreviewActivity.tapEntry(name: String, wait: Boolean = true) {
        val list = shown().filterIsInstance<RecyclerView>().single()
        // A measure and layout pass makes the RecyclerView create its item views. measure(0, 0)
        // passes UNSPECIFIED for both sides, and layout then gives it a 1000 by 2000 area.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // From the matching name text, the walk climbs parents up to the list's direct child,
        // which is the row view, and the click is performed on that row.
        list.all().first { it is TextView && it.id == R.id.archiveEntryName && it.text == name }
            .let { generateSequence(it) { view -> view.parent as? View }.first { view -> view.parent === list } }
            .performClick()
        // With wait = false the entry is left loading, so a test can press back while the load is
        // still running.
        if (wait) settle()
    }

    @Test
    fun aTextFileIsShownInItsLegacyEncodingWithTextSizeControls() {
        // The text is stored as GBK bytes, so the preview has to pick a non-UTF-8 charset to show
        // it. The status line starts with the name of the charset it chose.
        File(drive, "notes.txt").writeBytes("你好，U 盘\n第二行".toByteArray(Charset.forName("GBK")))
        val activity = preview("notes.txt")
        assertTrue(activity.texts().contains("你好，U 盘\n第二行"))
        assertTrue(activity.binding.previewStatus.text.startsWith("GBK"))
        val text = activity.shown().filterIsInstance<TextView>().first { it.text.startsWith("你好") }
        val before = text.textSize
        activity.press(activity.getString(R.string.usb_preview_text_larger))
        assertTrue(text.textSize > before)
    }

    /**
     * For this test only, the PDF shadows replace the native renderer, so a three-page file opens
     * with 200 by 300 pages.
     */
    @Test
    @Config(shadows = [StandInPdfRenderer::class, StandInPdfPage::class])
    fun aPdfIsShownPageByPageAndZooms() {
        File(drive, "book.pdf").writeBytes(pdf(3))
        val activity = preview("book.pdf")
        // The status shows the current page (counted from 1) and the page count.
        assertEquals("第 1 / 3 页", activity.binding.previewStatus.text)
        activity.press(activity.getString(R.string.usb_preview_next))
        assertEquals("第 2 / 3 页", activity.binding.previewStatus.text)
        activity.press(activity.getString(R.string.usb_preview_previous))
        assertEquals("第 1 / 3 页", activity.binding.previewStatus.text)

        // The page button's description is filled in with the current page and the count, here 1
        // and 3. The button opens a dialog whose number field jumps to the page entered.
        activity.press(activity.getString(R.string.usb_preview_page_button, 1, 3))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.all().filterIsInstance<EditText>().single().setText("3")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.settle()
        assertEquals("第 3 / 3 页", activity.binding.previewStatus.text)

        val page = activity.shown().filterIsInstance<ZoomablePdfView>().single()
        // An explicit 400 by 600 layout gives the view a size to fit the page into. resetZoom then
        // sets the fitted scale, which is read as MSCALE_X of the image matrix.
        page.measure(0, 0); page.layout(0, 0, 400, 600); page.resetZoom()
        val fit = FloatArray(9).also(page.imageMatrix::getValues)[Matrix.MSCALE_X]
        activity.press(activity.getString(R.string.usb_preview_zoom_in))
        // One zoom-in step multiplies the scale by 1.4; for example, a fitted scale of 2.0 would
        // become 2.8.
        assertEquals(fit * 1.4f, FloatArray(9).also(page.imageMatrix::getValues)[Matrix.MSCALE_X], 0.001f)
    }

    @Test
    fun anArchiveIsBrowsedAndItsTextEntryPreviewedInPlace() {
        ZipOutputStream(File(drive, "pack.zip").outputStream(), Charset.forName("GBK")).use { zip ->
            zip.putNextEntry(ZipEntry("文档/说明.txt")); zip.write("压缩包里的文字".toByteArray()); zip.closeEntry()
            zip.putNextEntry(ZipEntry("photo.bin")); zip.write(ByteArray(10) { 7 }); zip.closeEntry()
        }
        val activity = preview("pack.zip")
        // the names are stored in GBK without the UTF-8 flag; folders come first
        assertEquals(listOf("文档", "photo.bin"), activity.entries())
        // an entry with no preview goes to another app by itself, not as the whole archive
        activity.tapEntry("photo.bin")
        // The started activity is a chooser. Its EXTRA_INTENT is the view intent, whose data URI
        // must read back exactly the entry's ten bytes of 7.
        val view = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(ByteArray(10) { 7 }.toList(), activity.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }.toList())
        activity.tapEntry("文档")
        assertEquals("文档", activity.binding.previewLocation.text)
        assertEquals(listOf("说明.txt"), activity.entries())
        activity.tapEntry("说明.txt")
        assertTrue(activity.texts().contains("压缩包里的文字"))
        // The location shows the archive name, a separator, then the entry's full path inside the
        // archive.
        assertEquals("pack.zip › 文档/说明.txt", activity.binding.previewLocation.text)

        activity.onBackPressedDispatcher.onBackPressed(); activity.settle()
        assertEquals("文档", activity.binding.previewLocation.text)
        // back while an entry loads cancels the load and shows the folder again
        activity.tapEntry("说明.txt", wait = false)
        activity.onBackPressedDispatcher.onBackPressed(); activity.settle()
        assertFalse(activity.isFinishing)
        assertEquals(listOf("说明.txt"), activity.entries())
        // Each back press climbs one level, from folder to archive root. Only at the root does
        // back finish the activity.
        activity.onBackPressedDispatcher.onBackPressed(); activity.settle()
        assertEquals(activity.getString(R.string.usb_preview_zip_root), activity.binding.previewLocation.text)
        activity.onBackPressedDispatcher.onBackPressed(); activity.settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMenuHandsTheFileToAnotherApp() {
        File(drive, "notes.txt").writeText("hello")
        val activity = preview("notes.txt")
        // performIdentifierAction runs the menu item's handler as a tap on it would.
        activity.binding.previewToolbar.menu.performIdentifierAction(R.id.action_preview_external, 0)
        activity.settle()
        // If nothing was started, error reports the status and error texts, so the failure shows
        // why.
        val chooser = shadowOf(activity).nextStartedActivity
            ?: error("nothing started: ${activity.binding.previewStatus.text} ${activity.binding.previewErrorMessage.text}")
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent carries the text/plain type for the .txt file and a content URI that
        // reads back the file's bytes.
        assertEquals("text/plain", view.type)
        val shared = activity.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes().decodeToString() }
        assertEquals("hello", shared)
        assertEquals(activity.getString(R.string.usb_preview_external_opened), activity.binding.previewStatus.text)
    }

    @Test
    fun aMissingFileAnOversizedTextAndABrokenArchiveShowErrors() {
        // The info describes a three-byte file at /gone.txt that the drive does not hold, so
        // loading it fails.
        val missing = preview(UsbFileInfo("gone.txt", "/gone.txt", 3, 0, false))
        assertTrue(missing.binding.previewError.visibility == View.VISIBLE)
        assertFalse(missing.binding.previewErrorMessage.text.isBlank())

        File(drive, "big.log").writeBytes(ByteArray(1024 * 1024 + 1) { 'a'.code.toByte() })
        // 1024 * 1024 + 1 is 1048577 bytes, one more than the 1048576-byte limit the message
        // names.
        assertTrue(preview("big.log").binding.previewErrorMessage.text.endsWith("文件超过大小限制（1048576 字节）"))

        File(drive, "broken.zip").writeText("not a zip at all, just text")
        // Text in place of a ZIP directory is reported as a damaged or unsupported archive.
        assertEquals("ZIP 目录损坏或格式不受支持", preview("broken.zip").binding.previewErrorMessage.text)

        // the drive's content changes while the file is read (a pipe holds the read until then)
        val live = File(drive, "live.txt")
        // mkfifo makes a named pipe, so reading live.txt blocks until something writes to it; exit
        // code 0 means the pipe was made.
        assertEquals(0, ProcessBuilder("mkfifo", live.path).start().waitFor())
        val changed = start(UsbFileInfo("live.txt", "/live.txt", 5, 0, false))
        // The content version is bumped while the read is blocked, and then the write releases it.
        // The finished read therefore belongs to an old version, and the preview shows a change
        // error instead of the text.
        UsbContentVersion.invalidate()
        live.writeText("hello")
        assertEquals("U 盘连接或文件已变化，请重新打开预览", changed.settle().binding.previewErrorMessage.text)
    }

    /** A small PDF of [pages] blank pages. */
    private fun pdf(pages: Int): ByteArray {
        // Object 1 is the catalog, object 2 the page tree, and objects 3 onward are the pages. For
        // 3 pages, Kids is "3 0 R 4 0 R 5 0 R".
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${(0 until pages).joinToString(" ") { "${3 + it} 0 R" }}] /Count $pages >>")
        repeat(pages) { objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>" }
        val out = StringBuilder("%PDF-1.4\n")
        // Each offset is the builder's length before its object is appended. Every char encodes to
        // one Latin-1 byte, so that length is the byte position.
        val offsets = objects.mapIndexed { index, body ->
            out.length.also { out.append("${index + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.length
        // The table has objects.size + 1 entries, with entry 0 as the free head. Each offset is
        // printed as ten zero-padded digits, for example 9 as 0000000009.
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        // startxref gives the byte position where the xref keyword starts.
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
