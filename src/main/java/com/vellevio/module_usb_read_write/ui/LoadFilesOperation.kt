/*
 * Reads a directory listing for the given path and feeds the result into the view model's files,
 * page state and error message flows. The current-path check on both branches lets a newer load
 * take precedence over an older one.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.model.UsbResult
import com.vellevio.module_usb_read_write.storage.LibaumsStorage
import com.vellevio.module_usb_read_write.storage.StorageLocation

/**
 * 加载指定路径的文件列表；成功则过滤噪声文件并按当前排序写入，失败则切到 ERROR 状态。
 */
internal suspend fun UsbFileManagerViewModel.loadFilesOperation(path: String) {
    when (val result = LibaumsStorage.list(StorageLocation(path))) {
        is UsbResult.Success -> {
            // 期间路径已切换则丢弃本次结果，避免覆盖新目录。
            if (path != currentPath) return
            _files.value = sortFiles(result.data.filter(::isUserVisibleEntry))
            _pageState.value = UsbFileManagerViewModel.PageState.FILE_LIST
        }

        is UsbResult.Failure -> {
            if (path != currentPath) return
            _pageState.value = UsbFileManagerViewModel.PageState.ERROR
            // A blank suggestion adds nothing. Otherwise the suggestion follows the message on a
            // new line, wrapped in full-width parentheses.
            _errorMessage.value = result.error.message +
                if (result.error.suggestion.isBlank()) "" else "\n（${result.error.suggestion}）"
        }
    }
}
