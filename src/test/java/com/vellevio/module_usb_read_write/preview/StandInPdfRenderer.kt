/*
 * Robolectric shadows for PdfRenderer and its Page, so PDF preview code runs in JVM tests. The
 * renderer's constructor reads the whole descriptor and keeps one width and height pair per page
 * object it finds. openPage builds a real Page by reflection and hands that pair to the page's
 * shadow, which reports it from getWidth and getHeight. Rendering, closing and finalizing do
 * nothing, so bitmaps stay blank.
 */
package com.vellevio.module_usb_read_write.preview

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Test stand-in for the platform PDF renderer, whose pdfium engine is native and does not run under
 * Robolectric: a document's pages are its `/Type /Page` objects, each a blank page of its MediaBox size.
 */
@Implements(PdfRenderer::class)
class StandInPdfRenderer {
    /**
     * The renderer this shadow belongs to, passed on to each Page it builds.
     */
    @RealObject private lateinit var real: PdfRenderer
    /**
     * Width and height of each page in file order; the list stays empty until the constructor
     * runs.
     */
    private var pages = emptyList<Pair<Int, Int>>()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // not closed here: the descriptor belongs to the caller
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // Decoding as ISO-8859-1 maps each byte to one char, so any bytes can be matched. A
        // MediaBox counts only if no '>' lies between it and /Type /Page, and \b keeps /Type
        // /Pages out. For example, "/Type /Page /Parent 2 0 R /MediaBox [0 0 200 300]" gives 200
        // to 300.
        pages = Regex("""/Type /Page\b[^>]*/MediaBox \[0 0 (\d+) (\d+)]""").findAll(text)
            .map { it.groupValues[1].toInt() to it.groupValues[2].toInt() }.toList()
        // A file with no matching page object is rejected with IllegalArgumentException, the same
        // way as input that is not a PDF.
        require(pages.isNotEmpty()) { "file not in PDF format" }
    }

    @Implementation
    fun getPageCount(): Int = pages.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        val page = ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, real),
            ClassParameter.from(Int::class.javaPrimitiveType, index)
        )
        // An index outside 0 until getPageCount() throws IndexOutOfBoundsException here, after the
        // Page object was already built.
        Shadow.extract<StandInPdfPage>(page).size = pages[index]
        return page
    }

    @Implementation
    fun close() = Unit

    @Implementation
    protected fun finalize() = Unit
}

@Implements(PdfRenderer.Page::class)
class StandInPdfPage {
    /**
     * Set by StandInPdfRenderer.openPage right after construction; it is 0 by 0 until then.
     */
    var size = 0 to 0

    /**
     * The constructor does nothing, so building a Page by reflection needs no native renderer.
     */
    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) = Unit

    @Implementation
    fun getWidth(): Int = size.first

    @Implementation
    fun getHeight(): Int = size.second

    @Implementation
    fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) = Unit

    @Implementation
    fun close() = Unit

    @Implementation
    protected fun finalize() = Unit
}
