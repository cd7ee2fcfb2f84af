/*
 * Reads the display name and byte size of a content URI through the content resolver. The fallback
 * name and a size of -1 are returned when the cursor is null or empty, when a column is missing,
 * or when a column's value is null.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive

internal class SourceMetadataQuery(
    private val context: Context,
    private val uri: Uri,
    private val fallback: String,
) {
    suspend fun query(): Pair<String, Long> {
        // If the coroutine was cancelled, this throws before any query runs.
        coroutineContext.ensureActive()
        val projection = arrayOf(
            android.provider.OpenableColumns.DISPLAY_NAME,
            android.provider.OpenableColumns.SIZE,
        )
        return context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use fallback to -1L
            val nameIdx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            val sizeIdx = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE)
            // A missing column (index -1) or a null name both fall back, so a row with size 10 and
            // no name gives (fallback, 10).
            val name = if (nameIdx >= 0) cursor.getString(nameIdx) ?: fallback else fallback
            val size = if (sizeIdx >= 0 && !cursor.isNull(sizeIdx)) cursor.getLong(sizeIdx) else -1L
            name to size
        } ?: (fallback to -1L)
    }
}
