/*
 * Copies a list of selected USB items to the phone, opening one destination write session up front
 * and reusing it for every item. Each item publishes a running progress state; folders delegate to
 * copyFolderToPhoneIO, whose success and failure counts are added to the shared counters. Files
 * are opened and written one at a time, and any per-file failure bumps totalFailed, queues a retry
 * and reports an item error. Cancellation is always rethrown, while a session that cannot be
 * opened aborts the whole run.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import android.net.Uri
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.storage.SafDocuments
import com.vellevio.module_usb_read_write.storage.SaveLocationUnavailable
import com.vellevio.module_usb_read_write.storage.TaskDirectoryCache
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * Copies the selected USB items to the phone. Folder failures propagate to the caller,
 * while per-file failures are counted, queued for retry and reported individually.
 */
internal suspend fun UsbFileManagerViewModel.copySelectedToPhoneWork(
    safSession: Ref.ObjectRef<TaskDirectoryCache?>,
    destination: Uri?,
    context: Context?,
    appContext: Context?,
    selectedItems: List<UsbFileInfo>,
    relativePaths: Map<String, String>,
    total: Int,
    retryItem: (UsbFileInfo, String) -> Unit,
    totalSuccess: Ref.IntRef,
    totalFailed: Ref.IntRef
) {
                    // With a null destination no session is opened and the element becomes null;
                    // otherwise context must be non-null.
                    safSession.element = try {
                        destination?.let { SafDocuments(context!!).writeSession(it) }
                    } catch (exception: Exception) {
                        // Rethrown so coroutine cancellation is not mistaken for an unusable save
                        // location.
                        if (exception is CancellationException) throw exception
                        // A failed session makes the retry action rerun the entire copy with the
                        // same arguments, not just one item.
                        retryFailedAction = {
                            copySelectedToPhone(appContext!!, destination, selectedItems, relativePaths)
                        }
                        throw SaveLocationUnavailable(exception.message ?: "保存目录不可用，请重新授权后重试")
                    }
                    selectedItems.forEachIndexed { index, item ->
                        val current = index + 1
                        // The message counts from 1 while the state carries the 0-based index; for
                        // the second of three items that is "(2/3)" with index 1.
                        _operationState.value = UsbFileManagerViewModel.OperationState.Running(
                            "正在保存 ${item.name}（$current/$total）",
                            index,
                            total
                        )
                        if (item.isDirectory) {
                            // Folders without a mapped path fall back to their own name, whereas
                            // files fall back to an empty path.
                            val folderPath = relativePaths[item.path] ?: item.name
                            // Exceptions from the folder copy are not caught here, so they end the
                            // loop and reach the caller.
                            val (s, f) = copyFolderToPhoneIO(context!!, item, folderPath, destination, safSession.element, retryItem)
                            totalSuccess.element += s
                            totalFailed.element += f
                        } else {
                            val itemPath = relativePaths[item.path].orEmpty()
                            try {
                                val target = openOutputTargetOnIO(
                                    context!!,
                                    item.name,
                                    relativePaths[item.path].orEmpty(),
                                    destination,
                                    safSession.element
                                )
                                // A missing target is counted and retried like a failed write
                                // rather than thrown.
                                if (target == null) {
                                    totalFailed.element++
                                    retryItem(item, itemPath)
                                    itemFailed(item.path, "无法创建目标文件，请检查目录权限和空间")
                                } else {
                                    val copied = target.write {
                                        // Each file is copied from offset 0 inside the target's
                                        // write block.
                                        copyFileContent(
                                            it,
                                            item = item,
                                            current = index,
                                            total = total,
                                            startPosition = 0L,
                                            retryInOutputTransaction = true
                                        )
                                    }
                                    if (copied) {
                                        totalSuccess.element++
                                    } else {
                                        totalFailed.element++
                                        retryItem(item, itemPath)
                                        itemFailed(item.path, "读取或写入失败，请检查连接与空间")
                                    }
                                }
                            } catch (exception: Exception) {
                                // Only non-cancellation errors become per-item failures; the loop
                                // then continues with the next item.
                                if (exception is CancellationException) throw exception
                                totalFailed.element++
                                retryItem(item, itemPath)
                                itemFailed(item.path, throwableToUserMessage(exception))
                            }
                        }
                    }
}
