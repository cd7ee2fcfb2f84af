/*
 * Opens the system visual media picker for a fixed media type, routing each request to a
 * single-item or multiple-item launcher by the clamped count.
 */
package com.vellevio.lib_pic_select.ext

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/**
 * 系统相册选择入口：单选用原生返回一个 Uri，多选用 [ActivityResultContracts.PickMultipleVisualMedia]。
 *
 * @param maxSelectLimit 相册一次会话允许的最大数量
 */
internal class VisualMediaPickerLauncher(
    private val mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType,
    private val maxSelectLimit: Int,
    private val singleLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val multipleLauncher: ActivityResultLauncher<PickVisualMediaRequest>?,
) {
    /**
     * @param maxSelect 本次调用允许选择的最大数量，缺省时取 [maxSelectLimit]
     */
    fun launch(maxSelect: Int = maxSelectLimit) {
        // Clamped into 1 through maxSelectLimit, which must be at least 1; with a limit of 9,
        // launch(0) becomes 1 and launch(20) becomes 9.
        val safe = maxSelect.coerceIn(1, maxSelectLimit)
        val request = if (safe == 1) {
            PickVisualMediaRequest(mediaType)
        } else {
            PickVisualMediaRequest(mediaType, safe)
        }
        if (safe == 1) {
            singleLauncher.launch(request)
        } else {
            // Any count above 1 requires multipleLauncher; if it is null, checkNotNull throws
            // IllegalStateException.
            checkNotNull(multipleLauncher).launch(request)
        }
    }
}
