/*
 * The equality check leaves in place any newer Running or terminal state that was set during the
 * delay.
 */
package com.vellevio.module_usb_read_write.ui

import kotlinx.coroutines.delay

/** 终态提示展示片刻后复位为空闲；仅当状态未被新操作覆盖时才回到 Idle。 */
internal suspend fun UsbFileManagerViewModel.resetOperationStateAfterDelay(
    terminal: UsbFileManagerViewModel.OperationState,
) {
    delay(1_500)
    if (_operationState.value == terminal) {
        _operationState.value = UsbFileManagerViewModel.OperationState.Idle
    }
}
