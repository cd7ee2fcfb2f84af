/*
 * Decodes thumbnail bytes in two passes: the first reads only the image size, the second decodes
 * pixels with a sample size from UsbFileOperator for the key's maxSide. The decoded bitmap is also
 * stored in the shared Ref.
 */
package com.vellevio.module_usb_read_write.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive

/**
 * 先只读取尺寸，再按缩略图最大边长采样解码为 RGB_565 位图。
 */
internal class ThumbnailDecoder(
    private val data: UsbFileOperator.ThumbnailData,
    private val operator: UsbFileOperator,
    private val decoded: Ref.ObjectRef<Bitmap?>
) {
    suspend operator fun invoke(): Bitmap? {
        coroutineContext.ensureActive()
        val bytes = data.bytes ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Bytes that are not a readable image leave the width or height non-positive, so null is
        // returned before any pixel decode.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        coroutineContext.ensureActive()
        val options = bounds.apply {
            inJustDecodeBounds = false
            inPreferredConfig = Bitmap.Config.RGB_565
            inSampleSize = operator.thumbnailInSampleSize(outWidth, outHeight, data.key.maxSide)
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options).also { decoded.element = it }
    }
}
