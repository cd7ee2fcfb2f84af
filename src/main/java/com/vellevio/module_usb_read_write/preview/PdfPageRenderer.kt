package com.vellevio.module_usb_read_write.preview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/** 页面按 2 倍渲染，长边最多 2048 像素。 */
private const val MAX_SIDE = 2048f

/**
 * 渲染 [file] 的一页：[pageIndex] 先收进页码范围。返回位图、总页数和实际渲染的页下标。
 */
internal fun renderPdfPage(file: File, pageIndex: Int): Triple<Bitmap, Int, Int> =
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
        PdfRenderer(descriptor).use { renderer ->
            val count = renderer.pageCount
            require(count > 0) { "PDF 没有可显示的页面" }
            val index = pageIndex.coerceIn(0, count - 1)
            renderer.openPage(index).use { page ->
                val scale = minOf(2f, MAX_SIDE / maxOf(page.width, page.height, 1))
                val bitmap = Bitmap.createBitmap(
                    (page.width * scale).toInt().coerceAtLeast(1),
                    (page.height * scale).toInt().coerceAtLeast(1),
                    Bitmap.Config.ARGB_8888
                )
                // PDF pages are transparent where nothing is drawn; paper is white.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                Triple(bitmap, count, index)
            }
        }
    }
