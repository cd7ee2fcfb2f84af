package com.vellevio.lib_pic_select.ext

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/**
 * 注册系统相册选择（须在 Activity 创建时调用，例如作为属性初始化）：单选用 [ActivityResultContracts.PickVisualMedia]，
 * [maxSelect] 大于 1 时另注册 [ActivityResultContracts.PickMultipleVisualMedia]，上限取 [safePickerMaxSelect]。
 *
 * @param mediaType [SystemVisualMediaPickerFragment.TYPE_IMAGE] 或 [SystemVisualMediaPickerFragment.TYPE_VIDEO]
 * @param callback 选中的 uri，取消时为空列表
 */
internal fun ComponentActivity.registerPicPicker(
    mediaType: Int,
    maxSelect: Int,
    callback: (List<Uri>) -> Unit
): VisualMediaPickerLauncher {
    val maxSelectLimit = safePickerMaxSelect(maxSelect)
    val singleLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        callback(uri?.let { listOf(it) } ?: emptyList())
    }
    val multipleLauncher = if (maxSelectLimit > 1) {
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxSelectLimit)) { uris ->
            callback(uris)
        }
    } else {
        null
    }
    val visualMediaType = when (mediaType) {
        SystemVisualMediaPickerFragment.TYPE_VIDEO -> ActivityResultContracts.PickVisualMedia.VideoOnly
        else -> ActivityResultContracts.PickVisualMedia.ImageOnly
    }
    return VisualMediaPickerLauncher(visualMediaType, maxSelectLimit, singleLauncher, multipleLauncher)
}
