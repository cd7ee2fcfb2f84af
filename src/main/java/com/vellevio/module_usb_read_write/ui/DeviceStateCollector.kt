/*
 * Turns each USB device state emitted by a flow into updates of the view model's page state,
 * device info, file list and pending work, writing the model's fields directly. A Ready state for
 * the device name already bound, once the page is stable, only refreshes the label and space
 * figures. Any other Ready state rebinds the device, leaves system file mode if it was on, and
 * reloads files. Disconnected increments the generation counter, clears the binding and pending
 * items, and resets navigation, selection, clipboard and search.
 */
package com.vellevio.module_usb_read_write.ui

import androidx.lifecycle.viewModelScope

import com.vellevio.module_usb_read_write.model.UsbDeviceState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class DeviceStateCollector(
    private val model: UsbFileManagerViewModel,
) : FlowCollector<UsbDeviceState> {
    override suspend fun emit(state: UsbDeviceState) {
        when (state) {
            is UsbDeviceState.Discovered -> {
                model._pageState.value = UsbFileManagerViewModel.PageState.CONNECTING
            }

            is UsbDeviceState.MultipleDevicesAvailable -> {
                // 保持连接中状态，并请求界面弹出设备选择
                model._pageState.value = UsbFileManagerViewModel.PageState.CONNECTING
                // No single device is bound while the user picks one, so the previous device info
                // is cleared.
                model._deviceInfo.value = null
                model.viewModelScope.launch {
                    model.events.trySend(UsbFileManagerViewModel.UiEvent.ShowUsbDevicePicker(state.devices))
                }
            }

            is UsbDeviceState.RequestingPermission -> {
                model._pageState.value = UsbFileManagerViewModel.PageState.CONNECTING
            }

            is UsbDeviceState.Ready -> {
                // For example, with boundDeviceName "/dev/bus/usb/001/002" and a Ready state for
                // that same name, the state counts as a repeat of the current device.
                val previousDeviceName = model.boundDeviceName
                val isSameDeviceReady = previousDeviceName == state.device.deviceName
                // System file mode always counts as stable; otherwise the page must already be
                // past CONNECTING, DISCONNECTED and ERROR.
                val hasStableReadyState = model.isSystemFileMode ||
                    (
                        model._pageState.value != UsbFileManagerViewModel.PageState.CONNECTING &&
                            model._pageState.value != UsbFileManagerViewModel.PageState.DISCONNECTED &&
                            model._pageState.value != UsbFileManagerViewModel.PageState.ERROR
                        )
                // A repeated Ready for the bound device returns here, so the file list, path and
                // selection stay as they are.
                if (isSameDeviceReady && hasStableReadyState) {
                    if (!model.isSystemFileMode) {
                        model._deviceInfo.value = UsbFileManagerViewModel.DeviceInfo(
                            label = state.label.ifBlank { "U 盘" },
                            totalSpace = state.totalSpace,
                            freeSpace = state.freeSpace,
                        )
                    }
                    return
                }
                // A new device increments interactionGeneration, drops the stored retry action and
                // rebinds the name, so a later Ready for this same name can take the early return
                // above.
                if (!isSameDeviceReady) {
                    model.interactionGeneration = model.interactionGeneration + 1L
                    model.retryFailedAction = null
                    model.boundDeviceName = state.device.deviceName
                    model.invalidateCategoryIndex()
                }
                // Ready from a USB device leaves system file mode, republishing the reset path
                // stack before files load.
                if (model.isSystemFileMode) {
                    model.resetSystemUsbMode()
                    model.publishPathStack()
                    model.exitSelectionMode()
                    model.exitSearchMode()
                }
                model._deviceInfo.value = UsbFileManagerViewModel.DeviceInfo(
                    label = state.label.ifBlank { "U 盘" },
                    totalSpace = state.totalSpace,
                    freeSpace = state.freeSpace,
                )
                // Device info is set before loading, so the new label and space are already
                // published when files load.
                model.loadFiles()
                // 自动导入开启且尚未提示过时，请求从手机导入
                if (model._autoImportEnabled.value && !model.autoImportPromptedForReady) {
                    // The flag is set before the request, so the import prompt is shown once per
                    // ready cycle.
                    model.autoImportPromptedForReady = true
                    model.requestCopyMultipleFromPhone()
                }
            }

            is UsbDeviceState.Disconnected -> {
                // The generation counter is incremented here too, so it changes on every
                // disconnect as well as on each new device.
                model.interactionGeneration = model.interactionGeneration + 1L
                model.boundDeviceName = null
                model.retryFailedAction = null
                model.pendingExportItems = emptyList()
                model.pendingExtractFile = null
                // 取消进行中的任务（手动卸载引起的断开除外）
                if (!model.isEjecting) {
                    model.operationJob?.cancel(
                        CancellationException("U盘已断开，任务停止；已完成的文件会保留")
                    )
                }
                model._pageState.value = UsbFileManagerViewModel.PageState.DISCONNECTED
                model._deviceInfo.value = null
                model._files.value = emptyList()
                model.invalidateCategoryIndex()
                model.resetSystemUsbMode()
                model.resetNavigation()
                model.exitSelectionMode()
                model.clearClipboard()
                model.exitSearchMode()
                // 允许设备重新就绪时再次自动提示导入
                model.autoImportPromptedForReady = false
                model.categoryScanJob?.cancel()
            }

            is UsbDeviceState.Error -> {
                model._pageState.value = UsbFileManagerViewModel.PageState.ERROR
                // With message "M" and suggestion "S" the text is "M\n（S）"; a blank suggestion
                // leaves just "M".
                model._errorMessage.value = state.error.message +
                    if (state.error.suggestion.isNotBlank()) "\n（${state.error.suggestion}）" else ""
            }

            is UsbDeviceState.PermissionDenied -> {
                model._pageState.value = UsbFileManagerViewModel.PageState.PERMISSION_DENIED
            }
        }
    }
}
