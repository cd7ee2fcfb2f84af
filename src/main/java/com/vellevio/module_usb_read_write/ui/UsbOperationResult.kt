/*
 * Cancelled and Timeout are singletons typed Nothing, so, with out T, they and Failed fit any
 * result type.
 */
package com.vellevio.module_usb_read_write.ui

/** 带超时与取消的 U 盘请求结果。 */
sealed class UsbOperationResult<out T> {
    object Cancelled : UsbOperationResult<Nothing>()
    object Timeout : UsbOperationResult<Nothing>()
    data class Failed(val reason: String) : UsbOperationResult<Nothing>()
    data class Success<T>(val value: T) : UsbOperationResult<T>()
}
