/*
 * Clamps a requested selection count to at least 1 and, on Android 13 and later, to at most the
 * system picker's own limit.
 */
package com.vellevio.lib_pic_select.ext

import android.os.Build
import android.provider.MediaStore

fun safePickerMaxSelect(maxSelect: Int): Int {
    val clamped = maxSelect.coerceAtLeast(1)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        clamped.coerceAtMost(MediaStore.getPickImagesMaxLimit())
    } else {
        clamped
    }
}
